/*
 * Collects a new Qlet in a non-modal dialog: name, connection, SQL and a property table over
 * QletSettings' names and values apart from the first. The Global Parameter button builds a popup
 * of global parameters; its items come back to actionPerformed and insert a G_PARAM marker at the
 * SQL caret. OK commits any open cell edit, checks the inputs and formats, creates the Qlet,
 * copies the edited properties onto it and adds it to the current dashboard. The values Vector is
 * shared with the table model and replaced by a fresh copy of the defaults on each showNew.
 */
package SymeRio;

import dbUtil.FontEditor;
import dbUtil.JTableR;
import dbUtil.PropertyTableModel;
import dbUtil.TableEditorModel;
import dbUtil.dbInstance;
import dbUtil.log;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Insert > New Qlet: a name, a connection, the SQL (global parameters are picked from a menu and
 * inserted at the caret) and the Qlet's properties. OK puts the new Qlet on the current dashboard,
 * which runs it.
 */
public class QletDialog extends JDialog implements ActionListener
{
	JTextField nameField    = new JTextField(20);
	JComboBox connectionBox = new JComboBox();
	JTextArea sqlArea       = new JTextArea(12, 40);
	JButton paramButton     = new JButton("Global Parameter");
	JPopupMenu paramPopup   = new JPopupMenu();
	/**
	 * A copy of the defaults, so edits never change QletSettings.qpValues; index i matches qpNames
	 * index i.
	 */
	Vector values           = new Vector(QletSettings.qpValues);
	PropertyTableModel model;
	/**
	 * Gives font rows their own editor; other rows keep the table's default editor.
	 */
	TableEditorModel editorModel = new TableEditorModel();
	JTableR propertyTable;
	JButton okButton     = new JButton("OK");
	JButton cancelButton = new JButton("Cancel");

	public QletDialog(Frame pParent)
	{
		super(pParent, "New Qlet", false);

		// the name has its own field, so the table shows the properties after it
		int size = QletSettings.qpNames.size() - 1;
		// seq maps table row i to property index i + 1, skipping index 0; e.g. with 20 names there
		// are 19 rows and row 0 shows name 1.
		int[] seq = new int[size];
		FontEditor fontEditor = new FontEditor(pParent);
		for (int i = 0; i < size; i++)
		{
			seq[i] = i + 1;
			// Font rows are found from the default values, and the editor is registered under the
			// table row i, not the property index.
			if (QletSettings.qpValues.get(i + 1) instanceof Font)
				editorModel.addEditorForRow(i, fontEditor);
		}
		model = new PropertyTableModel(new String[] {"Property", "Value"}, QletSettings.qpNames, values, QletSettings.dpDisplay, seq, size);
		propertyTable = new JTableR(model, editorModel);
		propertyTable.setDefaultRenderer(Object.class, new ColumnPropertyEditor.ValueRenderer());

		JPanel top = new JPanel(new GridLayout(2, 2, 4, 4));
		top.add(new JLabel("Name"));
		top.add(nameField);
		top.add(new JLabel("Connection"));
		top.add(connectionBox);

		JPanel sqlPanel = new JPanel(new BorderLayout());
		JPanel sqlBar = new JPanel(new BorderLayout());
		sqlBar.add(new JLabel("SQL"), BorderLayout.WEST);
		sqlBar.add(paramButton, BorderLayout.EAST);
		sqlPanel.add(sqlBar, BorderLayout.NORTH);
		sqlPanel.add(new JScrollPane(sqlArea), BorderLayout.CENTER);

		JScrollPane propertyPane = new JScrollPane(propertyTable);
		propertyPane.setPreferredSize(new Dimension(330, 250));

		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		paramButton.addActionListener(this);

		getContentPane().setLayout(new BorderLayout(6, 6));
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(sqlPanel, BorderLayout.CENTER);
		getContentPane().add(propertyPane, BorderLayout.EAST);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(860, 460);
	}

	/**
	 * A blank Qlet: the connections as they are now, the last one opened selected, default
	 * properties.
	 */
	public void showNew()
	{
		connectionBox.removeAllItems();
		Vector list = Global.getSuperParent().getConnectDialog().getConnectionList();
		for (int i = 0; i < list.size(); i++)
			connectionBox.addItem(list.get(i));
		dbInstance last = Global.getSuperParent().getConnectDialog().getLastConnection();
		if (last != null)
			connectionBox.setSelectedItem(last);

		// Proposes the next counter value, e.g. "Qlet 3" after two query Qlets; nothing reserves
		// that number.
		nameField.setText("Qlet " + (Qlet.qletCount + 1));
		sqlArea.setText("");
		// A fresh copy handed to the model, so edits made for an earlier Qlet do not carry over.
		values = new Vector(QletSettings.qpValues);
		model.setValues(values);
		setLocationRelativeTo(getParent());
		setVisible(true);
	}

	public void setViewMode(boolean pFlag)
	{
		okButton.setEnabled(!pFlag);
	}

	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		if (src == paramButton)
			showGlobalParamMenu();
		else if (src instanceof JMenuItem)
			insertGlobalParam(((JMenuItem) src).getText());
		else if (src == okButton)
			addQlet();
		else if (src == cancelButton)
			setVisible(false);
	}

	private void showGlobalParamMenu()
	{
		paramPopup.removeAll();
		Global.buildGlobalParamMenu(paramPopup, this);
		// An empty popup means there are no global parameters, so the message is shown instead of
		// the menu.
		if (paramPopup.getComponentCount() == 0)
		{
			JOptionPane.showMessageDialog(this, "There are no global parameters: add a Plet first (Insert > New Plet).", "Global Parameter", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		paramPopup.show(paramButton, 0, paramButton.getHeight());
	}

	/**
	 * A menu item "p1: Get ID1 >..." puts G_PARAM<p1:ID1> at the caret ("Get Display" gives
	 * G_PARAM<p1:Display>).
	 */
	void insertGlobalParam(String pItem)
	{
		// The item text must hold a colon, "Get " and a later '>': the id is the trimmed text
		// before the first colon, the column the text between "Get " and the first '>'.
		String id = pItem.substring(0, pItem.indexOf(':')).trim();
		String column = pItem.substring(pItem.indexOf("Get ") + 4, pItem.indexOf('>')).trim();
		// Inserted at the caret; focus then returns to the SQL so typing goes on from there.
		sqlArea.insert("G_PARAM<" + id + ":" + column + ">", sqlArea.getCaretPosition());
		sqlArea.requestFocusInWindow();
	}

	private Object getValue(String pName)
	{
		// values is indexed like qpNames, so a property's position in qpNames is also its position
		// here.
		return values.get(QletSettings.qpNames.indexOf(pName));
	}

	private void addQlet()
	{
		// Commits a cell still being edited; otherwise its new value would not yet be in values
		// when the properties are read.
		if (propertyTable.isEditing())
			propertyTable.getCellEditor().stopCellEditing();
		String name = nameField.getText().trim();
		String sql = sqlArea.getText().trim();
		if (name.length() == 0 || sql.length() == 0 || connectionBox.getSelectedItem() == null)
		{
			JOptionPane.showMessageDialog(this, "Please give a name, a connection and the SQL.", "New Qlet", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Formats are checked before the object limit, so a bad format is reported even on a full
		// dashboard.
		if (!ColumnPropertyEditor.checkFormats(this, getValue("DefaultNumberFormat").toString(), getValue("DefaultDateFormat").toString()))
			return;
		if (!Global.getSuperParent().checkObjectLimit())
			return;

		Qlet qlet = new Qlet(name, (dbInstance) connectionBox.getSelectedItem(), sql);
		// Starts at 1 because index 0 is the name, which the constructor takes from the field.
		for (int i = 1; i < QletSettings.qpNames.size(); i++)
		{
			String pName = (String) QletSettings.qpNames.get(i);
			// an unchanged description stays the one the Qlet made from its name
			if (pName.equals("description") && values.get(i).equals(QletSettings.qpValues.get(i)))
				continue;
			qlet.setPropertyValue(pName, values.get(i));
		}
		log.put("QletDialog: new Qlet " + qlet.getQletID() + " " + name);
		Global.getSuperParent().getCurrentDashboard().addPortlet(qlet);
		setVisible(false);
	}
}
