package SymeRio;

import dbUtil.FontEditor;
import dbUtil.GeneralTableModel;
import dbUtil.JTableR;
import dbUtil.TableEditorModel;
import dbUtil.log;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Edit > Dashboard Settings: the current dashboard's properties (its settings Qlet) with an
 * "Apply to all" tick per property. OK writes them into the settings, renames the tab and paints
 * the background, and gives the ticked properties to every Qlet of the dashboard.
 */
public class DashboardDialog extends JDialog implements ActionListener
{
	/**
	 * Starts as a copy of the default values. showEditor replaces it with the dashboard's own
	 * values.
	 */
	Vector values = new Vector(QletSettings.qpValues);
	GeneralTableModel model;
	TableEditorModel editorModel = new TableEditorModel();
	JTableR table;
	JButton okButton     = new JButton("OK");
	JButton cancelButton = new JButton("Cancel");

	public DashboardDialog(Frame pParent)
	{
		super(pParent, "Dashboard Settings", false);
		int size = QletSettings.qpNames.size();
		int[] seq = new int[size];
		FontEditor fontEditor = new FontEditor(pParent);
		for (int i = 0; i < size; i++)
		{
			seq[i] = i;
			// Only rows whose default value is a Font get the FontEditor. Other rows use the
			// table's usual editor.
			if (QletSettings.qpValues.get(i) instanceof Font)
				editorModel.addEditorForRow(i, fontEditor);
		}
		model = new GeneralTableModel(new String[] {"Property", "Value", "Apply to all"}, getColumns(), QletSettings.dpDisplay, seq, size);

		// the row editors are for the values; the ticks have their own editor
		final TableCellEditor checkEditor = new DefaultCellEditor(new JCheckBox());
		table = new JTableR(model, editorModel)
		{
			public TableCellEditor getCellEditor(int pRow, int pCol)
			{
				// Column 2 is "Apply to all". Without this, a font row would open its FontEditor
				// on a click on the tick.
				if (pCol == 2)
					return checkEditor;
				return super.getCellEditor(pRow, pCol);
			}
		};
		table.setDefaultRenderer(Object.class, new ColumnPropertyEditor.ValueRenderer());
		// Draws the ticks as check boxes. getColumns turns them into Booleans first.
		table.getColumnModel().getColumn(2).setCellRenderer(table.getDefaultRenderer(Boolean.class));
		table.getColumnModel().getColumn(2).setMaxWidth(90);

		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JLabel(" Ticked properties are given to every Qlet of the dashboard."), BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(520, 470);
	}

	/**
	 * The table's columns: the names, this dialog's values and the shared ticks, so a tick
	 * writes through to QletSettings.dpCheckbox.
	 */
	private Vector getColumns()
	{
		// the ticks become Booleans for the check box; Global reads them with toString()
		for (int i = 0; i < QletSettings.dpCheckbox.size(); i++)
			QletSettings.dpCheckbox.set(i, Boolean.valueOf(QletSettings.dpCheckbox.get(i).toString()));
		Vector columns = new Vector();
		columns.add(QletSettings.qpNames);
		columns.add(values);
		columns.add(QletSettings.dpCheckbox);
		return columns;
	}

	/**
	 * Shows the settings of the dashboard in front.
	 */
	public void showEditor()
	{
		Qlet settings = Global.getSuperParent().getCurrentDashboard().getSettings();
		// A new Vector each time. getColumns then puts this one into the table, and apply reads
		// it.
		values = new Vector();
		for (int i = 0; i < QletSettings.qpNames.size(); i++)
			values.add(settings.getPropertyValue((String) QletSettings.qpNames.get(i)));
		model.setValues(getColumns());
		setTitle("Dashboard Settings - " + settings.getQletName());
		setLocationRelativeTo(getParent());
		setVisible(true);
	}

	public void setViewMode(boolean pFlag)
	{
		// Only OK is disabled. Edits can still be typed, but Cancel drops them.
		okButton.setEnabled(!pFlag);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		if (e.getSource() == okButton)
		{
			// The formats are found by name, so their rows may move. Both names must be in
			// qpNames, else values.get(-1) throws.
			int nf = QletSettings.qpNames.indexOf("DefaultNumberFormat");
			int df = QletSettings.qpNames.indexOf("DefaultDateFormat");
			if (!ColumnPropertyEditor.checkFormats(this, values.get(nf).toString(), values.get(df).toString()))
				return;
			apply();
		}
		setVisible(false);
	}

	/**
	 * Writes the edited values into the current dashboard's settings (the shown-only ones stay as
	 * they are), then the tab and the Qlets take them.
	 */
	private void apply()
	{
		Dashboard d = Global.getSuperParent().getCurrentDashboard();
		Qlet settings = d.getSettings();
		for (int i = 0; i < QletSettings.qpNames.size(); i++)
			if (QletSettings.dpDisplay.get(i).equals("EDIT"))
				settings.setPropertyValue((String) QletSettings.qpNames.get(i), values.get(i));
		log.put("DashboardDialog: settings of " + settings.getQletName());
		// The tab is found by its component d, not by the selected tab index.
		Global.setTabPaneSettings(Global.getSuperParent().getTabbedPane().indexOfComponent(d), settings);
		Global.applyDashboardSettings(settings);
	}
}
