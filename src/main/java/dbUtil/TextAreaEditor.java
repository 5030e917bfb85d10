/*
 * Edits a table cell whose value is a JTextArea through a button that opens a TextAreaDialog.
 * getTableCellEditorComponent keeps the cell's JTextArea and returns the button; pressing it hands
 * that area to the dialog, shows it and stops editing. The dialog's OK action, sent here with a
 * command other than edit, copies the dialog text into the kept JTextArea.
 */
package dbUtil;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellEditor;

public class TextAreaEditor extends AbstractCellEditor 
										   implements ActionListener,
										   			  TableCellEditor 
{
    JTextArea currentText;
    JButton button = new JButton();
    TextAreaDialog textDialog;
    
    protected static final String EDIT = "edit";

    public TextAreaEditor(Frame parent) 
    {
        button.setActionCommand(EDIT);
        button.addActionListener(this);
        button.setBorderPainted(false);
        textDialog = new TextAreaDialog(parent,"Text Editor",true); 
        textDialog.setOKlistener(this);
    }

    public void actionPerformed(ActionEvent e) 
    {
        if ( EDIT.equals(e.getActionCommand()) ) 
        {
			textDialog.setTextArea(currentText);
            textDialog.setVisible(true);
            fireEditingStopped();
        }
        else
        {
			// The text is written into the cell's own JTextArea object, so getCellEditorValue
			// hands back that same object with the new text.
			currentText.setText(textDialog.getTextArea().getText());
		}
    }
  
    public Object getCellEditorValue() 
    {
        return  currentText;
    }
    /* implements javax.swing.table.TableCellEditor */
    public Component getTableCellEditorComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int row,
                                                 int column) 
    {
        currentText = (JTextArea)value ;
        return button;
    }
}
