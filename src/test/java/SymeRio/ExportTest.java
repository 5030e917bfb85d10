/*
 * Runs each export of a single Qlet and of the whole dashboard through the menu items, as an
 * unregistered copy writes them. It checks the row limit and trial notices in CSV, Excel, PDF and
 * HTML, the HTML support files, and the local cache copy of a Qlet. It also checks that a failing
 * query writes no file, and that a click on the progress bar stops a long PDF export early. export
 * deletes the target first, so its wait for the file and a hidden progress bar can't be met by an
 * old file.
 */
package SymeRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.SimpleBookmark;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import dbUtil.CellSettings;
import dbUtil.TextParser;
import dbUtil.dbInstance;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

/**
 * The exports of one Qlet (the local cache table among them) and of the whole dashboard, as an
 * unregistered copy writes them.
 */
public class ExportTest extends AppTestBase
{
	static File out(String pName)
	{
		// Exports are written to, and read from, the export path of Global.thisData.
		return new File(Global.thisData.getExportPath(), pName);
	}

	/**
	 * Clicks an export item and waits until the export thread is done.
	 */
	static void export(AbstractButton pItem, final File pFile) throws Exception
	{
		pFile.delete();
		click(pItem);
		// An empty task runs after the work the click queued on the event thread, so polling
		// starts only once the export has begun.
		onEdt(new Runnable()
		{
			public void run()
			{
			}
		});
		waitFor("export of " + pFile, new Callable()
		{
			public Object call()
			{
				return pFile.exists() && !frame().progressBar.isVisible();
			}
		});
	}

	/**
	 * PdfReader numbers pages from 1, so the loop runs through getNumberOfPages inclusive.
	 */
	static String pdfText(File pFile) throws Exception
	{
		PdfReader r = new PdfReader(pFile.getPath());
		StringBuffer sb = new StringBuffer();
		for (int i = 1; i <= r.getNumberOfPages(); i++)
			sb.append(new PdfTextExtractor(r).getTextFromPage(i));
		return sb.toString();
	}

	@Test
	public void eachQletExportWritesAtMostSixRowsAndTheDemoNotices() throws Exception
	{
		freshDashboard();
		Connection c = deptEmp("exp");
		// Each self-insert doubles the rows, 4 to 8 to 16, which matches the table count asserted
		// below.
		c.createStatement().execute("insert into emp select emp_id + 10, ename, dept_id, salary from emp");
		c.createStatement().execute("insert into emp select emp_id + 20, ename, dept_id, salary from emp");
		// A name with a quote and a comma tests quoting in the CSV and in the cache copy.
		c.createStatement().execute("update emp set ename = 'O''Neil, Ann' where emp_id = 1");
		final Qlet q = qlet("Staff", connect("exp", "jdbc:hsqldb:mem:exp"), "select ename, salary from emp order by emp_id");
		assertEquals(16, q.getQueryTable().getRowCount());

		export(q.csvItem, out("Staff.csv"));
		String[] csv = TextParser.getTextFileContentArray(out("Staff.csv").getPath());
		assertEquals("Ename,Salary", csv[0]);
		// The header plus six data rows: the trial cuts the export to six rows.
		assertEquals(7, csv.length);

		export(q.excelItem, out("Staff.xls"));
		HSSFSheet sheet = new HSSFWorkbook(new FileInputStream(out("Staff.xls"))).getSheetAt(0);
		assertEquals(Global.trialMsg, sheet.getRow(1).getCell(3).getStringCellValue());
		assertEquals(14, sheet.getLastRowNum());

		export(q.pdfItem, out("Staff.pdf"));
		String pdf = pdfText(out("Staff.pdf"));
		assertTrue(pdf.contains("Please Register"));
		// Splitting on the names yields one more piece than there are matches, so this counts six
		// rows in the PDF.
		assertEquals(6, pdf.split("Ann|Bob|Cid|Dan").length - 1);

		// plus.gif is deleted so that its presence afterwards shows the HTML export writes it.
		new File(Global.thisData.getExportPath(), "plus.gif").delete();
		export(q.htmlItem, out("staff_index.html"));
		String html = TextParser.getTextFileContent(out("staff0.html").getPath());
		assertTrue(html.contains("You are using a demo version"));
		// The split count minus one is the number of <tr> tags.
		assertEquals(7, html.split("<tr>").length - 1);
		assertTrue(out("plus.gif").exists() && out("staff_menu.html").exists() && out("mktree.js").exists());

		export(q.tablePdfItem, out("Staff.pdf"));
		assertTrue(pdfText(out("Staff.pdf")).contains("Page 1"));

		click(q.cacheItem);
		// The cache copy is queried through the wizard's local cache connection, under the table
		// name held in the Qlet's description property.
		final Statement cache = frame().getConnectDialog().getLocalCacheConnection().getSession().createStatement();
		waitFor("the local cache table", new Callable()
		{
			public Object call()
			{
				try
				{
					ResultSet r = cache.executeQuery("select count(*), sum(salary), max(ename) from " + q.getPropertyValue("description"));
					r.next();
					return r.getInt(1) == 16 && r.getDouble(2) == 40003 && r.getString(3).equals("O'Neil, Ann") && !frame().progressBar.isVisible();
				}
				catch (SQLException e)
				{
					// An SQLException while the table does not exist yet means keep polling.
					return false;
				}
			}
		});

		// a Qlet whose query fails writes no file with the columns of the export before
		out("Broken.csv").delete();
		click(qlet("Broken", q.getConnection(), "select * from no_such_table").csvItem);
		onEdt(() -> {});
		waitFor("the failed export", () -> !frame().progressBar.isVisible());
		assertFalse(out("Broken.csv").exists());
		c.close();
	}

	@Test
	public void dashboardExportsHoldEveryQletAndTheStatusBarStopsAnExport() throws Exception
	{
		Dashboard d = freshDashboard();
		Connection c = deptEmp("dash");
		dbInstance di = connect("dash", "jdbc:hsqldb:mem:dash");
		qlet("Depts", di, "select * from dept");
		qlet("Emps", di, "select * from emp");
		qlet("Emps Of", di, "select * from emp where dept_id = param<dept,10>");

		export(frame().exportPdfItem, out("Test Dashboard.pdf"));
		List marks = SimpleBookmark.getBookmark(new PdfReader(out("Test Dashboard.pdf").getPath()));
		assertEquals(2, marks.size());
		assertTrue(pdfText(out("Test Dashboard.pdf")).contains("Please Register"));

		export(frame().exportHtmlItem, out("test_dashboard_index.html"));
		String[] files = {"test_dashboard0.html", "test_dashboard.css", "test_dashboard_menu.html", "mktree.js",
		                  "plus.gif", "minus.gif", "bullet.gif"};
		for (int i = 0; i < files.length; i++)
			assertTrue(files[i], out(files[i]).exists());
		assertTrue(TextParser.getTextFileContent(out("test_dashboard_menu.html").getPath()).contains(">Emps</a>"));

		c.createStatement().execute("create table big(n integer)");
		c.createStatement().execute("insert into big select x from unnest(sequence_array(1, 20000, 1)) as t(x)");
		Qlet big = qlet("Big", di, "select n from big");
		assertEquals(20000, big.getQueryTable().getRowCount());
		final CellSettings cs = big.getQueryTable().getTableDefaultSettings();
		// reached opens when the export thread first asks for the column setting; stopped holds
		// that thread there until the stop click has been dispatched, so the stop lands
		// mid-export.
		final CountDownLatch reached = new CountDownLatch(1), stopped = new CountDownLatch(1);
		big.getQueryTable().setColumnSettings(0, new CellSettings(cs.getColor1(), cs.getColor2(), cs.getDataColor1(),
		        cs.getDataColor2(), cs.getBackgroundFont(), cs.getRowFont(), 1, 75, "#", "dd", true)
		{
			// the export thread waits at its first row until the stop is clicked
			public int getColor2Frequency()
			{
				// Only calls off the event thread block; painting calls this on the event thread
				// too and must not hang.
				if (!SwingUtilities.isEventDispatchThread())
				{
					reached.countDown();
					try
					{
						stopped.await();
					}
					catch (InterruptedException e)
					{
					}
				}
				return 1;
			}
		});
		out("Big.pdf").delete();
		click(big.tablePdfItem);
		reached.await();
		// A plain click on the progress bar is the stop request.
		final MouseEvent stop = new MouseEvent(frame().progressBar, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false);
		onEdt(new Runnable()
		{
			public void run()
			{
				frame().progressBar.dispatchEvent(stop);
			}
		});
		stopped.countDown();
		waitFor("the stopped export", new Callable()
		{
			public Object call()
			{
				return out("Big.pdf").exists() && !frame().progressBar.isVisible();
			}
		});
		// Fewer than 100 pages shows that the export ended early instead of writing all 20000
		// rows.
		assertTrue(new PdfReader(out("Big.pdf").getPath()).getNumberOfPages() < 100);
		c.close();
	}
}
