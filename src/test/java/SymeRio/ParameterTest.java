/*
 * Checks SQL parameters and Plets. The placeholders param<name,default> and :name=default: take
 * their defaults or edited values. A Plet pick reruns the Qlets that use its G_PARAM reference.
 * Global.processGlobalParam fills in global references and SYS_PROP_ names. The database is
 * created once and kept static, and each test gets a fresh dashboard. Helpers drive the Parameters
 * and New Plet dialogs, pick Plet entries on the event thread and list a Qlet's first-column
 * values.
 */
package SymeRio;

import static org.junit.Assert.*;

import dbUtil.TextParser;
import dbUtil.dbInstance;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JViewport;

import org.junit.Before;
import org.junit.Test;

/**
 * SQL parameters (Qlet popup > Parameters) and Plets with the global parameters they fill in,
 * and the rules under them: Qlet.getModifiedSql and Global.processGlobalParam.
 */
public class ParameterTest extends AppTestBase
{
	/**
	 * Static, so the in-memory database is created and connected once per run.
	 */
	static dbInstance db;

	@Before
	public void setUp() throws Exception
	{
		if (db == null)
		{
			deptEmp("param");
			db = connect("hr", "jdbc:hsqldb:mem:param");
		}
		freshDashboard();
	}

	/**
	 * Joins the first-column values with spaces, for example "1 2" for department 10.
	 */
	static String ids(Qlet pQlet)
	{
		String s = "";
		for (int i = 0; i < pQlet.getQueryModel().getRowCount(); i++)
			s += pQlet.getQueryModel().getValueAt(i, 0) + " ";
		return s.trim();
	}

	/** Insert > New Plet, filled in and OK: the Plet added last. */
	static Plet newPlet(final String pName, final String pType, final String pText, final String pAll) throws Exception
	{
		// All fields are set and OK is pressed in one event-thread task; the new Plet is taken as
		// the last element of the frame's list.
		click(frame().newPletItem);
		onEdt(() ->
		{
			PletDialog d = Global.pletEditor;
			d.nameField.setText(pName);
			d.typeCombo.setSelectedItem(pType);
			d.queryArea.setText(pText);
			d.allValueCombo.setSelectedItem(pAll);
			d.okButton.doClick();
		});
		assertFalse(Global.pletEditor.isShowing());
		return (Plet) frame().getCurrentPletList().lastElement();
	}

	static void pick(final Plet pPlet, final int pIndex) throws Exception
	{
		onEdt(() -> pPlet.getComboBox().setSelectedIndex(pIndex));
	}

	@Test
	public void parametersRunTheQletAgain() throws Exception
	{
		Qlet q = qlet("Emp", db, "select emp_id from emp where dept_id = param<dept,10> order by emp_id");
		assertEquals("1 2", ids(q));

		final ParameterEditor pe = parameter(q, "20");
		assertEquals("3", ids(q));
		assertTrue(q.getDisplayFrame().getTitle(), q.getDisplayFrame().getTitle().contains("dept=20"));

		Qlet plain = qlet("Plain", db, "select * from dept");
		click(plain.parameterItem);
		assertTrue(pe.qletLabel.getText().contains("No Parameters"));
		assertFalse(pe.okButton.isEnabled());
		click(pe.cancelButton);
	}

	/**
	 * Qlet popup > Parameters: the one parameter's default is shown, pValue given and OK.
	 */
	static ParameterEditor parameter(Qlet pQlet, String pValue) throws Exception
	{
		// Expects exactly one parameter, dept, shown with default 10 in the first row.
		click(pQlet.parameterItem);
		final ParameterEditor pe = Global.getParameterEditor();
		assertTrue(pe.isShowing());
		assertEquals("dept", pe.paramTable.getValueAt(0, 0));
		assertEquals("10", pe.paramTable.getValueAt(0, 1));
		onEdt(() -> pe.paramTable.setValueAt(pValue, 0, 1));
		click(pe.okButton);
		waitQuery(pQlet);
		return pe;
	}

	@Test
	public void aQletWhoseQueryFailedStillOpensItsPopup() throws Exception
	{
		Qlet q = qlet("Emp", db, "select emp_id from emp where dept_id = param<dept,10> order by emp_id");
		// An empty value makes the query fail, leaving an error label in the SOUTH slot and a
		// table of zero height.
		parameter(q, "");
		Container body = q.getDisplayFrame().getContentPane();
		assertTrue(((JLabel) ((BorderLayout) body.getLayout()).getLayoutComponent(BorderLayout.SOUTH)).getText().startsWith("Error"));
		assertEquals(0, q.getQueryTable().getHeight());

		// a right-click in the frame's body, below the empty table
		JViewport view = (JViewport) q.getQueryTable().getParent();
		// A MOUSE_PRESSED with button 3 and the popup flag set, sent to the viewport, must still
		// open the Qlet's popup when the table is empty.
		onEdt(() -> view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON3_DOWN_MASK, 40, 40, 1, true, MouseEvent.BUTTON3)));
		assertTrue(q.parameterItem.isShowing());
		// Hides the popup menu so that the next click on the Parameters item works.
		onEdt(() -> q.parameterItem.getParent().setVisible(false));
		parameter(q, "20");
		assertEquals("3", ids(q));
	}

	@Test
	public void pletPicksRunTheQletAgain() throws Exception
	{
		// INCLUDE_ALL_AS_NUM puts an "ALL Values" entry at index 0, selected at first, so G_PARAM
		// expands to every id and all four employees show.
		Plet p = newPlet("Department", "PLET", "select dname, dept_id from dept order by dept_id", "INCLUDE_ALL_AS_NUM");
		assertEquals("DEPT_ID", p.getPropertyValue("IDColumn1"));
		assertEquals("ALL Values", p.getDisplayValue());
		Qlet q = qlet("Emp", db, "select emp_id from emp where dept_id in (G_PARAM<" + p.getPletID() + ":ID1>) order by emp_id");
		assertEquals("1 2 3 4", ids(q));

		// Index 2, with ALL at index 0, is the second department, Research, whose only employee is
		// 3.
		pick(p, 2);
		waitQuery(q);
		assertEquals("3", ids(q));
		assertEquals("Research", ((PletValue) p.getPropertyValue("LastSavedValue")).toString());

		pick(p, 0);
		waitQuery(q);
		assertEquals("1 2 3 4", ids(q));
	}

	@Test
	public void modifiedSqlTakesDefaultsOrTheAlternateQuery()
	{
		String sql = "select * from emp where dept_id = param<dept,10> and x = :y=5:";
		Qlet q = new Qlet("m", null, sql);
		assertEquals("select * from emp where dept_id = 10 and x = 5", q.getModifiedSql());

		Vector v = new Vector();
		v.add("20");
		v.add("7");
		// getSqlMatchReplace fills the placeholders in order from v, giving 20 and 7.
		q.setAlternateQuery(TextParser.getSqlMatchReplace(sql, v));
		assertEquals("select * from emp where dept_id = 20 and x = 7", q.getModifiedSql());
	}

	@Test
	public void globalParametersAreFilledIn() throws Exception
	{
		Plet num = newPlet("Dept", "PLET", "select dname, dept_id from dept order by dept_id", "INCLUDE_ALL_AS_NUM");
		Plet chr = newPlet("Names", "STATIC", "Ann, Bob", "INCLUDE_ALL_AS_CHAR");
		Plet none = newPlet("One", "STATIC", "x,y", "NONE");
		Plet date = newPlet("Day", "DATE", "2024-01-31", "NONE");
		Plet field = newPlet("Text", "FIELD", "abc", "NONE");

		// With ALL selected, the numeric Plet expands to its unquoted ids and the char Plet to its
		// quoted display values.
		assertEquals("(10,20,30)", fill("(G_PARAM<" + num.getPletID() + ":ID1>)"));
		assertEquals("('Ann','Bob')", fill("(G_PARAM<" + chr.getPletID() + ":Display>)"));
		pick(num, 3);
		pick(chr, 2);
		// Index 3, with ALL at index 0, is the third department: ID1 gives 30 and Display gives
		// Accounts.
		assertEquals("30 Accounts", fill("G_PARAM<" + num.getPletID() + ":ID1> G_PARAM<" + num.getPletID() + ":Display>"));
		assertEquals("'Bob'", fill("G_PARAM<" + chr.getPletID() + ":ID1>"));
		assertEquals("x", fill("G_PARAM<" + none.getPletID() + ":ID2>"));
		assertEquals("'2024-01-31'", fill("'G_PARAM<" + date.getPletID() + ":Display>'"));
		assertEquals("abc", fill("G_PARAM<" + field.getPletID() + ":Display>"));
		assertEquals(date.getDateValue(), "2024-01-31");
		assertEquals(field.getFieldValue(), "abc");

		System.setProperty("iclogin", "ann");
		// SYS_PROP_ICLOGIN is replaced by the iclogin system property set just above.
		assertEquals("login = 'ann'", fill("login = 'SYS_PROP_ICLOGIN'"));
	}

	static String fill(final String pSql) throws Exception
	{
		final String[] r = new String[1];
		// Runs on the event thread and passes the result out through a one-element array.
		onEdt(() -> r[0] = Global.processGlobalParam(pSql));
		return r[0];
	}
}
