package SymeRio;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.util.Vector;

/**
 * The look of one Qlet column: colours and fonts of its alternating rows, the row colour interval,
 * its width, its number and date formats, and whether the Qlet's own look is used instead. The
 * values travel as a Vector in the order of propNames, the rows of the column property table.
 */
public class ColumnPropertyValues implements Serializable
{
	/**
	 * The order is the contract. The Vector constructor and getValues use these indexes,
	 * ColumnPropertyEditor addresses rows 4, 5, 8, 9 and 10 by number, and its first four rows
	 * must stay the colours.
	 */
	public static String[] propNames = {"BackgroundColor", "RowColor", "DefaultFontColor", "RowFontColor",
	        "DefaultFont", "RowFont", "RowColorInterval", "ColumnWidth", "NumberFormat", "DateFormat", "UseQletDefaults"};

	private Color backgroundColor;
	private Color rowColor;
	private Color defaultFontColor;
	private Color rowFontColor;
	private Font defaultFont;
	private Font rowFont;
	private int rowColorInterval;
	private int columnWidth;
	private String numberFormat;
	private String dateFormat;
	private boolean useQletDefaults;

	/**
	 * A column that starts as the Qlet looks, with its own values in use.
	 */
	public ColumnPropertyValues(Qlet pQlet)
	{
		backgroundColor  = pQlet.getBackgroundColor();
		rowColor         = pQlet.getRowColor();
		defaultFontColor = pQlet.getDataFontColor();
		rowFontColor     = pQlet.getRowFontColor();
		defaultFont      = pQlet.getDataFont();
		rowFont          = pQlet.getRowFont();
		rowColorInterval = pQlet.getRowFreq();
		// Width starts at 75, the same value the Vector constructor falls back on when the width
		// is no number.
		columnWidth      = 75;
		numberFormat     = pQlet.getPropertyValue("DefaultNumberFormat").toString();
		dateFormat       = pQlet.getPropertyValue("DefaultDateFormat").toString();
		useQletDefaults  = false;
	}

	/**
	 * The values of the property table, in propNames order; numbers and the flag may be Strings.
	 */
	public ColumnPropertyValues(Vector pValues)
	{
		// Indexes 0 to 3 must hold Colors and 4 to 5 Fonts, or these casts throw
		// ClassCastException.
		backgroundColor  = (Color) pValues.get(0);
		rowColor         = (Color) pValues.get(1);
		defaultFontColor = (Color) pValues.get(2);
		rowFontColor     = (Color) pValues.get(3);
		defaultFont      = (Font) pValues.get(4);
		rowFont          = (Font) pValues.get(5);
		rowColorInterval = toInt(pValues.get(6), 1);
		columnWidth      = toInt(pValues.get(7), 75);
		numberFormat     = pValues.get(8).toString().trim();
		dateFormat       = pValues.get(9).toString().trim();
		// Only the exact text true, untrimmed, reads as true. Anything else, such as True, reads
		// as false.
		useQletDefaults  = pValues.get(10).toString().equals("true");
	}

	/**
	 * Text that is no integer, such as blank or "12px", gives pDefault; " 40 " gives 40. A null
	 * value throws NullPointerException.
	 */
	private static int toInt(Object pValue, int pDefault)
	{
		try
		{
			return Integer.parseInt(pValue.toString().trim());
		}
		catch (NumberFormatException e)
		{
			return pDefault;
		}
	}

	/**
	 * A new Vector of the values in propNames order, for the property table.
	 */
	public Vector getValues()
	{
		Vector v = new Vector();
		v.add(backgroundColor);
		v.add(rowColor);
		v.add(defaultFontColor);
		v.add(rowFontColor);
		v.add(defaultFont);
		v.add(rowFont);
		v.add(String.valueOf(rowColorInterval));
		v.add(String.valueOf(columnWidth));
		v.add(numberFormat);
		v.add(dateFormat);
		v.add(String.valueOf(useQletDefaults));
		return v;
	}

	public Color getBackgroundColor()  { return backgroundColor; }
	public Color getRowColor()         { return rowColor; }
	public Color getDefaultFontColor() { return defaultFontColor; }
	public Color getRowFontColor()     { return rowFontColor; }
	public Font getDefaultFont()       { return defaultFont; }
	public Font getRowFont()           { return rowFont; }
	public int getRowColorInterval()   { return rowColorInterval; }
	public int getColumnWidth()        { return columnWidth; }
	public String getNumberFormat()    { return numberFormat; }
	public String getDateFormat()      { return dateFormat; }
	public boolean getUseQletDefaults() { return useQletDefaults; }
}
