/*
 * Drives the running window to check Qlets end to end. Each test starts from freshDashboard,
 * builds its database through data, and then either fills the Qlet dialog or edits an existing
 * Qlet through its menu items. The static helpers read back what a user would see. cell renders
 * one table cell through the table's own renderer and reports its text and font name. export
 * clicks an export item and polls until the written file parses as a PDF or a workbook. Values
 * computed inside onEdt blocks leave through one-element arrays, because a lambda can only capture
 * effectively final locals.
 */
package SymeRio;

import static org.junit.Assert.*;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import dbUtil.JTableR;
import dbUtil.dbInstance;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

/**
 * Qlets, column properties and dashboard settings as the window does them: a Qlet from Insert > New Qlet, column properties in
 * the table and the exports, the dashboard settings and their "Apply to all".
 */
public class QletTest extends AppTestBase
{
	/**
	 * Passes pName to deptEmp and then connects to the in-memory HSQLDB database of that same
	 * name. Tests pass distinct names (q4, q5, q8, q9), so their data do not mix.
	 */
	static dbInstance data(String pName) throws Exception
	{
		deptEmp(pName);
		return connect(pName, "jdbc:hsqldb:mem:" + pName);
	}

	/**
	 * The text and font name a cell shows.
	 */
	static String cell(Qlet pQlet, int pRow, String pColumn) throws Exception
	{
		// The one-element array carries the result out of the lambda.
		String[] s = new String[1];
		onEdt(() ->
		{
			JTableR t = pQlet.getQueryTable();
			// findModelColumn gives a model index, but the renderer lookup needs the view index,
			// and the two differ once columns are moved.
			int c = t.convertColumnIndexToView(pQlet.findModelColumn(pColumn));
			// prepareRenderer applies the settings the table paints with. For example, a SALARY of
			// 1000.5 under #,##0.0 yields "1,000.5 " followed by the font name.
			JLabel l = (JLabel) t.prepareRenderer(t.getCellRenderer(pRow, c), pRow, c);
			s[0] = l.getText() + " " + l.getFont().getName();
		});
		return s[0];
	}

	/**
	 * Clicks an export item and waits until the file reads whole.
	 */
	static File export(AbstractButton pItem, String pName) throws Exception
	{
		File f = new File(Global.thisData.getExportPath(), pName);
		// Deleting an earlier file first keeps the wait from passing on a stale export.
		f.delete();
		click(pItem);
		// The file counts as done only once the matching library can open it. A half-written PDF
		// or workbook throws, so the poll returns false and tries again.
		waitFor(pName, () ->
		{
			try
			{
				if (pName.endsWith(".pdf"))
					new PdfReader(f.getPath());
				else if (pName.endsWith(".xls"))
					new HSSFWorkbook(new FileInputStream(f));
				// For any other extension, only the file's existence is checked.
				return f.exists();
			}
			catch (Exception e)
			{
				return false;
			}
		});
		return f;
	}

	@Test
	public void newQletShowsItsRowsInItsFormats() throws Exception
	{
		freshDashboard();
		dbInstance di = data("q4");
		click(frame().newQletItem);
		QletDialog d = Global.getQletEditor();
		// The dialog preselects the connection that data just made.
		assertSame(di, d.connectionBox.getSelectedItem());
		onEdt(() ->
		{
			d.nameField.setText("Staff");
			// Casting a literal date gives the date format a known value to render.
			d.sqlArea.setText("select ename, salary, cast('2020-01-31' as date) hired from emp order by emp_id");
			// Rows of the dialog's property table sit one below their qpNames index, so a
			// property's row is its index minus one.
			d.propertyTable.setValueAt("#,##0.0", QletSettings.qpNames.indexOf("DefaultNumberFormat") - 1, 1);
			d.propertyTable.setValueAt("yyyy/MM/dd", QletSettings.qpNames.indexOf("DefaultDateFormat") - 1, 1);
			d.okButton.doClick();
		});
		Qlet q = (Qlet) frame().getCurrentQletList().get(0);
		waitQuery(q);
		assertEquals("Staff", q.toString());
		assertEquals(4, q.getQueryTable().getRowCount());
		// Salary 1000.5 under #,##0.0 renders as 1,000.5. The space separates the value from the
		// font name that cell appends.
		assertTrue(cell(q, 0, "SALARY").startsWith("1,000.5 "));
		assertTrue(cell(q, 0, "HIRED").startsWith("2020/01/31 "));
	}

	@Test
	public void headerShowsEveryLineOfItsTitlesAtOnce() throws Exception
	{
		freshDashboard();
		// Six short columns keep each column narrow, so a two-word title has to wrap.
		Qlet q = qlet("Narrow", data("q5"), "select 1 amount, 2 dept_code, 3 order_date, 4 a2, 5 a3, 6 a4 from dept");
		// "Dept Code" wraps at its column's width, and the header is high enough for both lines
		int[] lines = new int[2];
		// The header height settles only after layout, so this polls. lines[0] is the tallest
		// preferred title height and lines[1] the header's real height.
		waitFor("a header as high as its highest title", () ->
		{
			onEdt(() ->
			{
				JTableR t = q.getQueryTable();
				// Reset on each poll, because the max below would otherwise keep an earlier pass's
				// value.
				lines[0] = 0;
				for (int c = 0; c < t.getColumnCount(); c++)
				{
					Component r = Global.headerRenderer.getTableCellRendererComponent(t, t.getColumnModel().getColumn(c).getHeaderValue(), false, false, -1, c);
					lines[0] = Math.max(lines[0], r.getPreferredSize().height);
				}
				lines[1] = t.getTableHeader().getHeight();
			});
			return lines[1] > 0 && lines[0] <= lines[1];
		});
		// Comparing against the one-line title A2 in column 3 shows that at least one title took
		// more than one line.
		assertTrue(lines[0] > Global.headerRenderer.getTableCellRendererComponent(q.getQueryTable(), "A2", false, false, -1, 3).getPreferredSize().height);
	}

	@Test
	public void globalParameterMenuPutsTheTokenAtTheCaret() throws Exception
	{
		freshDashboard();
		Plet p = new Plet("Dept", "FIELD");
		// A Plet on the dashboard gives the parameter menu a global parameter to offer.
		onEdt(() -> frame().getCurrentDashboard().addPlet(p));
		click(frame().newQletItem);
		QletDialog d = Global.getQletEditor();
		onEdt(() ->
		{
			d.sqlArea.setText("select * from emp where dept_id = ");
			// With the caret at the end, the token is appended after "dept_id = ".
			d.sqlArea.setCaretPosition(d.sqlArea.getText().length());
			d.paramButton.doClick();
		});
		// The popup's third component is a submenu, and its second item inserts the token that the
		// assertion checks.
		click(((JMenu) d.paramPopup.getComponent(2)).getItem(1));
		assertEquals("select * from emp where dept_id = G_PARAM<" + p.getPletID() + ":ID1>", d.sqlArea.getText());
		click(d.cancelButton);
	}

	@Test
	public void columnPropertiesShowInTheTableAndTheExports() throws Exception
	{
		freshDashboard();
		Qlet q = qlet("Pay", data("q8"), "select ename, salary from emp order by emp_id");
		onEdt(() ->
		{
			JTableR t = q.getQueryTable();
			Rectangle r = t.getCellRect(0, 1, true);
			// A popup-trigger press on the SALARY cell (row 0, view column 1), dispatched to the
			// table, so that columnItem below applies to SALARY. The ENAME check further down
			// confirms this.
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3));
		});
		click(q.columnItem);
		ColumnPropertyEditor e = Global.cpEditor;
		Font f = new Font("Serif", Font.BOLD, 16);
		onEdt(() ->
		{
			// In the editor's property table, rows 4 and 5 take the font and row 8 the number
			// format. Together they make SALARY read $1,000.500 in Serif.
			e.table.setValueAt(f, 4, 1);
			e.table.setValueAt(f, 5, 1);
			e.table.setValueAt("$#,##0.000", 8, 1);
			e.okButton.doClick();
		});
		assertEquals("$1,000.500 Serif", cell(q, 0, "SALARY"));
		// ENAME keeps the Qlet default font, showing the settings reached only one column.
		assertEquals("Ann " + QletSettings.defaultFont.getName(), cell(q, 0, "ENAME"));

		// Excel takes the font (2 points smaller), the PDF the number format
		File xls = export(q.excelItem, "Pay.xls");
		HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(xls));
		// Row 2, column 1 of the sheet holds Ann's salary, as the value 1000.5 confirms.
		HSSFCell c = wb.getSheetAt(0).getRow(2).getCell(1);
		assertEquals(1000.5, c.getNumericCellValue(), 0);
		assertEquals("Serif", c.getCellStyle().getFont(wb).getFontName());
		assertEquals(14, c.getCellStyle().getFont(wb).getFontHeightInPoints());
		File pdf = export(q.pdfItem, "Pay.pdf");
		assertTrue(new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1).contains("$1,000.500"));

		// the editor shows the column's values again; back on the Qlet defaults
		click(q.columnItem);
		// Reopening the editor reads back the format stored in row 8.
		assertEquals("$#,##0.000", e.values.get(8));
		onEdt(() ->
		{
			// Setting row 10 to "true" drops the column's own format, and 1000.5 then shows with
			// two decimals.
			e.table.setValueAt("true", 10, 1);
			e.okButton.doClick();
		});
		assertTrue(cell(q, 0, "SALARY").startsWith("1,000.50 "));
	}

	@Test
	public void dashboardSettingsNameTheTabAndGiveTheTickedPropertiesToAll() throws Exception
	{
		Dashboard d = freshDashboard();
		dbInstance di = data("q9");
		Qlet[] qs = {qlet("A", di, "select * from dept"), qlet("B", di, "select * from emp")};
		// In the dashboard dialog, a property's qpNames index is its row number directly, with no
		// offset.
		int rh = QletSettings.qpNames.indexOf("RowHeight");
		int gc = QletSettings.qpNames.indexOf("GridColor");
		// a chart first in the list has no settings to take
		onEdt(() -> d.getQletList().add(0, new Glet(qs[0], "DNAME", "DEPT_ID", "Bar")));
		click(frame().dashboardSettingsItem);
		DashboardDialog dd = Global.dashboardEditor;
		// Column 2 holds the apply-to-all tick, and GridColor's tick cannot be edited.
		assertFalse(dd.model.isCellEditable(gc, 2));
		try
		{
			onEdt(() ->
			{
				dd.table.setValueAt("Board 9", 0, 1);
				// The row height 31 is ticked, so every Qlet takes it. RowFrequency 3 is left
				// unticked, so it stays on the dashboard alone.
				dd.table.setValueAt("31", rh, 1);
				dd.table.setValueAt(Boolean.TRUE, rh, 2);
				dd.table.setValueAt("3", QletSettings.qpNames.indexOf("RowFrequency"), 1);
				// a shown-only property is never given, even when ticked
				QletSettings.dpCheckbox.set(gc, "true");
				d.getSettings().setPropertyValue("GridColor", Color.red);
				dd.okButton.doClick();
			});
		}
		finally
		{
			// dpCheckbox is static and shared, so every tick is reset to "false" here, even when
			// the block above fails.
			Collections.fill(QletSettings.dpCheckbox, "false");
		}
		assertEquals("Board 9", frame().getTabbedPane().getTitleAt(0));
		assertEquals("Board 9", d.getName());
		assertEquals("3", d.getSettings().getPropertyValue("RowFrequency"));
		for (Qlet q : qs)
		{
			assertEquals(31, q.getQueryTable().getRowHeight());
			// A RowFreq of 1 shows the unticked RowFrequency of 3 did not reach the Qlets.
			// Likewise, light gray shows the dashboard's red grid did not.
			assertEquals(1, q.getRowFreq());
			assertEquals(Color.lightGray, q.getGridColor());
		}
	}
}
