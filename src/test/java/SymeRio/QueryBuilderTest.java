/*
 * Exercises the query builder dialog against one HSQLDB database that the class builds once. Each
 * test gets a new QueryDialog from openBuilder, which closeBuilder disposes afterwards. open opens
 * a table by its complete name, and mouse ticks or joins columns by handing synthesized events
 * straight to the QueryFrame's listener methods. Assertions read the generated SQL from getSQL,
 * the ticked columns from rowModel, and the join count from the query tab's join list.
 */
package SymeRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import dbUtil.dbAdapter;
import dbUtil.dbInstance;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JList;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The query builder: tables opened from the tree, columns ticked and joined through the frames'
 * own mouse handlers, the SQL run as a Qlet; the * row, join and alias rules.
 */
public class QueryBuilderTest extends AppTestBase
{
	/**
	 * Static so the BeforeClass method can set it, and every test uses the one connection.
	 */
	static dbInstance di;
	QueryDialog qd;

	@BeforeClass
	public static void database() throws Exception
	{
		deptEmp("qb");
		di = connect("qb", "jdbc:hsqldb:mem:qb");
	}

	@Before
	public void openBuilder() throws Exception
	{
		onEdt(new Runnable()
		{
			public void run()
			{
				// A new dialog per test keeps ticks and joins from carrying over between tests.
				qd = new QueryDialog(frame());
				qd.showBuilder();
				qd.connectionCombo.setSelectedItem(di);
			}
		});
	}

	@After
	public void closeBuilder() throws Exception
	{
		onEdt(new Runnable()
		{
			public void run()
			{
				qd.dispose();
			}
		});
	}

	QueryFrame open(final String pTable) throws Exception
	{
		final QueryFrame[] f = new QueryFrame[1];
		onEdt(new Runnable()
		{
			public void run()
			{
				// Walks the whole tree and opens every TableNode whose complete name matches, so
				// if several match, the last one opened is returned.
				Enumeration e = ((DefaultMutableTreeNode) qd.treeModel.getRoot()).depthFirstEnumeration();
				while (e.hasMoreElements())
				{
					Object n = e.nextElement();
					if (n instanceof TableNode && ((TableNode) n).getCompleteName().equals("PUBLIC." + pTable))
						f[0] = qd.openTable((TableNode) n);
				}
			}
		});
		return f[0];
	}

	/**
	 * A left click (or a drag) on row pRow of the frame's list, given to the frame's handler.
	 */
	void mouse(final QueryFrame pFrame, final int pRow, final boolean pDrag) throws Exception
	{
		onEdt(new Runnable()
		{
			public void run()
			{
				JList list = pFrame.getList();
				// The event lands at the vertical middle of row pRow, 40 pixels in from the list's
				// left edge.
				Rectangle r = list.getCellBounds(pRow, pRow);
				// A drag carries the button-1 down mask and a click count of 0, while a click has
				// no modifiers and a count of 1.
				MouseEvent e = new MouseEvent(list, pDrag ? MouseEvent.MOUSE_DRAGGED : MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
				        pDrag ? InputEvent.BUTTON1_DOWN_MASK : 0, 40, r.y + r.height / 2, pDrag ? 0 : 1, false, MouseEvent.BUTTON1);
				// The frame's handlers are called directly rather than through the event queue.
				if (pDrag)
					pFrame.mouseDragged(e);
				else
					pFrame.mouseClicked(e);
			}
		});
	}

	int joins()
	{
		return qd.queryTab.getJoinList().size();
	}

	@Test
	public void tickedColumnsAndAJoinBecomeAQletWithTheJoinedRows() throws Exception
	{
		freshDashboard();
		QueryFrame emp = open("EMP");
		QueryFrame dept = open("DEPT");
		// List rows, as the SQL and join assertions bear out: row 0 is the * row. In EMP, 1 is
		// EMP_ID, 2 ENAME, 3 DEPT_ID and 4 SALARY. In DEPT, 1 is DEPT_ID and 2 DNAME.
		mouse(emp, 2, false);
		mouse(emp, 4, false);
		mouse(dept, 2, false);
		// A drag from EMP's DEPT_ID starts a join at emp, and the next click on DEPT's DEPT_ID
		// ends it.
		mouse(emp, 3, true);
		assertTrue(qd.queryTab.joinFrame1 == emp);
		mouse(dept, 1, false);
		// After DEPT_ID is clicked twice, the select list still holds only the three ticked
		// columns.
		mouse(dept, 1, false);
		String e = emp.getTableAlias(), d = dept.getTableAlias();
		assertEquals("select " + e + ".ENAME, " + e + ".SALARY, " + d + ".DNAME\nfrom PUBLIC.EMP " + e + ", PUBLIC.DEPT " + d
		        + "\nwhere " + e + ".DEPT_ID = " + d + ".DEPT_ID", qd.getSQL());
		// rowModel keeps one row per ticked column: ENAME, SALARY and DNAME.
		assertEquals(3, qd.rowModel.getRowCount());

		qd.nameField.setText("Staff");
		click(qd.createButton);
		Qlet q = (Qlet) frame().getCurrentQletList().get(0);
		waitQuery(q);
		assertEquals("Staff", q.getQletName());
		dbAdapter m = q.getQueryModel();
		assertEquals(4, m.getRowCount());
		assertEquals(3, m.getColumnCount());
		Set rows = new HashSet();
		// Rows are compared as a set of name:department pairs, because the SQL gives no order.
		for (int i = 0; i < m.getRowCount(); i++)
			rows.add(m.getValueAt(i, 0) + ":" + m.getValueAt(i, 2));
		assertEquals(new HashSet(java.util.Arrays.asList("Ann:Sales", "Bob:Sales", "Cid:Research", "Dan:Accounts")), rows);
	}

	@Test
	public void starRowTicksAndUnticksEveryColumn() throws Exception
	{
		QueryFrame dept = open("DEPT");
		// Clicking the * row ticks every column. The SQL then selects alias.*, and rowModel holds
		// two rows.
		mouse(dept, 0, false);
		for (int i = 0; i < dept.getColumnModel().length; i++)
			assertTrue(dept.getColumnModel()[i].isSelected());
		assertEquals(2, qd.rowModel.getRowCount());
		assertTrue(qd.getSQL().startsWith("select " + dept.getTableAlias() + ".*\n"));
		// A second click unticks them all, and the SQL falls back to select *.
		mouse(dept, 0, false);
		for (int i = 0; i < dept.getColumnModel().length; i++)
			assertFalse(dept.getColumnModel()[i].isSelected());
		assertEquals(0, qd.rowModel.getRowCount());
		assertTrue(qd.getSQL().startsWith("select *\n"));
	}

	@Test
	public void theSameColumnTwiceOrTheStarRowMakesNoJoinAndNoJoinIsMadeTwice() throws Exception
	{
		QueryFrame emp = open("EMP");
		QueryFrame dept = open("DEPT");
		mouse(emp, 3, true);
		// A drag from a column followed by a click on that same column makes no join.
		mouse(emp, 3, false);
		assertEquals(0, joins());
		// Clicking the * row makes no join either.
		mouse(dept, 0, false);
		assertEquals(0, joins());
		// This second join links the same two columns as the first, in the other direction, and is
		// not added again.
		mouse(emp, 3, true);
		mouse(dept, 1, false);
		mouse(dept, 1, true);
		mouse(emp, 3, false);
		assertEquals(1, joins());
		assertFalse(qd.getSQL().contains("\nand "));
	}

	@Test
	public void theSameTableOpenedTwiceGetsTwoAliases() throws Exception
	{
		QueryFrame a = open("EMP");
		QueryFrame b = open("EMP");
		assertNotEquals(a.getTableAlias(), b.getTableAlias());
		// Two frames of EMP get distinct aliases, and both appear in the from clause.
		assertTrue(qd.getSQL().endsWith("from PUBLIC.EMP " + a.getTableAlias() + ", PUBLIC.EMP " + b.getTableAlias()));
		mouse(a, 1, true);
		mouse(b, 3, false);
		assertEquals(1, joins());
		assertTrue(qd.getSQL().endsWith("\nwhere " + a.getTableAlias() + ".EMP_ID = " + b.getTableAlias() + ".DEPT_ID"));
		mouse(a, 3, false);
		mouse(b, 3, false);
		// After these two clicks, rowModel holds a single row, carrying frame a's alias.
		assertEquals(1, qd.rowModel.getRowCount());
		assertEquals(a.getTableAlias(), qd.rowModel.getValueAt(0, 1));
	}

	@Test
	public void closingAFrameDropsItsJoinsAndColumns() throws Exception
	{
		QueryFrame emp = open("EMP");
		final QueryFrame dept = open("DEPT");
		mouse(dept, 2, false);
		mouse(emp, 3, true);
		mouse(dept, 1, false);
		assertEquals(1, joins());
		onEdt(new Runnable()
		{
			public void run()
			{
				// Closing DEPT removes its join and its ticked DNAME, leaving select * from EMP
				// alone.
				dept.doDefaultCloseAction();
			}
		});
		assertEquals(0, joins());
		assertEquals(0, qd.rowModel.getRowCount());
		assertEquals("select *\nfrom PUBLIC.EMP " + emp.getTableAlias(), qd.getSQL());
	}
}
