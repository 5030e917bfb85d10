/*
 * Turns a Qlet's result columns into a chart portlet. showEditor fills the column choices from the
 * Qlet's table model and shows the dialog; OK builds a Glet from that Qlet, the chosen category
 * and value columns and the chart type, and adds it to the current dashboard. The Qlet is kept in
 * a field between the two steps, so OK charts the Qlet of the most recent showing.
 */
package SymeRio;

import dbUtil.dbAdapter;
import dbUtil.log;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Qlet popup > Create Chart: a name, the Qlet column for the categories, the column for the values
 * and the chart type. OK puts the new Glet on the current dashboard. Made before the main window
 * exists, so it has no owner.
 */
public class Qlet2GletDialog extends JDialog implements ActionListener
{
	/**
	 * Set by showEditor only when the Qlet has columns; read by actionPerformed on OK.
	 */
	Qlet qlet;
	JTextField nameField   = new JTextField(20);
	JComboBox categoryBox  = new JComboBox();
	JComboBox valueBox     = new JComboBox();
	JComboBox typeBox      = new JComboBox(new String[] {"Bar", "Line", "Pie"});
	JButton okButton       = new JButton("OK");
	JButton cancelButton   = new JButton("Cancel");

	public Qlet2GletDialog()
	{
		setTitle("Create Chart");
		JPanel fields = new JPanel(new GridLayout(4, 2, 4, 4));
		fields.add(new JLabel("Name"));
		fields.add(nameField);
		fields.add(new JLabel("Category column"));
		fields.add(categoryBox);
		fields.add(new JLabel("Value column"));
		fields.add(valueBox);
		fields.add(new JLabel("Chart type"));
		fields.add(typeBox);

		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * Offers the Qlet's columns; the values start at its first number column.
	 */
	public void showEditor(Qlet pQlet)
	{
		dbAdapter model = pQlet.getQueryModel();
		// A Qlet whose query has not run or failed has no columns; the message is shown and the
		// dialog stays hidden.
		if (model.getColumnCount() == 0)
		{
			JOptionPane.showMessageDialog(Global.getSuperParent(), "The Qlet has no rows to chart yet.", "Create Chart", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		qlet = pQlet;
		nameField.setText(pQlet.getQletName() + " Chart");
		categoryBox.removeAllItems();
		valueBox.removeAllItems();
		int numberColumn = -1;
		for (int i = 0; i < model.getColumnCount(); i++)
		{
			categoryBox.addItem(model.getColumnName(i));
			valueBox.addItem(model.getColumnName(i));
			// The first Number column after column 0 is preferred, column 0 being left to the
			// categories; with none, the last column is used. E.g. name (String), region (String),
			// total (BigDecimal) selects total, index 2.
			if (numberColumn < 0 && i > 0 && Number.class.isAssignableFrom(model.getColumnClass(i)))
				numberColumn = i;
		}
		valueBox.setSelectedIndex(numberColumn < 0 ? model.getColumnCount() - 1 : numberColumn);
		typeBox.setSelectedIndex(0);
		// Packed again because the new column names change the combos' preferred width.
		pack();
		setLocationRelativeTo(Global.getSuperParent());
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == okButton)
		{
			// Over the limit the dialog stays open with its choices.
			if (!Global.getSuperParent().checkObjectLimit())
				return;
			Glet glet = new Glet(qlet, (String) categoryBox.getSelectedItem(), (String) valueBox.getSelectedItem(), (String) typeBox.getSelectedItem());
			// A blank name keeps the name the Glet was given at construction.
			if (nameField.getText().trim().length() > 0)
				glet.setName(nameField.getText().trim());
			log.put("Qlet2GletDialog: new chart " + glet.getPortletID() + " of " + qlet);
			Global.getSuperParent().getCurrentDashboard().addPortlet(glet);
		}
		// Cancel, and OK after the chart is added, both hide the dialog.
		setVisible(false);
	}
}
