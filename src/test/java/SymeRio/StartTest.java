/*
 * Checks application-wide state through the main frame: the start-up window and demo state,
 * view-only mode (toggled from the menu and through the mode system property), the auto-refresh
 * cycle, and the object limit of an unregistered copy. These tests change static Global fields,
 * system properties and the standard streams. The view-mode test restores its state in a finally
 * block. The auto-refresh test sets refreshRate back at its end.
 */
package SymeRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dbUtil.dbGlobal;
import dbUtil.dbInstance;
import dbUtil.log;

import java.io.File;
import java.sql.Connection;
import java.util.concurrent.Callable;

import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * The start, view-only mode, auto refresh and the evaluation's object limit.
 */
public class StartTest extends AppTestBase
{
	@Test
	public void startOpensOneDashboardWithMenusInDemoMode() throws Exception
	{
		assertTrue(frame().isShowing());
		assertEquals(7, frame().getJMenuBar().getMenuCount());
		assertTrue(new File(System.getProperty("user.home"), Global.userName + "icdata").exists());
		assertEquals(0, Global.thisData.v());
		assertTrue(frame().registerItem.isVisible());
		assertTrue(Global.thisData.getDaysLeft() > 25);
	}

	@Test
	public void viewOnlyModeTurnsTheDesignMenusOff() throws Exception
	{
		freshDashboard();
		Connection c = deptEmp("view");
		Qlet q = qlet("Depts", connect("view", "jdbc:hsqldb:mem:view"), "select * from dept");
		click(frame().viewOnlyItem);
		assertFalse(frame().insertMenu.isEnabled());
		assertFalse(frame().dashboardSettingsItem.isEnabled());
		// In view-only mode, design items such as drill are off, while parameter entry stays on.
		assertFalse(q.drillItem.isEnabled());
		assertTrue(q.parameterItem.isEnabled());
		click(frame().viewOnlyItem);
		assertTrue(frame().insertMenu.isEnabled());
		assertTrue(q.columnItem.isEnabled());

		// With mode set to view, the data file name changes to the icdata_view variant.
		System.setProperty("mode", "view");
		try
		{
			assertTrue(Global.getThisDataFile().endsWith("icdata_view"));
			onEdt(new Runnable()
			{
				public void run()
				{
					Global.serverViewMode(false);
				}
			});
			assertTrue(Global.viewMode);
			assertFalse(frame().viewOnlyItem.isVisible());
		}
		finally
		{
			// Restores the standard streams from log's saved originals and turns view mode off on
			// the frame, so later tests start in design mode.
			System.setOut(log.origOut);
			System.setErr(log.origErr);
			System.clearProperty("mode");
			onEdt(new Runnable()
			{
				public void run()
				{
					Global.setViewMode(false);
					frame().removeViewOption(false);
				}
			});
		}
		c.close();
	}

	@Test
	public void autoRefreshRunsThePortletsAgainUntilStopped() throws Exception
	{
		freshDashboard();
		final Connection c = deptEmp("auto");
		final Qlet q = qlet("Emps", connect("auto", "jdbc:hsqldb:mem:auto"), "select * from emp");
		assertEquals(4, q.getQueryModel().getRowCount());
		// A rate of 1 lets a refresh happen within the wait. The value is set back to 300 at the
		// end.
		Global.refreshRate = 1;
		click(frame().autoRefreshItem);
		assertTrue(Global.autoRefreshStarted);
		assertTrue(dbGlobal.isAutoRefreshRunning());
		// The new row gives the refresh something to pick up, taking the count from 4 to 5.
		c.createStatement().execute("insert into emp values (5, 'Eve', 20, 10)");
		waitFor("a refresh", new Callable()
		{
			public Object call()
			{
				return q.getQueryModel().getRowCount() == 5;
			}
		});
		click(frame().autoRefreshItem);
		waitFor("the refresh to stop", new Callable()
		{
			public Object call()
			{
				return !Global.autoRefreshStarted && !dbGlobal.isAutoRefreshRunning();
			}
		});
		c.createStatement().execute("insert into emp values (6, 'Fay', 20, 10)");
		// After the stop, a sixth row is inserted and the test sleeps 1.5 seconds. The count must
		// stay at 5.
		Thread.sleep(1500);
		assertEquals(5, q.getQueryModel().getRowCount());
		Global.refreshRate = 300;
	}

	@Test
	public void unregisteredCopyRefusesObjectsPastTheLimit() throws Exception
	{
		freshDashboard();
		deptEmp("limit");
		dbInstance di = connect("limit", "jdbc:hsqldb:mem:limit");
		// The loop runs from 1 while below the limit, making maxObjectDemoLimit - 1 Qlets. Asking
		// for a new dashboard then brings up maxObjectLimitMessage, and the tab count stays at 1.
		for (int i = 1; i < Global.maxObjectDemoLimit; i++)
			qlet("Q" + i, di, "select * from dept");
		clickLater(frame().newDashboardItem);
		assertEquals(Global.maxObjectLimitMessage, answerDialog(JOptionPane.OK_OPTION));
		assertEquals(1, frame().getTabbedPane().getTabCount());
	}
}
