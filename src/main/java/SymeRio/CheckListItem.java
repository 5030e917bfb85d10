package SymeRio;

/**
 * One row of a QueryFrame's column list: a label and whether it is ticked.
 */
public class CheckListItem
{
	private String label;
	private boolean selected = false;

	/**
	 * The list shows this label, and CheckListRenderer takes its text from here.
	 */
	public CheckListItem(String pLabel)
	{
		label = pLabel;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean pSelected)
	{
		selected = pSelected;
	}

	public String toString()
	{
		return label;
	}
}
