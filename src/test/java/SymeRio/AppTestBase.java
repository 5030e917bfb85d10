package SymeRio;

import static org.junit.Assert.fail;

import dbUtil.dbInstance;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;

/**
 * Starts the program once per test run, as a user does (MainFrame.main), with its user data under
 * target/home, and gives the tests ways to click, wait, answer dialogs and make data.
 */
public abstract class AppTestBase
{
	/**
	 * Static, so the program starts once for all test classes in the same JVM.
	 */
	static boolean started;

	@BeforeClass
	public static void startApp() throws Exception
	{
		if (started)
			return;
		// Relative to the working directory. It is emptied first so no user data from an earlier
		// run is read.
		File home = new File("home").getAbsoluteFile();
		delete(home);
		home.mkdirs();
		// Must be set before main runs, so the program keeps its user data under this directory.
		System.setProperty("user.home", home.getPath());
		onEdt(new Runnable()
		{
			public void run()
			{
				// Run through invokeAndWait, so the frame exists once startApp goes on.
				MainFrame.main(new String[0]);
			}
		});
		File exports = new File("exports").getAbsoluteFile();
		exports.mkdirs();
		// Set only after main, once Global.thisData exists.
		Global.thisData.setExportPath(exports.getPath());
		started = true;
	}

	static void delete(File pFile)
	{
		// listFiles gives null for a plain file, which ends the recursion. Children go first,
		// since a directory must be empty to be deleted.
		File[] files = pFile.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			delete(files[i]);
		pFile.delete();
	}

	static MainFrame frame()
	{
		return Global.getSuperParent();
	}

	static void onEdt(Runnable pRun) throws Exception
	{
		// invokeAndWait throws when called on the event thread, so the task runs directly there.
		if (SwingUtilities.isEventDispatchThread())
			pRun.run();
		else
			SwingUtilities.invokeAndWait(pRun);
	}

	/**
	 * Clicks and waits for the click's work on the event thread.
	 */
	static void click(final AbstractButton pButton) throws Exception
	{
		onEdt(new Runnable()
		{
			public void run()
			{
				pButton.doClick();
			}
		});
	}

	/**
	 * Clicks without waiting, for a click that opens a modal dialog.
	 */
	static void clickLater(final AbstractButton pButton)
	{
		// doClick on a button that opens a modal dialog blocks until the dialog closes. Waiting
		// for it would stop the test before it could answer.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				pButton.doClick();
			}
		});
	}

	static void waitFor(String pWhat, Callable pCondition) throws Exception
	{
		// Gives up after 15 s, checking every 50 ms (about 300 checks).
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end)
		{
			// A null or non-Boolean result counts as not yet.
			if (Boolean.TRUE.equals(pCondition.call()))
				return;
			Thread.sleep(50);
		}
		fail("timed out waiting for " + pWhat);
	}

	/**
	 * The showing window of that class, waited for.
	 */
	static Window window(final Class pClass) throws Exception
	{
		final Window[] found = new Window[1];
		waitFor(pClass.getName(), new Callable()
		{
			public Object call()
			{
				Window[] w = Window.getWindows();
				// When several windows match, the last one found is returned.
				for (int i = 0; i < w.length; i++)
					if (pClass.isInstance(w[i]) && w[i].isShowing())
						found[0] = w[i];
				return found[0] != null;
			}
		});
		return found[0];
	}

	static JOptionPane optionPane(Container pContainer)
	{
		Component[] c = pContainer.getComponents();
		for (int i = 0; i < c.length; i++)
		{
			if (c[i] instanceof JOptionPane)
				return (JOptionPane) c[i];
			if (c[i] instanceof Container && optionPane((Container) c[i]) != null)
				return optionPane((Container) c[i]);
		}
		return null;
	}

	/**
	 * Waits for a message or question dialog, answers it with pValue (a JOptionPane option such
	 * as JOptionPane.OK_OPTION) and returns its message text.
	 */
	static String answerDialog(final int pValue) throws Exception
	{
		final JOptionPane[] pane = new JOptionPane[1];
		final JDialog[] dialog = new JDialog[1];
		waitFor("a message dialog", new Callable()
		{
			public Object call()
			{
				Window[] w = Window.getWindows();
				for (int i = 0; i < w.length; i++)
					if (w[i] instanceof JDialog && w[i].isShowing() && optionPane((JDialog) w[i]) != null)
					{
						dialog[0] = (JDialog) w[i];
						pane[0] = optionPane(dialog[0]);
					}
				return pane[0] != null;
			}
		});
		// Read before the dialog is disposed. A JLabel message gives its text; any other object
		// gives String.valueOf.
		Object m = pane[0].getMessage();
		onEdt(new Runnable()
		{
			public void run()
			{
				// The value is set before dispose, so the code that showed the dialog gets pValue
				// as the user's answer.
				pane[0].setValue(new Integer(pValue));
				dialog[0].dispose();
			}
		});
		return (m instanceof JLabel) ? ((JLabel) m).getText() : String.valueOf(m);
	}

	/**
	 * A new empty dashboard in place of all the others, so each test starts from nothing.
	 */
	static Dashboard freshDashboard() throws Exception
	{
		final Dashboard[] d = new Dashboard[1];
		onEdt(new Runnable()
		{
			public void run()
			{
				// All tabs are removed, so dashboards from earlier tests are gone.
				frame().getTabbedPane().removeAll();
				d[0] = frame().addDashboard("Test Dashboard");
			}
		});
		return d[0];
	}

	static Connection db(String pName, String... pSql) throws Exception
	{
		Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:" + pName, "SA", "");
		Statement s = c.createStatement();
		for (int i = 0; i < pSql.length; i++)
			s.execute(pSql[i]);
		s.close();
		return c;
	}

	/**
	 * An in-memory HSQLDB with dept (DEPT_ID, DNAME) and emp (EMP_ID, ENAME, DEPT_ID, SALARY).
	 */
	static Connection deptEmp(String pName) throws Exception
	{
		// Tables are dropped first, so reusing a name gives fresh data. Salaries total 10007.25;
		// dept 10 has Ann and Bob with 3000.5.
		return db(pName,
		        "drop table emp if exists", "drop table dept if exists",
		        "create table dept(dept_id integer primary key, dname varchar(20))",
		        "create table emp(emp_id integer primary key, ename varchar(20), dept_id integer, salary decimal(10,2))",
		        "insert into dept values (10, 'Sales'), (20, 'Research'), (30, 'Accounts')",
		        "insert into emp values (1, 'Ann', 10, 1000.5), (2, 'Bob', 10, 2000), (3, 'Cid', 20, 3000.25), (4, 'Dan', 30, 4000)");
	}

	/**
	 * Connects through File > Connect as a user does and returns the connection opened.
	 */
	static dbInstance connect(final String pName, final String pUrl) throws Exception
	{
		final connectionWizard w = frame().getConnectDialog();
		// All fields are filled and Connect is clicked in one event-thread task, so the dialog
		// never sees a half-filled form.
		onEdt(new Runnable()
		{
			public void run()
			{
				w.driverField.setText("org.hsqldb.jdbc.JDBCDriver");
				w.urlField.setText(pUrl);
				w.userField.setText("SA");
				w.passwordField.setText("");
				w.nameField.setText(pName);
				w.connectBT.doClick();
			}
		});
		// Read after the click's work has finished on the event thread.
		return w.getLastConnection();
	}

	/**
	 * A Qlet put on the current dashboard and run, for tests that start from one.
	 */
	static Qlet qlet(final String pName, final dbInstance pConnection, final String pSql) throws Exception
	{
		final Qlet[] q = new Qlet[1];
		onEdt(new Runnable()
		{
			public void run()
			{
				q[0] = new Qlet(pName, pConnection, pSql);
				frame().getCurrentDashboard().addPortlet(q[0]);
			}
		});
		// Called off the event thread, since it polls with sleeps and the query's notifiers need
		// that thread.
		waitQuery(q[0]);
		return q[0];
	}

	/**
	 * Waits until the Qlet's query is done and its table has taken the rows.
	 */
	static void waitQuery(final Qlet pQlet) throws Exception
	{
		waitFor("query of " + pQlet, new Callable()
		{
			public Object call()
			{
				return !pQlet.getQueryModel().isRunning();
			}
		});
		// running is cleared just before the last notifier is posted, so this empty task may run
		// ahead of it. The second empty task gives the notifiers posted by then, and the table
		// update, time to run.
		onEdt(new Runnable()
		{
			public void run()
			{
			}
		});
		onEdt(new Runnable()
		{
			public void run()
			{
			}
		});
	}
}
