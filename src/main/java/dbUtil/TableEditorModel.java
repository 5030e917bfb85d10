package dbUtil;

import java.util.Hashtable;

import javax.swing.table.TableCellEditor;

/*********************************************************
 * This is the model for a table that keeps track of which
 * cells on the table need a custom cell editor.  Whenever
 * a cell needs a special editor it is added to the model
 * and whenever that cell needs to be edited this model is
 * queried.  Note that cell editors are kept both by column
 * and by row.
 *
 */	
public class TableEditorModel 
{
	//Hashtable for storing cell editors based on row number
	private Hashtable data = new Hashtable();
	
	//Hashtable for storing cell editors based on column number
	private Hashtable columnData;
	
	/**
	 * Calling this again discards every column editor registered so far.
	 */
	public void initColumnEditors()
	{	
		columnData = new Hashtable();
	
	}
	
	/**
	 * Callers check this before getColumnEditor, which would otherwise dereference null.
	 */
	public boolean isColumnEditorDefined()
	{
		if (columnData == null )
			return false;
		else
			return true;
	}	

	//Add an editor to a row
	public void addEditorForRow(int row, TableCellEditor e) 
	{
		// Integer keys compare by value, so a new Integer for the same row replaces the earlier
		// editor.
		data.put(new Integer(row), e);
	}

	//Remove an editor from the table model
	public void removeEditorForRow(int row) 
	{
		data.remove( new Integer(row));
	}
	
	//Add an editor for a column
	public void addEditorForColumn(int col, TableCellEditor e) 
	{
		// Requires initColumnEditors first, otherwise columnData is null.
		columnData.put(new Integer(col), e);
	}


	//Return the cell editor for the specifed row, or null if one doesn't exist
	public TableCellEditor getEditor(int row) 
	{
		return((TableCellEditor) data.get( new Integer(row)));
	}


	//Return the cell editor for the specifed column, or null if one doesn't exist
	public TableCellEditor getColumnEditor(int col) 
	{
		return((TableCellEditor) columnData.get( new Integer(col)));
	}
}
