package dbUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Hashtable;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * A JTable that paints its rows the way the exporters colour them: row % (color2Frequency+1) == 0
 * takes color2, rowFont and dataColor2, the other rows color1, backgroundFont and dataColor1. Each
 * column may have its own CellSettings; a TableEditorModel, when set, gives per-row or per-column
 * cell editors.
 */
public class JTableR extends JTable
{
	/**
	 * Rows alternate white and pale blue (frequency 1), with 12-point Arial, 75-pixel columns and
	 * these number and date patterns.
	 */
	private CellSettings defaultSettings = new CellSettings(Color.white, new Color(235, 235, 250),
	          Color.black, Color.black, new Font("Arial", Font.PLAIN, 12), new Font("Arial", Font.PLAIN, 12),
	          1, 75, "#,##0.00", "dd-MMM-yyyy", true);
	private Hashtable columnSettings = new Hashtable();
	private TableEditorModel editorModel;

	public JTableR(TableModel pModel)
	{
		super(pModel);
	}

	public JTableR(TableModel pModel, TableEditorModel pEditorModel)
	{
		super(pModel);
		editorModel = pEditorModel;
	}

	public CellSettings getTableDefaultSettings()
	{
		return defaultSettings;
	}

	public void setTableDefaultSettings(CellSettings pSettings)
	{
		defaultSettings = pSettings;
		repaint();
	}

	/**
	 * pSettings null removes the column's own settings, so the defaults apply again.
	 */
	public void setColumnSettings(int pCol, CellSettings pSettings)
	{
		// pCol is a model column index, since getCellSettings converts to the model before looking
		// it up.
		if (pSettings == null)
			columnSettings.remove(new Integer(pCol));
		else
			columnSettings.put(new Integer(pCol), pSettings);
		repaint();
	}

	public CellSettings getCellSettings(int pRow, int pCol)
	{
		// Settings are keyed by model column, so they follow a column the user drags elsewhere.
		// pRow plays no part.
		CellSettings cs = (CellSettings) columnSettings.get(new Integer(convertColumnIndexToModel(pCol)));
		if (cs == null)
			return defaultSettings;
		return cs;
	}

	public Component prepareRenderer(TableCellRenderer pRenderer, int pRow, int pCol)
	{
		Component c = super.prepareRenderer(pRenderer, pRow, pCol);
		CellSettings cs = getCellSettings(pRow, pCol);

		// Selected cells keep the selection colours and font set by super.prepareRenderer.
		if (isCellSelected(pRow, pCol))
			return c;

		// pRow is the view row, so the bands stay by screen position after sorting. With frequency
		// 2, view rows 0, 3 and 6 take color2.
		if (pRow % (cs.getColor2Frequency() + 1) == 0)
		{
			c.setBackground(cs.getColor2());
			c.setForeground(cs.getDataColor2());
			c.setFont(cs.getRowFont());
		}
		else
		{
			c.setBackground(cs.getColor1());
			c.setForeground(cs.getDataColor1());
			c.setFont(cs.getBackgroundFont());
		}
		return c;
	}

	public TableCellEditor getCellEditor(int pRow, int pCol)
	{
		TableCellEditor editor = null;
		if (editorModel != null)
		{
			// A row editor wins over a column editor. The column editor is asked only when the
			// model says one is defined.
			editor = editorModel.getEditor(pRow);
			if (editor == null && editorModel.isColumnEditorDefined())
				editor = editorModel.getColumnEditor(pCol);
		}
		if (editor != null)
			return editor;
		// No editor from the model: JTable picks one by column class.
		return super.getCellEditor(pRow, pCol);
	}
}
