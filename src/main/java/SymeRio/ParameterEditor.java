package SymeRio;

import dbUtil.PropertyTableModel;
import dbUtil.TextParser;
import dbUtil.log;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Qlet popup > Parameters: the SQL parameters of a Qlet (param<name,default>, :name=default:)
 * with their values; OK runs the Qlet again with the values given.
 */
public class ParameterEditor extends JDialog implements ActionListener
{
	private Qlet qlet;
	Vector names  = new Vector();
	Vector values = new Vector();

	JLabel qletLabel         = new JLabel(" ");
	JTable paramTable        = new JTable();
	JButton okButton         = new JButton("OK");
	JButton cancelButton     = new JButton("Cancel");
	PropertyTableModel model;

	public ParameterEditor(Frame pParent)
	{
		super(pParent, "Parameters", false);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);

		getContentPane().setLayout(new BorderLayout(4, 4));
		getContentPane().add(qletLabel, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(paramTable), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		setSize(360, 240);
	}

	/**
	 * Shows the parameters of pQlet with their default values; a Qlet with none is told so.
	 */
	public void showEditor(Qlet pQlet)
	{
		qlet = pQlet;
		// Global keeps these lists for the next call, so the editor works on copies
		Vector pList = Global.getParamList(pQlet.getQueryStr());
		// Global gives back noValueList itself when there are no parameters, so it is compared by
		// identity.
		boolean none = (pList == null || pList == Global.noValueList);
		names  = none ? new Vector() : new Vector(pList);
		values = none ? new Vector() : new Vector(Global.getParamValueList());

		Vector states = new Vector();
		// Rows keep the order in which the parameters appear, and each row is editable.
		int[] seq = new int[names.size()];
		for (int i = 0; i < names.size(); i++)
		{
			states.add("EDIT");
			seq[i] = i;
		}
		model = new PropertyTableModel(new String[] {"Parameter", "Value"}, names, values, states, seq, names.size());
		paramTable.setModel(model);

		// With no parameters the table is empty and OK stays off.
		qletLabel.setText(none ? pQlet + ": No Parameters" : pQlet.toString());
		okButton.setEnabled(!none);
		setTitle("Parameters - " + pQlet);
		setLocationRelativeTo(getOwner());
		// The dialog is not modal, so this returns at once; the work is done in okAction.
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == okButton)
			okAction();
		// OK and Cancel both close the dialog.
		setVisible(false);
	}

	/**
	 * Runs the Qlet with the values of the table; its title shows them.
	 */
	void okAction()
	{
		// A value still in the cell editor is committed first; otherwise the last edit would be
		// lost.
		if (paramTable.isEditing())
			paramTable.getCellEditor().stopCellEditing();
		if (qlet == null || names.size() == 0)
			return;

		Vector v = model.getAllValues();
		log.put("ParameterEditor: " + Global.getParameterStr(names, v));
		qlet.setMoreDetails(Global.getParameterStr(names, v));
		// The values replace the parameters in the query text in table order. The saved query is
		// kept, so the next showEditor sees the parameters again.
		qlet.setAlternateQuery(TextParser.getSqlMatchReplace(qlet.getQueryStr(), v));
		qlet.refreshPortlet(true);
	}
}
