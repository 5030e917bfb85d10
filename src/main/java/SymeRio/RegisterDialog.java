/*
 * Collects a registration key for the current user. setVisible refreshes the user label and clears
 * the message each time the dialog goes from hidden to shown. register hands the trimmed key to
 * the shared Global.thisData and then decides by its v() result alone. On success it writes the
 * data, removes the register button, calls ExportData.setLimitParameters with false and hides the
 * dialog; otherwise it reports the key as not valid in the label and in a message box.
 */
package SymeRio;

import dbUtil.ExportData;
import dbUtil.log;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Help > Register: takes a registration key for the user shown; the key is checked by InfoData
 * and only a key it accepts leaves the trial mode.
 */
public class RegisterDialog extends JDialog
{
	JLabel userLabel     = new JLabel(" ");
	JTextField keyField  = new JTextField(30);
	JButton registerBT   = new JButton("Register");
	JButton cancelBT     = new JButton("Cancel");
	JLabel messageLabel  = new JLabel(" ");

	public RegisterDialog(Frame pParent)
	{
		super(pParent, "Register", false);

		JPanel labels = new JPanel(new GridLayout(3, 1, 4, 4));
		labels.add(new JLabel("User "));
		labels.add(new JLabel("Registration key "));
		labels.add(new JLabel(""));
		JPanel fields = new JPanel(new GridLayout(3, 1, 4, 4));
		fields.add(userLabel);
		fields.add(keyField);
		fields.add(messageLabel);
		JPanel form = new JPanel(new BorderLayout());
		form.add(labels, BorderLayout.WEST);
		form.add(fields, BorderLayout.CENTER);
		form.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(registerBT);
		buttons.add(cancelBT);

		registerBT.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				register();
			}
		});
		cancelBT.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
			}
		});

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(form, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	public void setVisible(boolean pShow)
	{
		// Acts only on the hidden-to-shown change, so re-showing an open dialog keeps its position
		// and message.
		if (pShow && !isVisible())
		{
			setLocationRelativeTo(getOwner());
			userLabel.setText(Global.thisData.getUser());
			messageLabel.setText(" ");
		}
		super.setVisible(pShow);
	}

	/**
	 * Hands the key to InfoData; registered only when it then reports v() != 0.
	 */
	void register()
	{
		String key = keyField.getText().trim();
		try
		{
			// A RuntimeException from setRegKey is only logged. The check below still runs either
			// way, so the outcome rests on v() alone.
			Global.thisData.setRegKey(key);
		}
		catch (RuntimeException ex)
		{
			log.put("RegisterDialog: key rejected " + ex);
		}

		if (Global.thisData.v() != 0)
		{
			log.put("RegisterDialog: registered " + Global.thisData.userm());
			// The data is written before the button, export limits and label are changed.
			Global.writeThisData();
			Global.superParent.removeRegisterButton(true);
			ExportData.setLimitParameters(false, Global.trialLimit, Global.trialMsg);
			messageLabel.setText("Registered: " + Global.thisData.userm());
			setVisible(false);
		}
		else
		{
			log.put("RegisterDialog: the key is not valid");
			messageLabel.setText("The key is not valid");
			JOptionPane.showMessageDialog(this, "The key is not valid", "Register", JOptionPane.ERROR_MESSAGE);
		}
	}
}
