package dbUtil;

import java.awt.Color;
import java.awt.Font;

/**
 * The look of a table's cells: colours and fonts of the alternating rows, the column width and
 * the number and date formats. Rows where row % (color2Frequency+1) == 0 use color2, rowFont and
 * dataColor2; the others color1, backgroundFont and dataColor1.
 */
public class CellSettings
{
	private Color color1;
	private Color color2;
	private Color dataColor1;
	private Color dataColor2;
	private Font backgroundFont;
	Font dataFont;
	/**
	 * Rows between two color2 rows: 0 puts every row in color2, 1 gives rows 0, 2, 4 color2, and 2
	 * gives rows 0, 3, 6.
	 */
	private int color2Frequency;
	private int columnWidth;
	private String numberFormat;
	private String dateFormat;
	private boolean useTableDefaults;

	public CellSettings(Color color1, Color color2, Color dataColor1, Color dataColor2, Font backgroundFont,
	                    Font rowFont, int color2Frequency, int columnWidth, String numberFormat,
	                    String dateFormat, boolean useTableDefaults)
	{
		this.color1           = color1;
		this.color2           = color2;
		this.dataColor1       = dataColor1;
		this.dataColor2       = dataColor2;
		this.backgroundFont   = backgroundFont;
		// The constructor's rowFont is kept here and returned by getRowFont; it styles the color2
		// rows.
		this.dataFont         = rowFont;
		this.color2Frequency  = color2Frequency;
		this.columnWidth      = columnWidth;
		this.numberFormat     = numberFormat;
		this.dateFormat       = dateFormat;
		this.useTableDefaults = useTableDefaults;
	}

	public Color getColor1()
	{
		return color1;
	}

	public Color getColor2()
	{
		return color2;
	}

	public Color getDataColor1()
	{
		return dataColor1;
	}

	public Color getDataColor2()
	{
		return dataColor2;
	}

	public Font getBackgroundFont()
	{
		return backgroundFont;
	}

	public Font getRowFont()
	{
		return dataFont;
	}

	public int getColor2Frequency()
	{
		return color2Frequency;
	}

	public int getColumnWidth()
	{
		return columnWidth;
	}

	public String getNumberFormat()
	{
		return numberFormat;
	}

	public String getDateFormat()
	{
		return dateFormat;
	}

	public boolean useTableDefaults()
	{
		return useTableDefaults;
	}
}
