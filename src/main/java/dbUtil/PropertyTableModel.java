/*
 * Shows a two-column table of property names and values held in parallel Vectors shared with the
 * caller, reordered by a sequence array and filtered by a per-property state string. Each display
 * row maps through propSeq to a storage index, which picks the name, value and state; the states
 * HIDE and NO_EDIT govern display and editing. Edits write straight into the caller's values
 * Vector, which getAllValues returns.
 */
package dbUtil;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/******************************************************************************
 * Generic TableModel for a property table with specified column names
 * Column 0 holds the property names, column 1 the property values
 *****************************************************************************/
public class PropertyTableModel extends AbstractTableModel 
{
	private Vector propNames;
	private Vector propValues;
	private String[] columnNames;
	private Vector propStates;
	private int propSize;	
	private int [] propSeq;
	
	public PropertyTableModel(String [] pColumnNames, Vector pNames, Vector pValues, Vector pStates,int[] pSeq,int pSize ) 
	{
	    propNames = pNames;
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
	
	public Object getValueAt(int row, int col) 
	{
		if (propSize < row )
			return null;
		
		// For example, with propSeq {2, 0, 1}, display row 0 shows the property stored at index 2.
		int pIndex = propSeq[row];
		
		// A hidden property shows a single space in both columns instead of its name or value.
		if( ((String) propStates.get( pIndex )).equals("HIDE" ))
			return " ";
		else
		{
			if (col == 0) 
				return propNames.get(pIndex);
			else if (col == 1)
				return propValues.get(pIndex);
			else
				return null;
		}		
	}

	public void setValueAt(Object pObject, int row, int col) 
	{
		int pIndex = propSeq[row];
		 
		// The column is ignored because only column 1 can be edited.
		propValues.set(pIndex,pObject);
	}	
	
	public boolean isCellEditable(int row, int col) 
	{
		
		int pIndex = propSeq[row];
		
		if (( ((String) propStates.get( pIndex )).equals("NO_EDIT" )) ||
			( ((String) propStates.get( pIndex )).equals("HIDE" )) )
			return false;
		
		else
		{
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
		return 2;
	}	
}
