/*
 * Unit tests for dbUtil's table pieces, needing no window. They cover the property and general
 * table models, which map rows to properties through a sequence and give each property a state.
 * They also cover JTableR's editor lookup with a TableEditorModel, per-column CellSettings,
 * alternate-row painting, and the date, number, header and list renderers.
 */
package dbUtil;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class TableTest
{
	// rows show properties 2, 0, 1: HIDE, EDIT, NO_EDIT
	static final Vector STATES = new Vector(Arrays.asList("EDIT", "NO_EDIT", "HIDE"));
	static final int[] SEQ = {2, 0, 1};

	@Test
	public void propertyModelHonoursStatesAndWritesThrough()
	{
		Vector values = new Vector(Arrays.asList("1", "2", "3"));
		PropertyTableModel m = new PropertyTableModel(new String[] {"Property", "Value"},
		          new Vector(Arrays.asList("a", "b", "c")), values, STATES, SEQ, 3);
		// A hidden row shows a single space and cannot be edited.
		assertEquals(" ", m.getValueAt(0, 1));
		assertFalse(m.isCellEditable(0, 1));
		assertEquals("a", m.getValueAt(1, 0));
		assertTrue(m.isCellEditable(1, 1));
		// On the EDIT row, the value is editable but the name is not.
		assertFalse(m.isCellEditable(1, 0));
		assertEquals("2", m.getValueAt(2, 1));
		assertFalse(m.isCellEditable(2, 1));
		// Writing to row 1 updates values index 0, because SEQ maps row 1 to property 0, so the
		// model writes into the caller's Vector.
		m.setValueAt("9", 1, 1);
		assertEquals("9", values.get(0));
	}

	@Test
	public void generalModelHonoursStatesAndWritesThrough()
	{
		Vector apply = new Vector(Arrays.asList(Boolean.FALSE, Boolean.FALSE, Boolean.FALSE));
		Vector cols = new Vector(Arrays.asList(new Vector(Arrays.asList("a", "b", "c")),
		          new Vector(Arrays.asList("1", "2", "3")), apply));
		// Same mapping with three columns, the third holding the apply-to-all flags.
		GeneralTableModel m = new GeneralTableModel(new String[] {"Name", "Value", "All"}, cols, STATES, SEQ, 3);
		assertEquals(" ", m.getValueAt(0, 2));
		assertFalse(m.isCellEditable(0, 1));
		assertEquals("1", m.getValueAt(1, 1));
		// On the EDIT row, the flag column is editable but the name column is not.
		assertTrue(m.isCellEditable(1, 2));
		assertFalse(m.isCellEditable(1, 0));
		assertFalse(m.isCellEditable(2, 1));
		m.setValueAt(Boolean.TRUE, 1, 2);
		// The flag written to row 1 lands in apply index 0.
		assertEquals(Boolean.TRUE, apply.get(0));
	}

	@Test
	public void cellEditorComesFromRowThenColumnThenDefault()
	{
		DefaultCellEditor rowEd = new DefaultCellEditor(new JTextField());
		DefaultCellEditor colEd = new DefaultCellEditor(new JTextField());
		TableEditorModel em = new TableEditorModel();
		em.addEditorForRow(1, rowEd);
		em.initColumnEditors();
		em.addEditorForColumn(0, colEd);
		JTableR t = new JTableR(new DefaultTableModel(3, 2), em);
		// Row 1's own editor wins even in column 1. Row 0 column 0 falls to the column editor, and
		// row 0 column 1 to the table's default for Object.
		assertSame(rowEd, t.getCellEditor(1, 1));
		assertSame(colEd, t.getCellEditor(0, 0));
		assertSame(t.getDefaultEditor(Object.class), t.getCellEditor(0, 1));
	}

	@Test
	public void columnSettingsFollowTheModelColumn()
	{
		JTableR t = new JTableR(new DefaultTableModel(2, 2));
		CellSettings cs = new CellSettings(Color.red, Color.blue, Color.black, Color.black, null, null,
		          1, 75, "0", "yyyy", false);
		// Settings are set on model column 1. After moveColumn puts that column at view 0,
		// getCellSettings(0, 0) returns them, so the lookup maps the view column to the model.
		t.setColumnSettings(1, cs);
		assertSame(cs, t.getCellSettings(0, 1));
		// A column without its own settings falls back to the table default.
		assertSame(t.getTableDefaultSettings(), t.getCellSettings(0, 0));
		t.moveColumn(1, 0);
		assertSame(cs, t.getCellSettings(0, 0));
	}

	@Test
	public void rowsPaintAsTheExportersColourThem()
	{
		Font f1 = new Font("Dialog", Font.PLAIN, 11);
		Font f2 = new Font("Dialog", Font.BOLD, 13);
		JTableR t = new JTableR(new DefaultTableModel(3, 1));
		t.setTableDefaultSettings(new CellSettings(Color.yellow, Color.cyan, Color.red, Color.blue, f1, f2,
		          1, 75, "0", "yyyy", true));
		// Row 0 takes the second background, foreground and font, and row 1 the first.
		Component c = t.prepareRenderer(t.getCellRenderer(0, 0), 0, 0);
		assertEquals(Arrays.asList(Color.cyan, Color.blue, f2), Arrays.asList(c.getBackground(), c.getForeground(), c.getFont()));
		c = t.prepareRenderer(t.getCellRenderer(1, 0), 1, 0);
		assertEquals(Arrays.asList(Color.yellow, Color.red, f1), Arrays.asList(c.getBackground(), c.getForeground(), c.getFont()));
	}

	@Test
	public void renderersFormatTheirValues()
	{
		java.sql.Date d = java.sql.Date.valueOf("2024-03-05");
		DateRenderer dr = new DateRenderer("yyyy/MM/dd");
		dr.setValue(d);
		assertEquals("2024/03/05", dr.getText());
		dr = new DateRenderer("bad pattern q");
		dr.setValue(d);
		// A pattern that SimpleDateFormat rejects falls back to dd-MMM-yy.
		assertEquals(new SimpleDateFormat("dd-MMM-yy").format(d), dr.getText());
		NumberRenderer nr = new NumberRenderer("#,##0.00");
		nr.setValue(new BigDecimal("1234.5"));
		// The expected text comes from the same pattern, so the locale's separators do not matter.
		assertEquals(new DecimalFormat("#,##0.00").format(1234.5), nr.getText());
		nr.setValue("n/a");
		// A value that is not a number is shown as its own string.
		assertEquals("n/a", nr.getText());
	}

	@Test
	public void headerAndListRenderers()
	{
		MultiLineRenderer h = new MultiLineRenderer();
		h.getTableCellRendererComponent(new JTableR(new DefaultTableModel(1, 1)), "<html>Total<br>Pay</html>", false, false, 0, 0);
		// The header renderer turns <br> into a line break and drops the html tags.
		assertEquals("Total\nPay", h.getText());
		JlistRenderer l = new JlistRenderer(Color.white, Color.black, Color.gray, Color.blue);
		JLabel c = (JLabel) l.getListCellRendererComponent(new JList(), "even", 0, false, false);
		// Row 0 takes the third and fourth colours given.
		assertEquals(Arrays.asList("even", Color.gray, Color.blue), Arrays.asList(c.getText(), c.getBackground(), c.getForeground()));
		l.getListCellRendererComponent(new JList(), "odd", 1, false, false);
		// The component is reused: c, from the first call, now shows the odd row's first two
		// colours.
		assertEquals(Arrays.asList(Color.white, Color.black), Arrays.asList(c.getBackground(), c.getForeground()));
	}
}
