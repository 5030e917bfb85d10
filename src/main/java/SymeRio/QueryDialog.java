/*
 * Builds a query interactively against one JDBC connection. showBuilder fills the connection combo
 * from the connect dialog's list, and loadTables reads the chosen connection's tables and views
 * through DatabaseMetaData into a tree grouped by schema or catalog. Double-clicking a table reads
 * its columns and hands them to the QueryTab, which opens a frame for it. addRow and removeRow
 * keep a Table/Alias/Column grid in step with the ticked columns, and each has the QueryTab
 * rewrite the SQL area. createQlet turns the area's text, with the connection the tree was read
 * from, into a Qlet on the current dashboard.
 */
package SymeRio;

import dbUtil.dbInstance;
import dbUtil.log;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The query builder: pick a connection, double-click its tables to open them on a QueryTab, tick
 * columns and join them; the SQL written there becomes a new Qlet on the current dashboard.
 */
public class QueryDialog extends JDialog
{
	JComboBox connectionCombo = new JComboBox();
	DefaultTreeModel treeModel = new DefaultTreeModel(new DefaultMutableTreeNode("No connection"));
	JTree tableTree = new JTree(treeModel);
	QueryTab queryTab = new QueryTab(this);
	/**
	 * Read-only grid. addRow keeps each table, alias and column triple at most once.
	 */
	DefaultTableModel rowModel = new DefaultTableModel(new String[] {"Table", "Alias", "Column"}, 0)
	{
		public boolean isCellEditable(int pRow, int pColumn)
		{
			return false;
		}
	};
	JTable rowTable = new JTable(rowModel);
	JTextArea sqlArea = new JTextArea();
	JTextField nameField = new JTextField("Query", 14);
	JButton createButton = new JButton("Create Qlet");
	JLabel statusLabel = new JLabel(" ");

	/**
	 * The connection the tree and the open frames were read from. It can differ from the combo's
	 * pick until loadTables runs, and openTable and createQlet use it rather than getConnection().
	 */
	private dbInstance tableConnection;
	/**
	 * True while showBuilder swaps the combo model, so the combo's action events then do not
	 * trigger a reload.
	 */
	private boolean loading = false;

	public QueryDialog(Frame pParent)
	{
		super(pParent, "Query Builder", false);

		// Lists connections by their connect name rather than by the dbInstance's own text.
		connectionCombo.setRenderer(new DefaultListCellRenderer()
		{
			public Component getListCellRendererComponent(JList pList, Object pValue, int pIndex, boolean pSelected, boolean pFocus)
			{
				Object text = (pValue instanceof dbInstance) ? ((dbInstance) pValue).getConnectName() : pValue;
				return super.getListCellRendererComponent(pList, text, pIndex, pSelected, pFocus);
			}
		});
		// Any new pick reloads the tree, which also closes every open frame and empties the grid
		// and the SQL.
		connectionCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (!loading)
					loadTables();
			}
		});
		// Only a double-click on a table leaf opens it; the root and the schema group nodes are
		// ignored.
		tableTree.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				TreePath path = tableTree.getPathForLocation(e.getX(), e.getY());
				if (e.getClickCount() == 2 && path != null && path.getLastPathComponent() instanceof TableNode)
					openTable((TableNode) path.getLastPathComponent());
			}
		});
		createButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				createQlet();
			}
		});

		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel("Connection"));
		top.add(connectionCombo);
		top.add(new JLabel("  Qlet name"));
		top.add(nameField);
		top.add(createButton);

		sqlArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
		JSplitPane bottom = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(rowTable), new JScrollPane(sqlArea));
		bottom.setDividerLocation(300);
		// A resize weight of 1.0 gives all extra height to the desktop, not to the grid and SQL
		// area.
		JSplitPane right = new JSplitPane(JSplitPane.VERTICAL_SPLIT, queryTab, bottom);
		right.setResizeWeight(1.0);
		right.setDividerLocation(400);
		JSplitPane center = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tableTree), right);
		center.setDividerLocation(200);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(statusLabel, BorderLayout.SOUTH);
		setSize(1000, 650);
		setLocationRelativeTo(pParent);
	}

	/**
	 * Fills the connection list anew (keeping the chosen one) and shows the builder.
	 */
	public void showBuilder()
	{
		Vector list = Global.getSuperParent().getConnectDialog().getConnectionList();
		Object chosen = connectionCombo.getSelectedItem();
		loading = true;
		// The combo gets a copy of the list, so connections added later appear only on the next
		// showBuilder.
		connectionCombo.setModel(new DefaultComboBoxModel(new Vector(list)));
		// The earlier pick is kept only if it is still listed; otherwise the new model's first
		// item is selected.
		if (chosen != null && list.contains(chosen))
			connectionCombo.setSelectedItem(chosen);
		loading = false;
		// Reloads only when the pick differs from the loaded connection or nothing was loaded yet,
		// so reopening the builder keeps its frames. An empty list also reloads and shows "No
		// connection".
		if (connectionCombo.getSelectedItem() != tableConnection || tableConnection == null)
			loadTables();
		setVisible(true);
		toFront();
	}

	public dbInstance getConnection()
	{
		return (dbInstance) connectionCombo.getSelectedItem();
	}

	/**
	 * Shows the tables and views of the chosen connection, by schema; the open frames go.
	 */
	void loadTables()
	{
		queryTab.clear();
		rowModel.setRowCount(0);
		setSQL("");
		tableConnection = getConnection();
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(tableConnection == null ? "No connection" : tableConnection.getConnectName());
		treeModel.setRoot(root);
		if (tableConnection == null)
			return;
		// One reconnect attempt is made; if the session is still not live, the tree keeps only its
		// root.
		if (!tableConnection.isLive())
			Global.getSuperParent().getConnectDialog().reconnect(tableConnection);
		if (!tableConnection.isLive())
		{
			statusLabel.setText("Not connected: " + tableConnection.getConnectName());
			return;
		}
		Hashtable groups = new Hashtable();
		String current = null;
		try
		{
			// If getSchema fails, current stays null and only the single-group rule below expands
			// anything.
			try
			{
				current = tableConnection.getSession().getSchema();
			}
			catch (Throwable t)
			{
				// drivers older than JDBC 4.1 have no getSchema
			}
			DatabaseMetaData md = tableConnection.getSession().getMetaData();
			ResultSet rs = md.getTables(null, null, "%", new String[] {"TABLE", "VIEW"});
			while (rs.next())
			{
				String schema = rs.getString("TABLE_SCHEM");
				// A table is grouped by schema, else by catalog, else under "Tables". TableNode
				// still gets the raw schema, which may be null, so a catalog-grouped table is not
				// schema-qualified.
				String group = (schema != null) ? schema : rs.getString("TABLE_CAT");
				group = (group == null) ? "Tables" : group;
				// Each group node is created once and added to the root in order of first
				// appearance.
				DefaultMutableTreeNode groupNode = (DefaultMutableTreeNode) groups.get(group);
				if (groupNode == null)
				{
					groupNode = new DefaultMutableTreeNode(group);
					groups.put(group, groupNode);
					root.add(groupNode);
				}
				groupNode.add(new TableNode(schema, rs.getString("TABLE_NAME")));
			}
			rs.close();
			statusLabel.setText("Double-click a table to add it; drag from a column and click a column of another table to join them.");
		}
		catch (SQLException e)
		{
			log.put("QueryDialog: " + e);
			statusLabel.setText(e.getMessage());
		}
		// Nodes were added straight to the root without model events, so the tree must be reloaded
		// to show them.
		treeModel.reload();
		// With one group, it is expanded; otherwise only the group named like the session's schema
		// is. For example, groups PUBLIC and SYS with schema PUBLIC expand only PUBLIC.
		for (int i = 0; i < root.getChildCount(); i++)
		{
			DefaultMutableTreeNode groupNode = (DefaultMutableTreeNode) root.getChildAt(i);
			if (root.getChildCount() == 1 || groupNode.toString().equals(current))
				tableTree.expandPath(new TreePath(groupNode.getPath()));
		}
	}

	/**
	 * Opens a frame of the table's columns, the * row first.
	 */
	public QueryFrame openTable(TableNode pNode)
	{
		Vector columns = new Vector();
		// "*" at index 0 keeps list index i equal to column i and makes row 0 the all-columns row.
		columns.add("*");
		try
		{
			ResultSet rs = tableConnection.getSession().getMetaData().getColumns(null, pNode.getSchemaName(), pNode.getTableName(), "%");
			while (rs.next())
			{
				// the names are patterns, so a "_" may match other tables too
				if (rs.getString("TABLE_NAME").equals(pNode.getTableName()))
					columns.add(rs.getString("COLUMN_NAME"));
			}
			rs.close();
		}
		catch (SQLException e)
		{
			log.put("QueryDialog: " + e);
			statusLabel.setText(e.getMessage());
			return null;
		}
		// addTable returns null when the frame rejects the table name.
		QueryFrame frame = queryTab.addTable(pNode, (String[]) columns.toArray(new String[0]));
		if (frame == null)
			statusLabel.setText("Cannot open " + pNode + ": a table name needs at least 3 characters here.");
		return frame;
	}

	/**
	 * Matches table and column, and also the alias unless pAlias is null, in which case any alias
	 * matches. Returns the first matching row.
	 */
	private int findRow(String pTable, String pAlias, String pColumn)
	{
		for (int i = 0; i < rowModel.getRowCount(); i++)
		{
			if (rowModel.getValueAt(i, 0).equals(pTable) && rowModel.getValueAt(i, 2).equals(pColumn)
				&& (pAlias == null || rowModel.getValueAt(i, 1).equals(pAlias)))
				return i;
		}
		return -1;
	}

	public void addRow(String pTable, String pAlias, String pColumn)
	{
		if (findRow(pTable, pAlias, pColumn) < 0)
			rowModel.addRow(new Object[] {pTable, pAlias, pColumn});
		// The SQL is rewritten even when the row already existed.
		queryTab.generateSQL();
	}

	/**
	 * With the same table open twice, the row that goes is the one whose frame has the column
	 * unticked.
	 */
	public void removeRow(String pTable, String pColumn)
	{
		Vector frames = queryTab.getQueryFrames();
		int row = -1;
		// Frames are scanned in the order they were opened, and the scan stops at the first frame
		// of pTable that has pColumn unticked. For example, with one table open as aliases a and b
		// and the column unticked only in b, the (table, b, column) row goes.
		for (int f = 0; f < frames.size() && row < 0; f++)
		{
			QueryFrame frame = (QueryFrame) frames.get(f);
			CheckListItem[] items = frame.getColumnModel();
			// Starts at 1 to skip the * row.
			for (int i = 1; i < items.length && pTable.equals(frame.getTableName()); i++)
			{
				if (items[i].toString().equals(pColumn) && !items[i].isSelected())
					row = findRow(pTable, frame.getTableAlias(), pColumn);
			}
		}
		// If no frame pins the alias, the first row of that table and column, under any alias,
		// goes.
		if (row < 0)
			row = findRow(pTable, null, pColumn);
		if (row >= 0)
			rowModel.removeRow(row);
		queryTab.generateSQL();
	}

	public void removeAliasRows(String pAlias)
	{
		// Walks backwards so each removal does not shift rows still to be checked. The SQL is not
		// rewritten here; the caller does that.
		for (int i = rowModel.getRowCount() - 1; i >= 0; i--)
		{
			if (rowModel.getValueAt(i, 1).equals(pAlias))
				rowModel.removeRow(i);
		}
	}

	public void setSQL(String pSql)
	{
		sqlArea.setText(pSql);
	}

	public String getSQL()
	{
		return sqlArea.getText();
	}

	/**
	 * The SQL as it stands in the area (it may have been edited) becomes a Qlet on the current
	 * dashboard.
	 */
	public Qlet createQlet()
	{
		// Takes the area's text, so hand edits are kept. It needs some text and a loaded
		// connection.
		String sql = getSQL().trim();
		if (sql.length() == 0 || tableConnection == null)
		{
			statusLabel.setText("Open a table and tick its columns first.");
			return null;
		}
		// When the object limit check fails, nothing is created and the status line is left
		// unchanged.
		if (!Global.getSuperParent().checkObjectLimit())
			return null;
		String name = nameField.getText().trim();
		// A blank name becomes "Query".
		Qlet qlet = new Qlet(name.length() == 0 ? "Query" : name, tableConnection, sql);
		Global.getSuperParent().getCurrentDashboard().addPortlet(qlet);
		statusLabel.setText("Qlet " + qlet.getQletName() + " created.");
		return qlet;
	}
}
