/*
 * Drives TnsParser.parseTNS as a user would, with parseTNS on a worker thread while the test
 * thread finds its modal JFileChooser and approves or cancels it on the Swing event thread. Each
 * entry comes back as host#port#id, with SERVICE_NAME filling the third slot when no SID is given.
 * A cancelled pick or a missing file returns the entries of the previous import. A value split
 * across lines must not stop later entries from being read.
 */
package dbUtil;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class TnsParserTest
{
	/**
	 * Runs parseTNS as the connect dialog does and picks pFile in its chooser; null cancels.
	 */
	static Vector pick(File pFile) throws Exception
	{
		// A one-element array lets the lambda hand back its result.
		Vector[] result = new Vector[1];
		// The parse waits on the modal chooser, so it must not run on the test thread.
		Thread t = new Thread(() -> result[0] = TnsParser.parseTNS(null));
		t.start();
		// Polls showing windows every 50 ms, up to 200 times, until the chooser appears.
		JFileChooser chooser = Ui.find(JFileChooser.class);
		SwingUtilities.invokeAndWait(() ->
		{
			if (pFile == null)
				chooser.cancelSelection();
			else
			{
				chooser.setSelectedFile(pFile);
				chooser.approveSelection();
			}
		});
		// The wait is bounded at 10 s; on a timeout result[0] stays null and the assertion fails.
		t.join(10000);
		return result[0];
	}

	@Test
	public void entriesOfThePickedFileBecomeHostPortSid() throws Exception
	{
		// An absolute path makes the selection independent of the chooser's current directory.
		File tns = new File("tnsnames.ora").getAbsoluteFile();
		try (FileWriter w = new FileWriter(tns))
		{
			// The commented line mentions HOST and must not yield an entry.
			w.write("# HOST = commented\n"
			      + "ORCL =\n  (DESCRIPTION =\n"
			      + "    (ADDRESS = (PROTOCOL = TCP)(HOST = dbhost1)(PORT = 1521))\n"
			      + "    (CONNECT_DATA = (SID = ORCL))\n  )\n"
			      + "SALES =\n  (DESCRIPTION =\n"
			      + "    (ADDRESS = (PROTOCOL = TCP)(HOST = dbhost2)(PORT = 1522))\n"
			      + "    (CONNECT_DATA = (SERVICE_NAME = sales.example))\n  )\n");
		}
		List<String> both = Arrays.asList("dbhost1#1521#ORCL", "dbhost2#1522#sales.example");
		assertEquals(both, pick(tns));
		// a Cancel, then a typed name that does not exist, keep the last import's entries
		assertEquals(both, pick(null));
		assertEquals(both, pick(new File("no-such-tnsnames.ora").getAbsoluteFile()));
	}

	@Test
	public void aValueOnTheNextLineDoesNotStopTheImport() throws Exception
	{
		File tns = new File("tnsnames2.ora").getAbsoluteFile();
		try (FileWriter w = new FileWriter(tns))
		{
			// Entry A's HOST value starts on the next line; only B's entry is asserted.
			w.write("A = (ADDRESS = (HOST =\n h1)(PORT = 1521))(SID = A)\n"
			      + "B = (ADDRESS = (HOST = h2)(PORT = 1522))(SID = B)\n");
		}
		assertTrue(pick(tns).contains("h2#1522#B"));
	}
}
