package dbUtil;

import java.sql.SQLException;

import javax.swing.SwingUtilities;

/**
 * The thread that runs a dbAdapter's query and fills it. When dbGlobal.parallelExecution is false
 * it holds dbGlobal.dbAvailable while it works, so only one query runs at a time. It posts
 * dbAdapter$2$1 once the rows are in and dbAdapter$2$2 when the query failed (the table is then
 * emptied); dbAdapter$2$3 ends every run, after running is cleared.
 */
public class dbAdapter$2 extends Thread
{
	final dbAdapter adapter;

	public dbAdapter$2(dbAdapter pAdapter)
	{
		adapter = pAdapter;
	}

	public void run()
	{
		boolean held = false;
		try
		{
			if (!dbGlobal.parallelExecution)
			{
				dbGlobal.dbAvailable.acquire();
				held = true;
			}
			adapter.fetch();
			SwingUtilities.invokeLater(new dbAdapter$2$1(this));
		}
		catch (SQLException ex)
		{
			log.put("dbAdapter : " + ex.getMessage());
			adapter.errorMessage  = ex.getMessage();
			adapter.columnNames   = new String[0];
			adapter.columnClasses = new Class[0];
			adapter.rows          = new java.util.Vector();
			SwingUtilities.invokeLater(new dbAdapter$2$2(this));
		}
		catch (InterruptedException ex)
		{
			adapter.errorMessage = "interrupted";
		}
		finally
		{
			if (held)
				dbGlobal.dbAvailable.release();
			adapter.running = false;
			SwingUtilities.invokeLater(new dbAdapter$2$3(this));
		}
	}
}
