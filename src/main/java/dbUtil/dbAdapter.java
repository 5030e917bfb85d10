package dbUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Table model over the result of a JDBC query. executeQuery runs the query on its own thread
 * (QueryThread), which fills the model and tells the listeners on the event thread.
 */
public class dbAdapter extends AbstractTableModel
{
	private dbInstance connection;
	private String query;
	String[] columnNames   = new String[0];
	Class[]  columnClasses = new Class[0];
	Vector   rows          = new Vector();
	boolean  running;
	String   errorMessage;

	public dbAdapter(dbInstance pConnection)
	{
		connection = pConnection;
	}

	public void setConnection(dbInstance pConnection)
	{
		connection = pConnection;
	}

	public dbInstance getConnection()
	{
		return connection;
	}

	public String getQuery()
	{
		return query;
	}

	/**
	 * Starts the query on a new thread and returns at once; the listeners are told when the
	 * columns and the rows are in, or when the query failed.
	 */
	public void executeQuery(String pQuery)
	{
		query = pQuery;
		// Set before the thread starts, so isRunning is true as soon as this returns. The last
		// run's error is cleared.
		running = true;
		errorMessage = null;
		log.put("dbAdapter : executing " + pQuery);
		new QueryThread(this).start();
	}

	/**
	 * Runs the query and reads every row; the new columns and rows replace the old ones only once
	 * all are read.
	 */
	void fetch() throws SQLException
	{
		Connection conn = connection.getSession();
		if (conn == null || conn.isClosed())
			throw new SQLException("There is no database connection to execute the query.");

		Statement stmt = conn.createStatement();
		try
		{
			ResultSet rs = stmt.executeQuery(query);
			ResultSetMetaData md = rs.getMetaData();
			int colCnt = md.getColumnCount();
			String[] names = new String[colCnt];
			Class[] classes = new Class[colCnt];
			for (int i = 0; i < colCnt; i++)
			{
				// JDBC columns count from 1, so names[i] is column i+1. The label is used, so an
				// alias ("AS x") becomes the header.
				names[i] = md.getColumnLabel(i + 1);
				try
				{
					classes[i] = Class.forName(md.getColumnClassName(i + 1));
				}
				catch (ClassNotFoundException ex)
				{
					// An unknown class name falls back to Object, so no column class is ever null.
					classes[i] = Object.class;
				}
			}
			Vector newRows = new Vector();
			while (rs.next())
			{
				Vector row = new Vector(colCnt);
				for (int i = 1; i <= colCnt; i++)
					row.add(rs.getObject(i));
				newRows.add(row);
			}
			rs.close();
			// Replaced only after every row is read. A failure while reading leaves these alone
			// here; QueryThread then empties them.
			columnNames   = names;
			columnClasses = classes;
			rows          = newRows;
		}
		finally
		{
			// Closing the statement also closes its result set, also when reading failed.
			stmt.close();
		}
	}

	public boolean isRunning()
	{
		return running;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public String[] getAllColumnNames()
	{
		// A copy, so callers cannot change the model's names.
		return columnNames.clone();
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public int getRowCount()
	{
		return rows.size();
	}

	public String getColumnName(int pCol)
	{
		return columnNames[pCol];
	}

	public Class getColumnClass(int pCol)
	{
		// Guards a read that falls between the swaps of columnNames and columnClasses by the query
		// thread.
		if (pCol < columnClasses.length)
			return columnClasses[pCol];
		return Object.class;
	}

	/**
	 * A cell outside the current rows gives null, since a repaint may still ask for rows of the
	 * result before.
	 */
	public Object getValueAt(int pRow, int pCol)
	{
		// Read once, because the query thread may replace rows between the size check and the get.
		Vector r = rows;
		if (pRow >= r.size())
			return null;
		Vector row = (Vector) r.get(pRow);
		if (pCol >= row.size())
			return null;
		return row.get(pCol);
	}

	/**
	 * The thread that runs a dbAdapter's query and fills it. When dbGlobal.parallelExecution is false
	 * it holds dbGlobal.dbAvailable while it works, so only one query runs at a time. It posts a
	 * TableChangeNotifier once the rows are in and one when the query failed (the table is then
	 * emptied); a third ends every run, after running is cleared.
	 */
	static class QueryThread extends Thread
	{
		final dbAdapter adapter;

		public QueryThread(dbAdapter pAdapter)
		{
			adapter = pAdapter;
		}

		public void run()
		{
			// True only once a permit was taken, so finally never releases one that an interrupted
			// acquire did not get.
			boolean held = false;
			try
			{
				if (!dbGlobal.parallelExecution)
				{
					dbGlobal.dbAvailable.acquire();
					held = true;
				}
				adapter.fetch();
				// On success the listeners are told twice: here, and again in finally.
				SwingUtilities.invokeLater(new TableChangeNotifier(this));
			}
			catch (SQLException ex)
			{
				log.put("dbAdapter : " + ex.getMessage());
				adapter.errorMessage  = ex.getMessage();
				// Emptied so the table does not show an old result next to the error message.
				adapter.columnNames   = new String[0];
				adapter.columnClasses = new Class[0];
				adapter.rows          = new java.util.Vector();
				SwingUtilities.invokeLater(new TableChangeNotifier(this));
			}
			catch (InterruptedException ex)
			{
				// An interrupt leaves the rows as before; only the notifier in finally follows.
				adapter.errorMessage = "interrupted";
			}
			finally
			{
				if (held)
					dbGlobal.dbAvailable.release();
				// Cleared before the last notifier is posted, so its listeners see isRunning()
				// false.
				adapter.running = false;
				SwingUtilities.invokeLater(new TableChangeNotifier(this));
			}
		}
	}

	/**
	 * Runnable that tells the adapter's listeners its whole table changed, so it can be posted to
	 * another thread such as the event thread.
	 */
	static final class TableChangeNotifier implements Runnable
	{
		final QueryThread owner;

		public void run()
		{
			// JTable takes a null event as a change of the whole structure and rebuilds its
			// columns from the model.
			owner.adapter.fireTableChanged(null);
		}

		// Inner class constructor

		public TableChangeNotifier(QueryThread pOwner)
		{
			super();
			owner = pOwner;
		}
	}
}
