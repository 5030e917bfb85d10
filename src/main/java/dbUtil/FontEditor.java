/*
 * Edits a Font table cell through a button that opens a FontChooser dialog. The table calls
 * getTableCellEditorComponent, which stores the cell's font and returns the button; clicking the
 * button sends the edit command, which loads that font into the chooser, shows it and then stops
 * editing so the table reads currentFont through getCellEditorValue. The chooser's OK listener is
 * this same object, and any action command other than edit copies the chooser's font into
 * currentFont.
 */
package dbUtil;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

////////////////////////////////////////////////////////////////////////////////
/******************************************************************************
 * This is a custom FontEditor based on AbstractCellEditor.
 * @see FontChooser
 *****************************************************************************/
public class FontEditor extends AbstractCellEditor 
										   implements ActionListener,
										   			  TableCellEditor 
{
    Font currentFont;
    JButton button = new JButton();
    FontChooser fontChooser;
    
    protected static final String EDIT = "edit";

    public FontEditor(Frame parent) 
    {
        button.setActionCommand(EDIT);
        button.addActionListener(this);
        button.setBorderPainted(false);
        fontChooser = new FontChooser(parent,"Font Chooser",true); 
        fontChooser.setOKlistener(this);
    }

    /**
     * Both the button click and the chooser's OK action arrive here, told apart only by the action
     * command.
     */
    public void actionPerformed(ActionEvent e) 
    {
        if ( EDIT.equals(e.getActionCommand()) ) 
        {
            fontChooser.setFontValue(currentFont);
			fontChooser.setVisible(true);
            fireEditingStopped();
        }
        else
        {
			currentFont = fontChooser.getFontValue();
		    log.put("FontEditor: actionperformed OK button:"+currentFont );
		}
    }
  
    public Object getCellEditorValue() 
    {
        
	    log.put("FontEditor: getCellEditorValue:"  + currentFont );
		return  currentFont;
    }
    /* implements javax.swing.table.TableCellEditor */
    public Component getTableCellEditorComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int row,
                                                 int column) 
    {
        // A value that is not a Font throws ClassCastException; null is kept as is.
        currentFont = (Font )value ;
		log.put("FontEditor: getTableCellEditorComponent font value: "  + currentFont );
        return button;
    }
}
