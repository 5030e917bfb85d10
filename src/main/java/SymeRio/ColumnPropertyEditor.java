package SymeRio;

import dbUtil.FontEditor;
import dbUtil.JTableR;
import dbUtil.PropertyTableModel;
import dbUtil.TableEditorModel;
import dbUtil.TextParser;
import dbUtil.log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Qlet popup > Column Properties: the look of one column (ColumnPropertyValues) in a property
 * table. Colours are shown, not edited; fonts are edited with the FontEditor. OK gives the values
 * to the Qlet, which applies them to its table (and the exports read them from there).
 */
public class ColumnPropertyEditor extends JDialog implements ActionListener
{
	Qlet qlet;
	String column;
	Vector values = new Vector();
	PropertyTableModel model;
	TableEditorModel editorModel = new TableEditorModel();
	JTableR table;
	JLabel columnLabel   = new JLabel(" ");
	JButton okButton     = new JButton("OK");
	JButton cancelButton = new JButton("Cancel");

	public ColumnPropertyEditor(Frame pParent)
	{
		super(pParent, "Column Properties", false);
		String[] names = ColumnPropertyValues.propNames;
		Vector states = new Vector();
		int[] seq = new int[names.length];
		for (int i = 0; i < names.length; i++)
		{
			seq[i] = i;
			// The four colour rows are shown but not edited. Rows from index 4 on (fonts,
			// interval, width, formats and flag) can be edited.
			states.add(i < 4 ? "NO_EDIT" : "EDIT");
			values.add("");
		}
		model = new PropertyTableModel(new String[] {"Property", "Value"}, new Vector(Arrays.asList(names)), values, states, seq, names.length);
		FontEditor fontEditor = new FontEditor(pParent);
		// Rows 4 and 5 are the two fonts and share one FontEditor. Row 10 is UseQletDefaults,
		// picked as the text true or false because ColumnPropertyValues compares it with
		// equals("true").
		editorModel.addEditorForRow(4, fontEditor);
		editorModel.addEditorForRow(5, fontEditor);
		editorModel.addEditorForRow(10, new DefaultCellEditor(new JComboBox(new String[] {"true", "false"})));
		table = new JTableR(model, editorModel);
		// Colours and fonts in the Value column are drawn as readable text by ValueRenderer.
		table.setDefaultRenderer(Object.class, new ValueRenderer());

		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(columnLabel, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(400, 320);
	}

	/**
	 * Shows the column's values, or the Qlet's look when the column has none yet.
	 */
	public void showEditor(Qlet pQlet, String pColumn)
	{
		if (pColumn == null)
		{
			JOptionPane.showMessageDialog(getParent(), "The Qlet has no columns yet.", "Column Properties", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		qlet = pQlet;
		column = pColumn;
		ColumnPropertyValues cpv = pQlet.findColumnValues(pColumn);
		if (cpv == null)
			cpv = new ColumnPropertyValues(pQlet);
		// getValues gives a new Vector of immutable values, so the Qlet's stored column look only
		// changes when OK calls setColumnValues.
		values = cpv.getValues();
		model.setValues(values);
		columnLabel.setText(" " + pQlet.getQletName() + " : " + TextParser.toTitleCase(pColumn));
		setLocationRelativeTo(getParent());
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e)
	{
		// Ends an open cell edit first, so text still being typed counts before the formats are
		// checked.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		if (e.getSource() == okButton)
		{
			// Indexes 8 and 9 are NumberFormat and DateFormat in propNames order.
			if (!checkFormats(this, values.get(8).toString(), values.get(9).toString()))
				return;
			log.put("ColumnPropertyEditor: " + qlet + " column " + column);
			qlet.setColumnValues(column, new ColumnPropertyValues(values));
			qlet.applyQlet2AllColumnsSettings();
		}
		setVisible(false);
	}

	/**
	 * True when both patterns are valid; else tells the user (a bad pattern would break the
	 * renderers and the exports).
	 */
	static boolean checkFormats(Component pParent, String pNumberFormat, String pDateFormat)
	{
		try
		{
			// Both constructors throw IllegalArgumentException on a bad pattern. The objects are
			// built only to check the patterns.
			new DecimalFormat(pNumberFormat);
			new SimpleDateFormat(pDateFormat);
			return true;
		}
		catch (IllegalArgumentException e)
		{
			JOptionPane.showMessageDialog(pParent, "Not a valid number or date format: " + e.getMessage(), "Format", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Shows colours as their RGB values and fonts as name, style and size in the property tables.
	 */
	static class ValueRenderer extends DefaultTableCellRenderer
	{
		static String[] styles = {"Plain", "Bold", "Italic", "Bold Italic"};

		protected void setValue(Object pValue)
		{
			if (pValue instanceof Color)
			{
				Color c = (Color) pValue;
				pValue = "RGB " + c.getRed() + ", " + c.getGreen() + ", " + c.getBlue();
			}
			else if (pValue instanceof Font)
			{
				Font f = (Font) pValue;
				// Font styles are PLAIN 0, BOLD 1, ITALIC 2 and BOLD|ITALIC 3, so the style
				// indexes this array directly.
				pValue = f.getFamily() + ", " + styles[f.getStyle()] + ", " + f.getSize();
			}
			super.setValue(pValue);
		}
	}
}
