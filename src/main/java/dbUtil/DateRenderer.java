/*
 * Formats date values in table cells with a SimpleDateFormat pattern given at construction,
 * right-aligned by default; other values pass through to the default renderer unchanged.
 */
package dbUtil;

import java.text.SimpleDateFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class DateRenderer extends DefaultTableCellRenderer
{
	String formatStr ;
	SimpleDateFormat formatter;

	public DateRenderer( String pFormat )
	{
		try
		{
			setHorizontalAlignment(SwingConstants.RIGHT);
			formatStr = pFormat;
			formatter = new SimpleDateFormat( formatStr );
		}
		catch (IllegalArgumentException ex)
		{
			ex.printStackTrace();
			// An invalid pattern makes the SimpleDateFormat constructor throw, so a fixed
			// day-month-year pattern is used instead.
			formatter = new SimpleDateFormat( "dd-MMM-yy" );
		}
	}
	
	public void setValue(Object value)
	{
		// Both java.sql types extend java.util.Date, so each check leads to the same formatter.
		if(  ((value != null)) &&
			(value instanceof java.sql.Date||
			 value instanceof java.util.Date||
			 value instanceof java.sql.Timestamp) )
		 {
		 	value =formatter.format(value);
		 }
		super.setValue(value);
	}
	public String toString()
	{
		return formatStr;
	}
	public void setAlignment( int pAlignment )
	{
		setHorizontalAlignment(  pAlignment );
	}
	
	public  String date2Str(java.sql.Date pDate)
	{
		 return formatter.format(pDate);
	}
}
