package dbUtil;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/******************************************************************************
 * Generic TableModel for a table of values of type Object, with specified column names
 * For the property values, a group of Object's belonging to a column will
 * be represented by a Vector
 * Vector's present in a Vector
 * The Vector's must be of the same size, to ensure consistent row / col display
 *****************************************************************************/
public class GeneralTableModel extends AbstractTableModel 
{
	private Vector propValues;
	private String[] columnNames;
	private Vector propStates;
	private int propSize;	
	private int [] propSeq;
	
	public GeneralTableModel(String [] pColumnNames, Vector pValues, Vector pStates,int[] pSeq,int pSize ) 
	{
	    propValues = pValues;
		propSize = pSize;
		propStates = pStates;
		columnNames = pColumnNames;
		propSeq = pSeq;
	}
	
	public void setPropertyStates(Vector pStates )
	{
		propStates = pStates;
		fireTableDataChanged();
	}
	
	public void setValues(Vector pValues)
	{
		propValues = pValues;
		fireTableDataChanged();
	}
	
	public String getColumnName(int column) 
	{
      if( columnNames[column] != null)
		return columnNames[column];
	  else
	  	return "";
	  
	}	

    public Vector getAllValues()
    {
    	return propValues;
    }
	
	/**
	 * Rows are translated through propSeq before lookup. A HIDE state blanks every column of that
	 * row.
	 */
	public Object getValueAt(int row, int col) 
	{
		if (propSize < row )
			return null;
		
		int pIndex = propSeq[row];
		
		if( ((String) propStates.get( pIndex )).equals("HIDE" ))
			return " ";
		else
		{
			// The outer Vector is selected by column and the inner one by property index. All
			// inner Vectors need at least as many entries as the largest index in propSeq.
			return ((Vector)propValues.get(col)).get(pIndex);
		}		
	}

	public void setValueAt(Object pObject, int row, int col) 
	{
		// Writes through to the shared Vector passed in by the caller, not to a copy.
		int pIndex = propSeq[row];
		 
		((Vector)propValues.get(col)).set(pIndex,pObject);
	}	
	
	public boolean isCellEditable(int row, int col) 
	{
		
		int pIndex = propSeq[row];
		
		// NO_EDIT and HIDE both lock the whole row. Any other state leaves it editable.
		if (( ((String) propStates.get( pIndex )).equals("NO_EDIT" )) ||
			( ((String) propStates.get( pIndex )).equals("HIDE" )) )
			return false;
		
		else
		{
			// Column 0 is always read-only, even on editable rows.
			if (col == 0) 
				return false;
			else
				return true;
		}
	}	
	
	public int getRowCount() 
	{
		return propSize;
	}
	
	public int getColumnCount() 
	{
		return columnNames.length;
	}	
}
