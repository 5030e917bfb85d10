/*
 * Formats numeric table cells with a DecimalFormat pattern, right-aligned unless setAlignment
 * changes it; non-numbers go to the default renderer unchanged.
 */
package dbUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/*********************************************************
 * The Renderer for number columns (Integer, BigDecimal, ect)
 * 
 *
 */	
public class NumberRenderer extends DefaultTableCellRenderer
{
	String formatStr ;
	DecimalFormat formatter;
	int alignment;
	public NumberRenderer( String pFormat )
	{
		setHorizontalAlignment(SwingConstants.RIGHT);
		formatStr = pFormat;
		// An invalid pattern throws IllegalArgumentException out of the constructor.
		formatter = new DecimalFormat( formatStr );
	}
	
	public void setValue(Object value)
	{
		if(  ((value != null)) &&
			(value instanceof Number ||
			 value instanceof BigDecimal ))
		 {
		 	// For example, the pattern #,##0.00 turns 1234.5 into 1,234.50 in an English locale.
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
		alignment = pAlignment;
		setHorizontalAlignment(  alignment );
	}
}
