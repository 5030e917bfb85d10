/*
 * Exercises the shared connection wizard. A connect is added to its list, and selecting it fills
 * the form. An unknown driver class raises an error dialog and leaves the list as it was. A
 * tnsnames file fills thin URLs. A saved connection is read back with its URL absent from the
 * file's bytes and can reconnect. The sync items copy tables from a read-only stub database into
 * the local cache. All tests use the frame's single wizard, so field contents can carry over
 * between tests.
 */
package SymeRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dbUtil.dbInstance;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * Connect (listed, saved encrypted, read back), a wrong driver, TNS import and the QuickBooks
 * syncs into the local cache.
 */
public class ConnectionTest extends AppTestBase
{
	/**
	 * Each call returns the frame's one connect dialog, so changes to it outlast a test.
	 */
	static connectionWizard wizard()
	{
		return frame().getConnectDialog();
	}

	@Test
	public void connectIsListedAndSelectingFillsTheFields() throws Exception
	{
		click(frame().connectItem);
		dbInstance di = connect("ConnA", "jdbc:hsqldb:mem:conna");
		assertEquals("ConnA", di.getConnectName());
		assertTrue(di.isLive());
		assertTrue(wizard().getConnectionList().contains(di));
		assertTrue(wizard().connectionList.getModel().getSize() > 0);
		onEdt(() -> {
			// The name is cleared first, so the assertion below shows that the selection filled it
			// rather than a left-over value.
			wizard().nameField.setText("");
			wizard().connectionList.setSelectedValue(di, false);
		});
		assertEquals("ConnA", wizard().nameField.getText());
		assertEquals("jdbc:hsqldb:mem:conna", wizard().urlField.getText());
		onEdt(() -> wizard().setVisible(false));
	}

	@Test
	public void wrongDriverIsReported() throws Exception
	{
		// The list size is taken before the bad connect, since a failed connect must add nothing.
		int before = wizard().getConnectionList().size();
		onEdt(() -> {
			wizard().driverField.setText("no.such.Driver");
			wizard().urlField.setText("jdbc:none:x");
			wizard().nameField.setText("Bad");
		});
		// clickLater is used because the error dialog is modal and would block a direct click;
		// answerDialog reads its message and presses OK.
		clickLater(wizard().connectBT);
		String msg = answerDialog(JOptionPane.OK_OPTION);
		assertTrue(msg, msg.contains("Driver class not found: no.such.Driver"));
		assertEquals(before, wizard().getConnectionList().size());
	}

	@Test
	public void tnsImportFillsAnOracleThinUrl() throws Exception
	{
		// Two entries are written to the working directory: the first identified by SID, the
		// second by SERVICE_NAME.
		File tns = new File("tnsnames.ora").getAbsoluteFile();
		FileWriter w = new FileWriter(tns);
		w.write("ORCL =\n (DESCRIPTION = (ADDRESS = (PROTOCOL = TCP)(HOST = db1.example.com)(PORT = 1521))\n"
		        + "  (CONNECT_DATA = (SID = ORCL)))\nSALES =\n (DESCRIPTION = (ADDRESS = (PROTOCOL = TCP)(HOST = 10.0.0.7)(PORT = 1522))\n"
		        + "  (CONNECT_DATA = (SERVICE_NAME = salesdb)))\n");
		w.close();
		clickLater(wizard().tnsBT);
		final JFileChooser[] fc = new JFileChooser[1];
		// The chooser opens in its own window, so every showing window is searched until one holds
		// a JFileChooser.
		waitFor("the file chooser", () -> {
			for (Window win : Window.getWindows())
				if (win.isShowing() && fc[0] == null)
					fc[0] = chooser(win);
			return fc[0] != null;
		});
		onEdt(() -> {
			fc[0].setSelectedFile(tns);
			fc[0].approveSelection();
		});
		waitFor("the TNS entries", () -> wizard().tnsList.getModel().getSize() == 2);
		// An empty event-thread task runs after the queued list work, so the URL field reflects
		// the first entry, which is selected on its own.
		onEdt(() -> {});
		assertEquals("jdbc:oracle:thin:@db1.example.com:1521:ORCL", wizard().urlField.getText());
		onEdt(() -> wizard().tnsList.setSelectedIndex(1));
		// A service name lands in the URL in the same host:port:name form as a SID.
		assertEquals("jdbc:oracle:thin:@10.0.0.7:1522:salesdb", wizard().urlField.getText());
		assertEquals("oracle.jdbc.driver.OracleDriver", wizard().driverField.getText());
	}

	/**
	 * Searches the component tree depth first and returns the first JFileChooser found, or null
	 * when the tree has none.
	 */
	static JFileChooser chooser(Component pComp)
	{
		if (pComp instanceof JFileChooser)
			return (JFileChooser) pComp;
		if (pComp instanceof Container)
			for (Component c : ((Container) pComp).getComponents())
				if (chooser(c) != null)
					return chooser(c);
		return null;
	}

	@Test
	public void connectionsAreSavedEncryptedAndReadBack() throws Exception
	{
		dbInstance di = connect("SavedConn", "jdbc:hsqldb:mem:savedconn");
		// Only di is saved, by swapping in a one-element list; finally restores the full list even
		// if saving throws.
		Vector all = wizard().getConnectionList();
		Vector one = new Vector();
		one.add(di);
		wizard().setConnectionList(one);
		try
		{
			frame().saveConnections();
		}
		finally
		{
			wizard().setConnectionList(all);
		}
		File file = new File(MainFrame.getConnectionFile());
		// ISO-8859-1 maps every byte to one char, so any byte sequence can be searched as text.
		String bytes = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
		assertFalse(bytes.contains("savedconn"));
		Vector back = Global.readAllConnections(file.getPath());
		assertEquals(1, back.size());
		dbInstance read = (dbInstance) back.get(0);
		assertEquals("SavedConn", read.getConnectName());
		assertEquals("jdbc:hsqldb:mem:savedconn", read.getDbUrl());
		// A connection read back from the file starts closed; reconnect opens it and reports
		// success.
		assertFalse(read.isLive());
		assertTrue(wizard().reconnect(read));
		assertTrue(read.isLive());
	}

	@Test
	public void quickBooksSmartSyncThenFullSyncFillTheCache() throws Exception
	{
		// project.dir defaults to the parent directory; readonly=true opens the stub so that the
		// sync can only read from it.
		String qb = new File(System.getProperty("project.dir", ".."), "stubs/quickbooks/qb").getCanonicalPath();
		connect("QuickBooks", "jdbc:hsqldb:file:" + qb + ";readonly=true");
		assertTrue(wizard().getQuickbookConnection().isLive());
		String[] tables = {"Account", "Customer", "Invoice", "Item", "Vendor"};
		Statement cache = wizard().getLocalCacheConnection().getSession().createStatement();
		for (int i = 0; i < tables.length; i++)
			cache.execute("drop table " + tables[i] + " if exists");
		// dual is dropped before each sync, so its return with one row marks a finished sync.
		cache.execute("drop table dual if exists");
		File date = new File(Global.userDir, "qb_sync_date.txt");
		// One file lists the tables to sync, one per line, and the other holds the date of the
		// last sync.
		Files.write(new File(Global.userDir, "qb_sync_tables.txt").toPath(), String.join("\n", tables).getBytes());
		Files.write(date.toPath(), "2026-11-01\n".getBytes());

		click(frame().qbSyncItem);
		final String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		// The smart sync is done once it has rewritten the date file to today's date.
		waitFor("the smart sync", () -> new String(Files.readAllBytes(date.toPath())).trim().equals(today));
		// The smart sync copies fewer rows per table than the full sync below.
		assertEquals("[2, 2, 3, 1, 1]", counts(cache, tables));

		cache.execute("drop table dual if exists");
		click(frame().qbFullSyncItem);
		waitFor("the full sync", () -> count(cache, "dual") == 1);
		assertEquals("[4, 4, 5, 3, 3]", counts(cache, tables));

		// a table that QuickBooks lacks keeps its cache rows, and the sync date stays for it
		cache.execute("drop table Bill if exists");
		cache.execute("create table Bill(TIMEMODIFIED timestamp)");
		cache.execute("insert into Bill values ('2026-12-01 00:00:00')");
		Files.write(new File(Global.userDir, "qb_sync_tables.txt").toPath(), "Account\nBill".getBytes());
		Files.write(date.toPath(), "2026-11-01\n".getBytes());
		// i = 0 runs the smart sync and i = 1 the full sync; after each one, Bill must still hold
		// its single row.
		for (int i = 0; i < 2; i++)
		{
			cache.execute("drop table dual if exists");
			click(i == 0 ? frame().qbSyncItem : frame().qbFullSyncItem);
			// The progress bar must also be hidden, since dual can come back before the sync is
			// over.
			waitFor("a sync", () -> count(cache, "dual") == 1 && !frame().progressBar.isVisible());
			assertEquals(1, count(cache, "Bill"));
		}
		assertEquals("2026-11-01", new String(Files.readAllBytes(date.toPath())).trim());
		cache.close();
	}

	static String counts(Statement pStatement, String[] pTables)
	{
		Vector v = new Vector();
		for (int i = 0; i < pTables.length; i++)
			v.add(count(pStatement, pTables[i]));
		return v.toString();
	}

	/**
	 * Any failure, such as a table that does not exist, returns -1, so counts shows it in the list
	 * instead of throwing.
	 */
	static int count(Statement pStatement, String pTable)
	{
		try
		{
			ResultSet r = pStatement.executeQuery("select count(*) from " + pTable);
			r.next();
			return r.getInt(1);
		}
		catch (Exception e)
		{
			return -1;
		}
	}
}
