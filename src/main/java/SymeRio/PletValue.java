package SymeRio;

import java.io.Serializable;

/**
 * One entry of a Plet's pick list: the value shown and up to five ids (ID1..ID5) that a query
 * may take instead. An id that was not given is the value shown.
 */
public class PletValue implements Serializable
{
	static final long serialVersionUID = 1L;

	private String display;
	private String[] ids = new String[5];

	public PletValue(String pDisplay)
	{
		this(pDisplay, null);
	}

	public PletValue(String pDisplay, String[] pIDs)
	{
		display = pDisplay;
		// Missing, short or null ids fall back to the display: new PletValue("A", new String[]
		// {"1"}) has ID1 "1" and ID2..ID5 "A".
		for (int i = 0; i < ids.length; i++)
			ids[i] = (pIDs != null && i < pIDs.length && pIDs[i] != null) ? pIDs[i] : pDisplay;
	}

	/**
	 * The value of a column: "Display" or "ID1".."ID5"; null for any other name.
	 */
	public String getValue(String pColumn)
	{
		if (pColumn == null)
			return null;
		// Column names match without regard to case, so "display" and "id2" work too.
		if (pColumn.equalsIgnoreCase("Display"))
			return display;
		for (int i = 0; i < ids.length; i++)
			if (pColumn.equalsIgnoreCase("ID" + (i + 1)))
				return ids[i];
		return null;
	}

	public String toString()
	{
		return display;
	}
}
