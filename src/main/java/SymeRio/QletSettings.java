package SymeRio;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The properties every Qlet (and a dashboard's settings) carries: their names (qpNames), their
 * default values (qpValues), how the property tables show them (dpDisplay: EDIT, NO_EDIT or HIDE)
 * and whether the dashboard settings apply them to all Qlets (dpCheckbox; index 0, the name, is
 * never applied). There is no colour editor, so the colour rows are shown, not edited.
 */
public class QletSettings
{
	/**
	 * The four vectors run in step: index i of each describes the same property, so entries go in
	 * only through add, which appends to all four.
	 */
	public static Vector qpNames    = new Vector();
	public static Vector qpValues   = new Vector();
	public static Vector dpDisplay  = new Vector();
	public static Vector dpCheckbox = new Vector();

	public static Font defaultFont  = new Font("Arial", Font.PLAIN, 12);
	public static Font headerFont   = new Font("Arial", Font.BOLD, 12);

	/**
	 * The order here is the index order the property tables and dpCheckbox use; Name must stay
	 * first, as index 0 is the one the dashboard settings never apply.
	 */
	static
	{
		add("Name",                     "New Qlet",                  "EDIT");
		add("description",              "qlet_table",                "EDIT");
		add("dbID",                     "XXDBNAME",                  "NO_EDIT");
		add("RowHeight",                String.valueOf(Global.defaultRowHeight), "EDIT");
		add("DefaultNumberFormat",      "#,##0.00",                  "EDIT");
		add("DefaultDateFormat",        "dd-MMM-yyyy",               "EDIT");
		add("RowFrequency",             "1",                         "EDIT");
		add("HeaderFont",               headerFont,                  "EDIT");
		add("DataFont",                 defaultFont,                 "EDIT");
		add("RowFont",                  defaultFont,                 "EDIT");
		add("IncludeInReporting",       "true",                      "EDIT");
		add("HeaderBackgroundColor",    new Color(60, 90, 150),      "NO_EDIT");
		add("HeaderFontColor",          Color.white,                 "NO_EDIT");
		add("BackgroundColor",          Color.white,                 "NO_EDIT");
		add("RowColor",                 new Color(230, 236, 250),    "NO_EDIT");
		add("DataFontColor",            Color.black,                 "NO_EDIT");
		add("RowFontColor",             Color.black,                 "NO_EDIT");
		add("GridColor",                Color.lightGray,             "NO_EDIT");
		add("DashboardBackgroundColor", new Color(220, 225, 235),    "NO_EDIT");
		add("DashboardForegroundColor", new Color(30, 50, 100),      "NO_EDIT");
	}

	/**
	 * Every property starts unticked; the flags are the strings "true" and "false", not Booleans.
	 */
	private static void add(String pName, Object pValue, String pDisplay)
	{
		qpNames.add(pName);
		qpValues.add(pValue);
		dpDisplay.add(pDisplay);
		dpCheckbox.add("false");
	}

	/**
	 * A new property map holding the defaults.
	 */
	public static Hashtable getDefaultProperties()
	{
		// A new table on each call, but the Font and Color values in it are the same shared
		// instances as in qpValues.
		Hashtable h = new Hashtable();
		for (int i = 0; i < qpNames.size(); i++)
			h.put(qpNames.get(i), qpValues.get(i));
		return h;
	}
}
