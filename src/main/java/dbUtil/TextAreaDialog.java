package dbUtil;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Modal dialog to edit a longer text. setTextArea copies the text in; OK calls the OK listener
 * with the command "OK", which reads the edited text from getTextArea; Cancel only closes.
 */
public class TextAreaDialog extends JDialog implements ActionListener
{
	JTextArea textArea   = new JTextArea(10, 40);
	JButton okButton     = new JButton("OK");
	JButton cancelButton = new JButton("Cancel");
	ActionListener okListener;

	public TextAreaDialog(Frame parent, String title, boolean modal)
	{
		super(parent, title, modal);
		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		pack();
	}

	public void setOKlistener(ActionListener pListener)
	{
		okListener = pListener;
	}

	public void setTextArea(JTextArea pText)
	{
		// Only the text is copied, so edits never reach pText. Null gives an empty area.
		textArea.setText(pText == null ? "" : pText.getText());
	}

	/**
	 * Returns the dialog's own area. An OK listener reads the edited text here.
	 */
	public JTextArea getTextArea()
	{
		return textArea;
	}

	public void actionPerformed(ActionEvent e)
	{
		// Hidden first for both buttons, so the OK listener runs with the dialog already closed.
		setVisible(false);
		if (e.getSource() == okButton && okListener != null)
			okListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "OK"));
	}
}
