/*
 * Lets the user pick a font family, style and size in a dialog whose preview label follows every
 * change to the three boxes. A single actionPerformed serves all five controls: a box change only
 * updates the preview, OK builds the font from the boxes, stores it, hides the dialog and then
 * notifies okListener, and Cancel hides it with fontValue unchanged. setFontValue seeds the boxes
 * and preview, so callers set it before showing the dialog and read getFontValue after OK.
 */
package dbUtil;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal dialog to pick a font name, style and size. OK stores the font and then calls the OK
 * listener with the command "OK"; Cancel only closes.
 */
public class FontChooser extends JDialog implements ActionListener
{
	JComboBox nameBox;
	JComboBox styleBox = new JComboBox(new String[] {"Plain", "Bold", "Italic", "Bold Italic"});
	JComboBox sizeBox  = new JComboBox(new Integer[] {new Integer(8), new Integer(9), new Integer(10), new Integer(11),
	                        new Integer(12), new Integer(14), new Integer(16), new Integer(18), new Integer(20), new Integer(24)});
	JLabel preview     = new JLabel("AaBbYyZz 0123");
	JButton okButton   = new JButton("OK");
	JButton cancelButton = new JButton("Cancel");
	Font fontValue;
	ActionListener okListener;

	public FontChooser(Frame parent, String title, boolean modal)
	{
		super(parent, title, modal);
		nameBox = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
		// Editable so the user can type a size outside the list.
		sizeBox.setEditable(true);

		JPanel choices = new JPanel();
		choices.add(nameBox);
		choices.add(styleBox);
		choices.add(sizeBox);
		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(choices, BorderLayout.NORTH);
		getContentPane().add(preview, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);

		nameBox.addActionListener(this);
		styleBox.addActionListener(this);
		sizeBox.addActionListener(this);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		pack();
	}

	public void setOKlistener(ActionListener pListener)
	{
		okListener = pListener;
	}

	public void setFontValue(Font pFont)
	{
		fontValue = pFont;
		if (pFont == null)
			return;
		nameBox.setSelectedItem(pFont.getFamily());
		styleBox.setSelectedIndex(pFont.getStyle());
		// Because the box is editable, a size not in the list, such as 13, is still selected.
		sizeBox.setSelectedItem(new Integer(pFont.getSize()));
		// Set last, since each setSelected call above fires actionPerformed and puts a font built
		// from the boxes on the preview.
		preview.setFont(pFont);
	}

	public Font getFontValue()
	{
		return fontValue;
	}

	/**
	 * Font.PLAIN, BOLD, ITALIC and BOLD|ITALIC are 0 to 3, the order of the style box.
	 */
	Font getSelectedFont()
	{
		int size = 12;
		try
		{
			// The item is an Integer from the list or a String typed in; typing "abc" fails the
			// parse, so the size stays 12.
			size = Integer.parseInt(sizeBox.getSelectedItem().toString().trim());
		}
		catch (NumberFormatException ex)
		{
			log.put("FontChooser: size not a number " + sizeBox.getSelectedItem());
		}
		return new Font((String) nameBox.getSelectedItem(), styleBox.getSelectedIndex(), size);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == okButton)
		{
			// Stored before the listener runs, so the listener can read it through getFontValue.
			fontValue = getSelectedFont();
			setVisible(false);
			if (okListener != null)
				okListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "OK"));
		}
		else if (e.getSource() == cancelButton)
			setVisible(false);
		else
			preview.setFont(getSelectedFont());
	}
}
