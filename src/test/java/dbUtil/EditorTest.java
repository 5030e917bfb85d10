/*
 * Checks the two button-based table cell editors. open clicks the editor's component through the
 * event queue and then waits for a dialog of the given class through Ui.find. The test then works
 * that dialog on the event thread and reads getCellEditorValue.
 */
package dbUtil;

import static org.junit.Assert.*;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class EditorTest
{
	static final Font OLD = new Font("Dialog", Font.PLAIN, 12);

	/** Clicks the cell's button, as the table would, and returns the dialog it opens. */
	static <T> T open(Object pButton, Class<T> pDialog) throws Exception
	{
		// The click is queued rather than awaited, leaving the test thread free to look for the
		// dialog.
		SwingUtilities.invokeLater(() -> ((JButton) pButton).doClick());
		return Ui.find(pDialog);
	}

	static void choose(FontChooser pChooser, String pName)
	{
		pChooser.nameBox.setSelectedItem(pName);
		// Font.BOLD, which is 1, doubles as the style box index here.
		pChooser.styleBox.setSelectedIndex(Font.BOLD);
		pChooser.sizeBox.setSelectedItem(Integer.valueOf(18));
	}

	@Test
	public void fontEditorGivesTheChosenFontAndKeepsItOnCancel() throws Exception
	{
		FontEditor ed = new FontEditor(null);
		FontChooser fc = open(ed.getTableCellEditorComponent(null, OLD, false, 0, 0), FontChooser.class);
		// The first name in the box is used, whatever fonts the system has.
		String name = (String) fc.nameBox.getItemAt(0);
		SwingUtilities.invokeAndWait(() ->
		{
			choose(fc, name);
			fc.okButton.doClick();
		});
		assertEquals(new Font(name, Font.BOLD, 18), ed.getCellEditorValue());

		open(ed.getTableCellEditorComponent(null, OLD, false, 0, 0), FontChooser.class);
		SwingUtilities.invokeAndWait(() ->
		{
			choose(fc, name);
			fc.cancelButton.doClick();
		});
		// After cancel, the value stays at the font the cell started with.
		assertEquals(OLD, ed.getCellEditorValue());
	}

	@Test
	public void textAreaEditorGivesTheEditedText() throws Exception
	{
		TextAreaEditor ed = new TextAreaEditor(null);
		// The cell value handed to the editor is a JTextArea, and its text seeds the dialog.
		JTextArea cell = new JTextArea("old text");
		TextAreaDialog d = open(ed.getTableCellEditorComponent(null, cell, false, 0, 0), TextAreaDialog.class);
		SwingUtilities.invokeAndWait(() ->
		{
			assertEquals("old text", d.getTextArea().getText());
			d.getTextArea().setText("new text");
			d.okButton.doClick();
		});
		assertEquals("new text", ((JTextArea) ed.getCellEditorValue()).getText());
	}
}
