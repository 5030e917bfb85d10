/*
 * Paints each list entry with one shared opaque label showing the value's toString text, striping
 * rows with separate background and text colours for even and odd indexes and marking selection
 * with red text.
 */
package dbUtil;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/*********************************************************
 * The list Cell Renderer
 *
 */	
public class JlistRenderer extends JLabel
			 implements ListCellRenderer
{
    private Color oddRowColor  ;
    private Color evenRowColor ;
    private Color oddRowFontColor  ;
    private Color evenRowFontColor ;
		
	/**
	 * Leaves all four colours null.
	 */
	public JlistRenderer()
	{
			setOpaque( true );
	}
	public JlistRenderer(Color pOddRowColor,Color pOddRowFontColor,Color pEvenRowColor,Color pEvenRowFontColor)
	{
			setOpaque( true );
			oddRowColor = pOddRowColor;
			oddRowFontColor = pOddRowFontColor;
			evenRowColor = pEvenRowColor;
			evenRowFontColor = pEvenRowFontColor;
	}
	
	public Component getListCellRendererComponent(
	                                   JList list,
	                                   Object value,
	                                   int index,
	                                   boolean isSelected,
	                                   boolean cellHasFocus )
	{
	   // A null list value throws NullPointerException here.
	   setText( value.toString() );
	   // Selected entries return before the stripe colours are applied, so only the text colour
	   // changes.
	   if ( isSelected )
	   {
	      setForeground( Color.RED );
	      return this;
	   }
	   // Index 0 counts as even, so the first entry takes the even colours.
	   if ( index % 2 == 0 )
	   {
	      setBackground( evenRowColor );
		  setForeground( evenRowFontColor );
	   }
	   else
	   {
	      setBackground( oddRowColor );
	      setForeground( oddRowFontColor );
	   }
	   return this;
	}
}
