/*
 * Tests the dbUtil database layer against an in-memory HSQLDB. connect rebuilds a three-row EMP
 * table and wraps the connection in a dbInstance. run executes a query on a dbAdapter and blocks
 * until a table-model event has arrived and isRunning is false. The tests check a filled and a
 * failed result, the semaphore permit after a serial run, how a dbInstance reports liveness and
 * display strings, and whether a dbDriver finds its class.
 */
package dbUtil;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.concurrent.Semaphore;

import org.junit.Test;

public class DbAdapterTest
{
	static final String URL = "jdbc:hsqldb:mem:adapter";

	static dbInstance connect() throws Exception
	{
		Connection c = DriverManager.getConnection(URL, "SA", "");
		try (Statement st = c.createStatement())
		{
			st.execute("create table if not exists EMP (ID integer, NAME varchar(10), PAY decimal(8,2))");
			// The in-memory table lives on between tests in the same JVM, so its rows are deleted
			// before the three are inserted again.
			st.execute("delete from EMP");
			st.execute("insert into EMP values (1, 'ann', 10.50), (2, 'bob', 20.00), (3, 'cy', 30.25)");
		}
		return new dbInstance("n", URL, c, "SA", "org.hsqldb.jdbc.JDBCDriver", "");
	}

	/** Runs the query and waits until the listeners were told and the adapter is done. */
	static void run(dbAdapter pAdapter, String pSql) throws Exception
	{
		// The semaphore starts at zero. The listener releases a permit on each model event, and
		// tryAcquire waits up to 10 seconds for the first one.
		Semaphore told = new Semaphore(0);
		pAdapter.addTableModelListener(e -> told.release());
		pAdapter.executeQuery(pSql);
		assertTrue(told.tryAcquire(10, java.util.concurrent.TimeUnit.SECONDS));
		// After the event, polls at most 200 times at 50 ms each, about 10 seconds, for the
		// adapter to finish.
		for (int i = 0; i < 200 && pAdapter.isRunning(); i++)
			Thread.sleep(50);
		assertFalse(pAdapter.isRunning());
	}

	@Test
	public void queryFillsTheTableAndAFailureEmptiesIt() throws Exception
	{
		dbAdapter a = new dbAdapter(connect());
		run(a, "select ID, NAME, PAY from EMP order by ID");
		assertNull(a.getErrorMessage());
		assertEquals(3, a.getRowCount());
		assertArrayEquals(new String[] {"ID", "NAME", "PAY"}, a.getAllColumnNames());
		assertEquals("bob", a.getValueAt(1, 1));
		assertEquals(new BigDecimal("30.25"), a.getValueAt(2, 2));
		assertEquals(Integer.class, a.getColumnClass(0));
		assertEquals(BigDecimal.class, a.getColumnClass(2));

		// A failing query leaves an error message and an empty model, with no rows and no columns.
		run(a, "select * from NO_SUCH_TABLE");
		assertNotNull(a.getErrorMessage());
		assertEquals(0, a.getRowCount());
		assertEquals(0, a.getColumnCount());
	}

	@Test
	public void serialExecutionGivesThePermitBack() throws Exception
	{
		// parallelExecution is static, so the finally block turns it back on.
		dbGlobal.parallelExecution = false;
		try
		{
			dbAdapter a = new dbAdapter(connect());
			run(a, "select NAME from EMP");
			assertEquals(3, a.getRowCount());
			// dbAvailable shows one free permit once the serial query has finished.
			assertEquals(1, dbGlobal.dbAvailable.availablePermits());
		}
		finally
		{
			dbGlobal.parallelExecution = true;
		}
	}

	@Test
	public void instanceShowsItselfAndCloses() throws Exception
	{
		dbInstance i = connect();
		assertTrue(i.isLive());
		i.closeConnection();
		assertFalse(i.isLive());
		// Closing an already closed instance a second time must not throw.
		i.closeConnection();
		assertFalse(new dbInstance().isLive());
		dbInstance o = new dbInstance("n", "srv#sch#conn", null, "scott", "oracle-thin", "p");
		// The URL's # fields, the user and the driver appear rearranged in the display string,
		// while a plain JDBC URL displays as itself.
		assertEquals("conn - scott (oracle)@srv#sch", o.getDisplayString());
		assertEquals(URL, i.getDisplayString());
	}

	@Test
	public void driverStatusTellsWhetherTheClassLoads() throws Exception
	{
		assertFalse(new dbDriver("no.such.Driver").getStatus());
		assertTrue(new dbDriver("org.hsqldb.jdbc.JDBCDriver").getStatus());
	}
}
