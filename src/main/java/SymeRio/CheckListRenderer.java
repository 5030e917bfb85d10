/*
 * Renders each CheckListItem of a JList with one shared check box, which takes the item's label
 * and tick plus the list's enabled state, font and selection colours before it is returned.
 */
package SymeRio;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Shows a CheckListItem as a check box with its label and ticked state.
 */
public class CheckListRenderer extends JCheckBox implements ListCellRenderer
{
	public Component getListCellRendererComponent(JList pList, Object pValue, int pIndex, boolean pIsSelected, boolean pHasFocus)
	{
		// Every list value must be a CheckListItem; any other object fails this cast.
		CheckListItem item = (CheckListItem) pValue;
		setText(item.toString());
		setSelected(item.isSelected());
		setEnabled(pList.isEnabled());
		setFont(pList.getFont());
		setBackground(pIsSelected ? pList.getSelectionBackground() : pList.getBackground());
		setForeground(pIsSelected ? pList.getSelectionForeground() : pList.getForeground());
		return this;
	}
}
