/*
 * Checks drill-down from a departments Qlet into an employees Qlet. setUp builds both Qlets and
 * opens the drill editor, which must propose the employees Qlet as target with its dept parameter
 * mapped to DEPT_ID; it then confirms. The database is created once and kept static, while each
 * test starts from a fresh dashboard. The tests double-click cells to run the target, and check
 * that the single-Qlet PDF and HTML exports list each source row's drill. titles flattens a PDF
 * outline into a bracketed string.
 */
package SymeRio;

import static org.junit.Assert.*;

import dbUtil.TextParser;
import dbUtil.dbInstance;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JTable;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.SimpleBookmark;

import org.junit.Before;
import org.junit.Test;

/**
 * Drill-down (Qlet popup > Drill Setup, then a double-click on a cell) and the drill queue of the
 * exports: each source row's drill shows up in the PDF outline and in the HTML menu.
 */
public class DrillTest extends AppTestBase
{
	/**
	 * Static, so the in-memory database and its connection are made once per run and reused by
	 * every test.
	 */
	static dbInstance db;
	Qlet dept;
	Qlet emp;

	@Before
	public void setUp() throws Exception
	{
		if (db == null)
		{
			deptEmp("drill");
			db = connect("drill", "jdbc:hsqldb:mem:drill");
		}
		freshDashboard();
		dept = qlet("Departments", db, "select dept_id, dname from dept order by dept_id");
		emp = qlet("Employees", db, "select ename, dept_id from emp where dept_id = param<dept,0> order by emp_id");
		// Before any drill runs, the parameter default 0 matches no department.
		assertEquals(0, emp.getQueryModel().getRowCount());

		click(dept.drillItem);
		DrillColumnMapping dm = Global.getDrillEditor();
		assertTrue(dm.isShowing());
		assertEquals(emp, dm.targetCombo.getSelectedItem());
		assertEquals("dept", dm.paramNames.get(0));
		assertEquals("DEPT_ID", ((JComboBox) dm.paramCombos.get(0)).getSelectedItem());
		click(dm.okButton);
		assertFalse(dm.isShowing());
	}

	@Test
	public void doubleClickDrillsIntoTheTarget() throws Exception
	{
		final JTable t = dept.getQueryTable();
		// A column with a drill is marked in its header.
		assertEquals("Dept Id(++Drill)", t.getColumnModel().getColumn(0).getHeaderValue());

		onEdt(() ->
		{
			// Cell (1,1) is row two's DNAME, which has no drill, so the double-click leaves the
			// target empty.
			Rectangle r = t.getCellRect(1, 1, true);
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1));
		});
		waitQuery(emp);
		assertEquals(0, emp.getQueryModel().getRowCount());

		onEdt(() ->
		{
			// Column 0 of row two holds DEPT_ID 20; double-clicking it runs the target with dept
			// 20, giving one employee and a title carrying the value.
			Rectangle r = t.getCellRect(1, 0, true);
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1));
		});
		waitQuery(emp);
		assertEquals(1, emp.getQueryModel().getRowCount());
		assertEquals("Cid", emp.getQueryModel().getValueAt(0, 0));
		assertTrue(emp.getDisplayFrame().getTitle().contains("Dept Id=20"));
	}

	@Test
	public void drillRowsBecomeOutlineEntries() throws Exception
	{
		String out = new File("exports").getAbsolutePath() + File.separator;
		ExportQlet.setOutputPath(out);
		ExportQlet.setDrillFlag(true);
		ExportQlet.exportSingleQlet2Pdf(dept, null);
		String titles = titles(SimpleBookmark.getBookmark(new PdfReader(out + "Departments.pdf")));
		// Each department row becomes a child entry holding the target Qlet's name.
		assertEquals("[Departments[10[Employees]20[Employees]30[Employees]]]", titles);

		ExportQlet.setOutputPath(out);
		ExportQlet.exportSingleQlet2Html(dept, null);
		String menu = TextParser.getTextFileContent(out + "departments_menu.html");
		assertTrue(menu, menu.contains(">Departments<") && menu.contains(">20<") && menu.contains(">Employees<"));
	}

	@Test
	public void aValueWithSpacesDrillsAsItIsInTheHtmlReport() throws Exception
	{
		db("drill", "drop table city if exists", "create table city(name varchar(20))", "insert into city values ('New York')");
		Qlet city = qlet("Cities", db, "select name from city");
		// The parameter sits inside quotes, so a value with spaces must reach the query unchanged.
		Qlet same = qlet("Same City", db, "select name from city where name = 'param<city,x>'");
		city.addColumnDrill("NAME", new DrillSettings(same.getQletID(), new Vector(Arrays.asList("NAME"))));
		String out = new File("exports").getAbsolutePath() + File.separator;
		ExportQlet.setOutputPath(out);
		ExportQlet.setDrillFlag(true);
		ExportQlet.exportSingleQlet2Html(city, null);
		String html = TextParser.getTextFileContent(out + "cities0.html");
		assertTrue(html, html.contains(">New&nbsp;York</td>"));
		// (?s) lets the pattern span lines; it captures the anchor number in the link before
		// New&nbsp;York, and the drill section must then carry that anchor with plain spaces.
		String anchor = html.replaceAll("(?s).*<a href=\"#(\\d+)\">New&nbsp;York.*", "$1");
		assertTrue(html, html.contains("<a name=\"" + anchor + "\">New York</a>"));
	}

	/**
	 * Recursive: each map contributes its Title followed by its Kids' titles, and each level is
	 * wrapped in brackets; a null list, meaning no kids, gives "".
	 */
	static String titles(List pList)
	{
		if (pList == null)
			return "";
		String s = "";
		for (int i = 0; i < pList.size(); i++)
		{
			HashMap m = (HashMap) pList.get(i);
			s += m.get("Title") + titles((List) m.get("Kids"));
		}
		return "[" + s + "]";
	}
}
