package SymeRio;

import dbUtil.TextParser;
import dbUtil.log;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Qlet popup > Drill Setup: a drill from a column of a Qlet to another Qlet of the dashboard.
 * Each SQL parameter of the target takes a column of the source row (or a value typed in); a
 * double-click on a cell of the column then runs the target with them.
 */
public class DrillColumnMapping extends JDialog implements ActionListener
{
	private Qlet qlet;
	private String column;

	JLabel sourceLabel    = new JLabel(" ");
	JComboBox targetCombo = new JComboBox();
	JPanel paramPanel     = new JPanel();
	Vector paramNames     = new Vector();
	Vector paramCombos    = new Vector();
	JButton okButton      = new JButton("OK");
	JButton cancelButton  = new JButton("Cancel");

	public DrillColumnMapping(Frame pParent)
	{
		super(pParent, "Drill Setup", false);

		JPanel top = new JPanel(new GridLayout(2, 2, 4, 4));
		top.add(new JLabel("Source"));
		top.add(sourceLabel);
		top.add(new JLabel("Target Qlet"));
		top.add(targetCombo);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);

		JPanel center = new JPanel(new BorderLayout());
		center.add(new JLabel("Target parameter <- source column or value"), BorderLayout.NORTH);
		JPanel rows = new JPanel(new BorderLayout());
		rows.add(paramPanel, BorderLayout.NORTH);
		center.add(new JScrollPane(rows), BorderLayout.CENTER);

		getContentPane().setLayout(new BorderLayout(4, 4));
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);

		targetCombo.addActionListener(this);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		setSize(440, 300);
	}

	/**
	 * Shows the drill of pColumn of pQlet; the targets are the other Qlets of the dashboard.
	 */
	public void showEditor(Qlet pQlet, String pColumn)
	{
		qlet   = pQlet;
		column = pColumn;
		sourceLabel.setText(pQlet + " : " + pColumn);

		// The listener is off while the combo is refilled, so removeAllItems and addItem do not
		// call targetChanged for each change. It is called once below.
		targetCombo.removeActionListener(this);
		targetCombo.removeAllItems();
		Vector qList = Global.getCurrentQletList();
		for (int i = 0; qList != null && i < qList.size(); i++)
			if (qList.get(i) instanceof Qlet && qList.get(i) != pQlet)
				targetCombo.addItem(qList.get(i));
		targetCombo.addActionListener(this);

		targetChanged();
		// OK stays disabled when no column was clicked or no other Qlet exists.
		okButton.setEnabled(pColumn != null && targetCombo.getItemCount() > 0);
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == targetCombo)
			targetChanged();
		else if (e.getSource() == okButton)
			okAction();
		else if (e.getSource() == cancelButton)
			setVisible(false);
	}

	/**
	 * One row for each parameter of the target: its name and a combo of the source's columns,
	 * in which a value may also be typed. A column named as the parameter is chosen first, else
	 * the clicked column.
	 */
	private void targetChanged()
	{
		paramNames  = new Vector();
		paramCombos = new Vector();
		paramPanel.removeAll();

		Qlet target = (Qlet) targetCombo.getSelectedItem();
		Vector pList = (target == null) ? null : TextParser.getSqlMatchList(target.getQueryStr());
		if (pList != null)
		{
			// Only what the call leaves in pList is kept as the parameter names. The second Vector
			// is thrown away.
			Global.seperateParamList(pList, new Vector());
			paramNames = pList;
		}

		String[] columns = qlet.getQueryModel().getAllColumnNames();
		// At least one grid row, for the message shown when there are no parameters.
		paramPanel.setLayout(new GridLayout(Math.max(paramNames.size(), 1), 2, 4, 4));
		for (int i = 0; i < paramNames.size(); i++)
		{
			JComboBox cb = new JComboBox(columns);
			cb.setEditable(true);
			// The clicked column is the fallback. A column named as the parameter, ignoring case,
			// replaces it, and the last such match wins: parameter CUST_ID picks column cust_id.
			cb.setSelectedItem(column);
			for (int c = 0; c < columns.length; c++)
				if (columns[c].equalsIgnoreCase((String) paramNames.get(i)))
					cb.setSelectedItem(columns[c]);
			paramCombos.add(cb);
			paramPanel.add(new JLabel((String) paramNames.get(i)));
			paramPanel.add(cb);
		}
		if (paramNames.size() == 0)
			paramPanel.add(new JLabel(target == null ? "No other Qlet on this dashboard" : "The target has no parameters"));
		paramPanel.revalidate();
		paramPanel.repaint();
	}

	/**
	 * Adds the drill to the column; its header then shows "(++Drill)".
	 */
	void okAction()
	{
		Qlet target = (Qlet) targetCombo.getSelectedItem();
		if (target == null || column == null)
			return;

		Vector columns = new Vector();
		for (int i = 0; i < paramCombos.size(); i++)
		{
			// Reads the editor text, not the selected item, so a typed value counts even without
			// Enter.
			Object item = ((JComboBox) paramCombos.get(i)).getEditor().getItem();
			String value = (item == null) ? "" : item.toString().trim();
			// Every parameter needs a column or a value. A blank one stops here and keeps the
			// dialog open.
			if (value.length() == 0)
			{
				JOptionPane.showMessageDialog(this, "Please choose a column or type a value for " + paramNames.get(i) + ".", "Drill Setup", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// The values keep the order of paramNames, which DrillSettings relies on.
			columns.add(value);
		}

		log.put("DrillColumnMapping: " + qlet.getQletID() + "." + column + " -> " + target.getQletID() + " " + columns);
		qlet.addColumnDrill(column, new DrillSettings(target.getQletID(), columns));
		qlet.applyQlet2AllColumnsSettings();
		setVisible(false);
	}
}
