/*
 * Collects a new Plet's definition in a non-modal dialog and, on OK, builds the Plet, loads its
 * values and adds it to the current dashboard. The constructor lays out the fields and sends the
 * type combo and both buttons to actionPerformed, which dispatches on the event source. showNew
 * resets every field and refills the connection list from the connect dialog before showing.
 * typeChanged keeps the enabled fields and the prompt above the text area in step with the chosen
 * data type. okAction checks the object limit and then the inputs in turn, and leaves the dialog
 * open on any failure so the entry can be corrected.
 */
package SymeRio;

import dbUtil.dbInstance;
import dbUtil.log;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Insert > New Plet: name, data type, connection, the query (PLET), the fixed values (STATIC) or
 * the first value (DATE, FIELD) and whether the pick list has an "ALL Values" entry. OK adds the
 * Plet to the current dashboard; in view mode OK is off.
 */
public class PletDialog extends JDialog implements ActionListener
{
	/**
	 * These strings are compared as literals in typeChanged and okAction, so they must match
	 * exactly; index 0 is what showNew restores, so a new Plet starts as PLET.
	 */
	static String[] dataTypes = {"PLET", "STATIC", "DATE", "FIELD"};
	/**
	 * The chosen string is stored as-is under the EnableAllValue property; index 0, NONE, is the
	 * one showNew restores.
	 */
	static String[] allValueTypes = {"NONE", "INCLUDE_ALL_AS_CHAR", "INCLUDE_ALL_AS_NUM"};

	JTextField nameField      = new JTextField(20);
	JComboBox typeCombo       = new JComboBox(dataTypes);
	/**
	 * Left empty here and filled in showNew, because the open connections can differ between
	 * showings.
	 */
	JComboBox connectionCombo = new JComboBox();
	JComboBox allValueCombo   = new JComboBox(allValueTypes);
	JTextArea queryArea       = new JTextArea(6, 40);
	JLabel queryLabel         = new JLabel(" ");
	JButton okButton          = new JButton("OK");
	JButton cancelButton      = new JButton("Cancel");

	public PletDialog(Frame pParent)
	{
		// Non-modal, so setVisible in showNew returns at once; OK and Cancel end a showing by
		// hiding the dialog.
		super(pParent, "New Plet", false);

		JPanel form = new JPanel(new GridLayout(4, 2, 4, 4));
		form.add(new JLabel("Name"));
		form.add(nameField);
		form.add(new JLabel("Data Type"));
		form.add(typeCombo);
		form.add(new JLabel("Connection"));
		form.add(connectionCombo);
		form.add(new JLabel("EnableAllValue"));
		form.add(allValueCombo);

		JPanel queryPanel = new JPanel(new BorderLayout());
		queryPanel.add(queryLabel, BorderLayout.NORTH);
		queryPanel.add(new JScrollPane(queryArea), BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);

		getContentPane().setLayout(new BorderLayout(4, 4));
		getContentPane().add(form, BorderLayout.NORTH);
		getContentPane().add(queryPanel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);

		typeCombo.addActionListener(this);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		// Run once before pack so the enabled fields and the prompt match the initial PLET
		// selection when the layout is measured.
		typeChanged();
		pack();
	}

	/**
	 * Opens the dialog empty, with the connections opened so far (the last one chosen).
	 */
	public void showNew()
	{
		nameField.setText("");
		queryArea.setText("");
		typeCombo.setSelectedIndex(0);
		allValueCombo.setSelectedIndex(0);

		// Rebuilt on every showing from the connect dialog's current list, so the combo never
		// keeps entries from an earlier call.
		connectionCombo.removeAllItems();
		connectionWizard cw = Global.getSuperParent().getConnectDialog();
		Vector list = cw.getConnectionList();
		// A null list leaves the combo empty, which okAction then refuses for a PLET.
		for (int i = 0; list != null && i < list.size(); i++)
			connectionCombo.addItem(list.get(i));
		// The last connection is selected only when it is still in the list; otherwise the combo
		// keeps the item it selected on the first addItem, or none if empty.
		if (cw.getLastConnection() != null && list != null && list.contains(cw.getLastConnection()))
			connectionCombo.setSelectedItem(cw.getLastConnection());

		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	public void setViewMode(boolean pFlag)
	{
		// Only OK is disabled, so in view mode the dialog can still be opened and filled but adds
		// nothing.
		okButton.setEnabled(!pFlag);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == typeCombo)
			typeChanged();
		else if (e.getSource() == okButton)
			okAction();
		else if (e.getSource() == cancelButton)
			setVisible(false);
	}

	private void typeChanged()
	{
		String type = (String) typeCombo.getSelectedItem();
		// True for the types whose values come as a list, a query's rows or comma-separated
		// values; only these can offer an All Values entry.
		boolean list = type.equals("PLET") || type.equals("STATIC");

		// Only PLET reads from a database; for the other types the combo is disabled and okAction
		// ignores its selection.
		connectionCombo.setEnabled(type.equals("PLET"));
		allValueCombo.setEnabled(list);
		if (type.equals("PLET"))
			queryLabel.setText("Query (first column is shown, the next ones are ID1..ID5)");
		else if (type.equals("STATIC"))
			queryLabel.setText("Values (comma separated)");
		else if (type.equals("DATE"))
			queryLabel.setText("First date (blank: today)");
		else
			queryLabel.setText("First value");
	}

	/**
	 * Makes the Plet (a PLET runs its query here) and adds it to the current dashboard.
	 */
	void okAction()
	{
		// The limit is checked before any input, so a full dashboard refuses even a half-filled
		// form.
		if (!Global.getSuperParent().checkObjectLimit())
			return;

		String name = nameField.getText().trim();
		String type = (String) typeCombo.getSelectedItem();
		String text = queryArea.getText().trim();

		if (name.length() == 0)
		{
			JOptionPane.showMessageDialog(this, "Please give the Plet a name.", "New Plet", JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (type.equals("PLET") && connectionCombo.getSelectedItem() == null)
		{
			JOptionPane.showMessageDialog(this, "Please connect to a database first (File > Connect).", "New Plet", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// DATE and FIELD may leave the text blank, as their prompts allow; PLET needs a query and
		// STATIC a value list.
		if ((type.equals("PLET") || type.equals("STATIC")) && text.length() == 0)
		{
			JOptionPane.showMessageDialog(this, type.equals("PLET") ? "Please enter the query of the pick list." : "Please enter the values, comma separated.", "New Plet", JOptionPane.ERROR_MESSAGE);
			return;
		}

		Plet plet = new Plet(name, type);
		if (type.equals("PLET"))
			plet.setConnection((dbInstance) connectionCombo.getSelectedItem());
		// The text is stored for every type: the query, the comma-separated values or the first
		// value.
		plet.setQueryStr(text);
		// Tested by enabled state, which typeChanged ties to PLET and STATIC, so DATE and FIELD
		// get no EnableAllValue property here.
		if (allValueCombo.isEnabled())
			plet.setPropertyValue("EnableAllValue", allValueCombo.getSelectedItem());

		try
		{
			// Values load before the Plet is added, so a failing query leaves the dashboard
			// unchanged and the dialog open for another try.
			plet.loadValues();
		}
		catch (SQLException ex)
		{
			log.put("PletDialog: " + ex.getMessage());
			JOptionPane.showMessageDialog(this, ex.getMessage(), "New Plet: query failed", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Reached only after every check and the load succeed; each earlier return keeps the
		// user's input in place.
		Global.getSuperParent().getCurrentDashboard().addPlet(plet);
		setVisible(false);
	}
}
