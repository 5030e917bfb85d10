/*
 * Runs a SQL query on a database connection and shows the rows in a table inside an internal
 * frame, with a popup for refresh, parameters, drill setup, column properties, charting and
 * exports. Name and look live in the properties map, while per-column settings and drills sit in
 * two maps keyed by model column name. getDisplayFrame builds the frame, model and table on first
 * use, and getQueryModel, getQueryTable and refreshPortlet call it first. refreshPortlet hands the
 * parameter-filled SQL to the model; each model change later runs queryDone, which reapplies all
 * column settings and updates the status line. A double-click on a cell hands that row's values to
 * each drill of its column.
 */
package SymeRio;

import dbUtil.CellSettings;
import dbUtil.ExportData;
import dbUtil.JTableR;
import dbUtil.TextParser;
import dbUtil.dbAdapter;
import dbUtil.dbInstance;
import dbUtil.log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

/**
 * A SQL query shown as a table portlet. Its look is a property map over the QletSettings names;
 * columns may carry their own properties (ColumnPropertyValues) and drills (DrillSettings). A Qlet
 * made with a name alone holds a dashboard's settings and is never shown.
 */
public class Qlet implements PortletInterface
{
	/**
	 * Only the three-argument constructor raises it, giving each query Qlet its id; QletDialog
	 * reads it to propose the next default name.
	 */
	static int qletCount = 0;

	private String qletID;
	/**
	 * Starts as QletSettings' defaults; the typed getters below cast these values, so each key
	 * must hold a value of the matching type.
	 */
	private Hashtable properties;
	private dbInstance connection;
	private String queryStr;
	private String alternateQuery;
	private String moreDetails    = "";
	private String runtimeDisplay = "";
	/**
	 * Keyed by the column name as the model reports it, so a column renamed in the SQL no longer
	 * finds its values.
	 */
	private Hashtable columnValues = new Hashtable();
	/**
	 * Maps a column name to a Vector of DrillSettings; no entry means the column has no drill.
	 */
	private Hashtable columnDrills = new Hashtable();

	private dbAdapter queryModel;
	private JTableR queryTable;
	private JInternalFrame displayFrame;
	private JLabel statusLabel = new JLabel(" ");
	private JPopupMenu popup;
	/**
	 * The view column under the last popup trigger, -1 when it was outside every column;
	 * popupAction turns it into a name.
	 */
	private int popupColumn;

	JMenuItem refreshItem     = new JMenuItem("Refresh");
	JMenuItem parameterItem   = new JMenuItem("Parameters");
	JMenuItem drillItem       = new JMenuItem("Drill Setup");
	JMenuItem columnItem      = new JMenuItem("Column Properties");
	JMenuItem chartItem       = new JMenuItem("Create Chart");
	JMenuItem csvItem         = new JMenuItem("CSV");
	JMenuItem excelItem       = new JMenuItem("Excel");
	JMenuItem pdfItem         = new JMenuItem("PDF with Drill Report");
	JMenuItem htmlItem        = new JMenuItem("HTML");
	JMenuItem tablePdfItem    = new JMenuItem("Table PDF");
	JMenuItem cacheItem       = new JMenuItem("Local Cache Table");

	/**
	 * A dashboard's settings: the properties only, no id, query or frame.
	 */
	public Qlet(String pName)
	{
		properties = QletSettings.getDefaultProperties();
		// Put after the defaults so the given name replaces any default Name.
		properties.put("Name", pName);
	}

	public Qlet(String pName, dbInstance pConnection, String pSql)
	{
		this(pName);
		// The counter rises before the id is built, so the first query Qlet gets "q1", the second
		// "q2".
		qletCount++;
		qletID     = "q" + qletCount;
		connection = pConnection;
		queryStr   = pSql;
		// The trimmed name with each character other than a letter, digit or underscore made an
		// underscore, e.g. " Top Sales-Q1 " becomes "Top_Sales_Q1".
		properties.put("description", pName.trim().replaceAll("[^A-Za-z0-9_]", "_"));
	}

	public String getQletID()
	{
		return qletID;
	}

	public String getPortletID()
	{
		return qletID;
	}

	public String getQletName()
	{
		return (String) properties.get("Name");
	}

	public String toString()
	{
		return getQletName();
	}

	public int compareTo(Object o)
	{
		// Orders by the names toString gives; against a non-Qlet it compares with that object's
		// toString.
		return toString().compareTo(o.toString());
	}

	public Object getPropertyValue(String pName)
	{
		return properties.get(pName);
	}

	public void setPropertyValue(String pName, Object pValue)
	{
		properties.put(pName, pValue);
		// Only a change of Name retitles, and only once the frame exists.
		if (pName.equals("Name") && displayFrame != null)
			updateTitle();
	}

	public dbInstance getConnection()
	{
		return connection;
	}

	public void setConnection(dbInstance pConnection)
	{
		connection = pConnection;
	}

	public String getQueryStr()
	{
		return queryStr;
	}

	public void setQueryStr(String pSql)
	{
		queryStr = pSql;
		// A new SQL drops any alternate query, so the next refresh runs the new SQL.
		alternateQuery = null;
	}

	public void setAlternateQuery(String pSql)
	{
		alternateQuery = pSql;
	}

	public void setMoreDetails(String pDetails)
	{
		moreDetails = pDetails;
		updateTitle();
	}

	public void setRuntimeDisplay(String pDisplay)
	{
		runtimeDisplay = pDisplay;
		updateTitle();
	}

	/**
	 * The SQL that runs: the alternate query when one is set, else the Qlet's SQL; parameters
	 * still in it take their defaults, then the global parameters are filled in.
	 */
	public String getModifiedSql()
	{
		String sql = (alternateQuery != null) ? alternateQuery : queryStr;
		Vector names = TextParser.getSqlMatchList(sql);
		if (names != null)
		{
			Vector values = new Vector();
			// The parameter names come from the SQL; Global fills values from them, and the
			// match-replace then puts those values into the SQL.
			Global.seperateParamList(names, values);
			sql = TextParser.getSqlMatchReplace(sql, values);
		}
		// Global parameters are filled last, after the Qlet's own parameter markers are replaced.
		return Global.processGlobalParam(sql);
	}

	public boolean hasParametersDefined()
	{
		// Looks only at the Qlet's own SQL, not at an alternate query.
		return queryStr != null && TextParser.getSqlMatchList(queryStr) != null;
	}

	public boolean includeInReporting()
	{
		// Compares text, so Boolean.TRUE and the string "true" both count; a missing value becomes
		// "null" and counts as false.
		return "true".equals(String.valueOf(properties.get("IncludeInReporting")));
	}

	public Color getHeaderBackgroundColor() { return (Color) properties.get("HeaderBackgroundColor"); }
	public Color getHeaderFontColor()       { return (Color) properties.get("HeaderFontColor"); }
	public Font  getHeaderFont()            { return (Font) properties.get("HeaderFont"); }
	public Color getBackgroundColor()       { return (Color) properties.get("BackgroundColor"); }
	public Color getRowColor()              { return (Color) properties.get("RowColor"); }
	public Color getDataFontColor()         { return (Color) properties.get("DataFontColor"); }
	public Color getRowFontColor()          { return (Color) properties.get("RowFontColor"); }
	public Font  getDataFont()              { return (Font) properties.get("DataFont"); }
	public Font  getRowFont()               { return (Font) properties.get("RowFont"); }
	public Color getGridColor()             { return (Color) properties.get("GridColor"); }
	public Color getdbBackgroundColor()     { return (Color) properties.get("DashboardBackgroundColor"); }
	public Color getdbForegroundColor()     { return (Color) properties.get("DashboardForegroundColor"); }

	public int getRowFreq()
	{
		try
		{
			// A RowFrequency that is not a number gives 1; the trim lets a padded value such as "
			// 3 " parse as 3.
			return Integer.parseInt(properties.get("RowFrequency").toString().trim());
		}
		catch (NumberFormatException e)
		{
			return 1;
		}
	}

	public ColumnPropertyValues findColumnValues(String pColumn)
	{
		return (ColumnPropertyValues) columnValues.get(pColumn);
	}

	public void setColumnValues(String pColumn, ColumnPropertyValues pValues)
	{
		columnValues.put(pColumn, pValues);
	}

	/**
	 * The drills of a column, or null when it has none.
	 */
	public Vector getColumnDrills(String pColumn)
	{
		return (Vector) columnDrills.get(pColumn);
	}

	public void addColumnDrill(String pColumn, DrillSettings pDrill)
	{
		// The Vector is made on a column's first drill; later drills append, and processCellDrill
		// runs them in that order.
		Vector v = getColumnDrills(pColumn);
		if (v == null)
		{
			v = new Vector();
			columnDrills.put(pColumn, v);
		}
		v.add(pDrill);
	}

	public dbAdapter getQueryModel()
	{
		// Building the frame also builds the model and the table, so after this call the model is
		// set.
		if (queryModel == null)
			getDisplayFrame();
		return queryModel;
	}

	public JTableR getQueryTable()
	{
		if (queryTable == null)
			getDisplayFrame();
		return queryTable;
	}

	/**
	 * The frame is made on first use, with the table, its status line and its popup.
	 */
	public JInternalFrame getDisplayFrame()
	{
		// Built once; closing only hides the frame (HIDE_ON_CLOSE), so the same frame and table
		// come back on later calls.
		if (displayFrame != null)
			return displayFrame;

		queryModel = new dbAdapter(connection);
		queryTable = new JTableR(queryModel);
		queryTable.getTableHeader().setDefaultRenderer(Global.headerRenderer);
		queryModel.addTableModelListener(new TableModelListener()
		{
			public void tableChanged(TableModelEvent e)
			{
				// the table makes its columns anew on the same event, so the settings follow it
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						queryDone();
					}
				});
			}
		});

		// The flags make the frame resizable, closable, maximizable and iconifiable.
		displayFrame = new JInternalFrame(getQletName(), true, true, true, true);
		displayFrame.setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
		displayFrame.getContentPane().setLayout(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane(queryTable);
		displayFrame.getContentPane().add(scrollPane, BorderLayout.CENTER);
		displayFrame.getContentPane().add(statusLabel, BorderLayout.SOUTH);
		displayFrame.setSize(420, 220);

		// The popup is built before the listener that shows it is attached.
		createPopupMenu();
		MouseAdapter ma = new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				checkPopup(e);
			}

			public void mouseReleased(MouseEvent e)
			{
				checkPopup(e);
			}

			public void mouseClicked(MouseEvent e)
			{
				// Only double-clicks on the table body drill; the same listener on the header and
				// the viewport ignores them.
				if (e.getClickCount() == 2 && e.getSource() == queryTable)
					processCellDrill(queryTable.rowAtPoint(e.getPoint()), queryTable.columnAtPoint(e.getPoint()));
			}
		};
		queryTable.addMouseListener(ma);
		queryTable.getTableHeader().addMouseListener(ma);
		// the frame's body too, so a Qlet whose query failed (no columns, no rows) still has its popup
		scrollPane.getViewport().addMouseListener(ma);
		// The design items follow the global view mode as soon as the frame exists.
		setViewMode(Global.viewMode);
		return displayFrame;
	}

	private void checkPopup(MouseEvent e)
	{
		if (!e.isPopupTrigger())
			return;
		// Converted to table coordinates because the trigger may come from the header or the
		// viewport; outside every column columnAtPoint gives -1.
		popupColumn = queryTable.columnAtPoint(SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), queryTable));
		popup.show(e.getComponent(), e.getX(), e.getY());
	}

	/**
	 * The model column name at a view column, the first column when there is none.
	 */
	public String getColumnNameAt(int pViewColumn)
	{
		// With no columns (no query run yet, or a failed one) the result is null, and the editors
		// receive that as the column.
		if (queryModel.getColumnCount() == 0)
			return null;
		// A -1 from a click past the last column becomes the first column.
		if (pViewColumn < 0)
			pViewColumn = 0;
		// Converted through the column model, so a column dragged to another place still names its
		// model column.
		return queryModel.getColumnName(queryTable.convertColumnIndexToModel(pViewColumn));
	}

	private void createPopupMenu()
	{
		popup = new JPopupMenu();
		ActionListener menuListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				popupAction(e.getSource());
			}
		};
		JMenu exportMenu = new JMenu("Export");
		JMenuItem[] items = {refreshItem, parameterItem, drillItem, columnItem, chartItem};
		for (int i = 0; i < items.length; i++)
		{
			popup.add(items[i]);
			items[i].addActionListener(menuListener);
		}
		JMenuItem[] exports = {csvItem, excelItem, pdfItem, htmlItem, tablePdfItem, cacheItem};
		for (int i = 0; i < exports.length; i++)
		{
			exportMenu.add(exports[i]);
			exports[i].addActionListener(menuListener);
		}
		popup.addSeparator();
		popup.add(exportMenu);
	}

	private void popupAction(Object pSource)
	{
		// Worked out for every item, though only Drill Setup and Column Properties use it.
		String column = getColumnNameAt(popupColumn);

		if (pSource == refreshItem)
			refreshPortlet(true);
		else if (pSource == parameterItem)
			Global.getParameterEditor().showEditor(this);
		else if (pSource == drillItem)
			Global.getDrillEditor().showEditor(this, column);
		else if (pSource == columnItem)
			Global.cpEditor.showEditor(this, column);
		else if (pSource == chartItem)
			Global.qlet2chartEditor.showEditor(this);
		else
			export(pSource);
	}

	/**
	 * Each export runs on its own thread, so the status bar's Stop can end it.
	 */
	private void export(final Object pSource)
	{
		// Set on the Swing thread before the export thread starts; the path ends with the
		// platform's file separator.
		ExportQlet.setOutputPath(Global.thisData.getExportPath() + Global.fileSeparator);
		new Thread()
		{
			public void run()
			{
				if (pSource == csvItem)
					ExportQlet.exportQlet2CSV(Qlet.this, true);
				else if (pSource == excelItem)
				{
					ExportData.excelOutput(queryTable, new File(ExportQlet.getOutputPath() + ExportQlet.getOutFileName(Qlet.this.toString()) + ".xls"));
					ExportQlet.exportComplete();
				}
				else if (pSource == pdfItem)
				{
					// The PDF and HTML exports of a single Qlet both set the drill flag first.
					ExportQlet.setDrillFlag(true);
					ExportQlet.exportSingleQlet2Pdf(Qlet.this, null);
				}
				else if (pSource == htmlItem)
				{
					ExportQlet.setDrillFlag(true);
					ExportQlet.exportSingleQlet2Html(Qlet.this, null);
				}
				else if (pSource == tablePdfItem)
					ExportQlet.tableToPDF(Qlet.this.toString(), queryTable);
				else if (pSource == cacheItem)
				{
					Global.getSuperParent().getConnectDialog().getLocalCacheConnection();
					ExportQlet.exportQlet2CacheTable(Qlet.this, true, null);
				}
			}
		}.start();
	}

	/**
	 * The design items (drills, column properties, charts) are off in view mode.
	 */
	public void setViewMode(boolean pFlag)
	{
		drillItem.setEnabled(!pFlag);
		columnItem.setEnabled(!pFlag);
		chartItem.setEnabled(!pFlag);
	}

	/**
	 * A double-click on a cell runs each drill of its column with the values of this row.
	 */
	public void processCellDrill(int pRow, int pViewColumn)
	{
		// A -1 from rowAtPoint or columnAtPoint, a click outside the cells, does nothing.
		if (pRow < 0 || pViewColumn < 0)
			return;
		// Drills are keyed by model column name, so the view column is converted first.
		int mc = queryTable.convertColumnIndexToModel(pViewColumn);
		String column = queryModel.getColumnName(mc);
		Vector drills = getColumnDrills(column);
		if (drills == null)
			return;

		for (int d = 0; d < drills.size(); d++)
		{
			DrillSettings ds = (DrillSettings) drills.get(d);
			// Each drill gets the values of its own drill columns; the last argument is the column
			// name in title case, "=", and the clicked cell's value.
			Global.processDrill(ds.getDrillQletID(), getDrillValues(ds, pRow), TextParser.toTitleCase(column) + "=" + queryModel.getValueAt(pRow, mc));
		}
	}

	/**
	 * The values a drill hands its target from model row pRow: each drill column's value, or the
	 * name itself when it is no column.
	 */
	public Vector getDrillValues(DrillSettings pDrill, int pRow)
	{
		Vector values = new Vector();
		Vector cols = pDrill.getDrillColumns();
		for (int i = 0; i < cols.size(); i++)
		{
			int idx = findModelColumn((String) cols.get(i));
			// A drill column the query lacks is passed as its own text, so a fixed value can be
			// handed on; cell values become strings, a null cell becoming "null".
			values.add(idx < 0 ? cols.get(i) : String.valueOf(queryModel.getValueAt(pRow, idx)));
		}
		return values;
	}

	public int findModelColumn(String pColumn)
	{
		// Exact, case-sensitive match; -1 when no column has the name.
		for (int i = 0; i < queryModel.getColumnCount(); i++)
			if (queryModel.getColumnName(i).equals(pColumn))
				return i;
		return -1;
	}

	/**
	 * Runs the query again; a connection that was closed (or read back from the saved list) is
	 * opened first.
	 */
	public void refreshPortlet(boolean pShow)
	{
		getDisplayFrame();
		// A Qlet without a connection, such as the settings-only kind, never runs.
		if (connection == null)
			return;
		// Reconnects only when a main window exists to supply the connect dialog.
		if (!connection.isLive() && Global.getSuperParent() != null)
			Global.getSuperParent().getConnectDialog().reconnect(connection);
		// Shows "Running..." until queryDone replaces it with the result or the error.
		statusLabel.setText("Running...");
		// The connection is set again on each refresh, before the SQL with its parameters filled
		// runs.
		queryModel.setConnection(connection);
		queryModel.executeQuery(getModifiedSql());
		if (pShow)
			Global.setQletFocus(this);
	}

	private void queryDone()
	{
		// Change events that arrive while the query still runs are skipped; the settings are
		// applied once it has ended.
		if (queryModel.isRunning())
			return;
		applyQlet2AllColumnsSettings();
		// An error message takes precedence; otherwise the status shows the row count and the time
		// of this update.
		if (queryModel.getErrorMessage() != null)
			statusLabel.setText("Error: " + queryModel.getErrorMessage());
		else
			statusLabel.setText(queryModel.getRowCount() + " rows  " + TextParser.getDisplayDate(new Date()));
	}

	private void updateTitle()
	{
		// Name, runtime display and details joined by single spaces; empty parts leave trailing
		// spaces.
		if (displayFrame != null)
			displayFrame.setTitle(getQletName() + " " + runtimeDisplay + " " + moreDetails);
	}

	/**
	 * Applies the Qlet's properties to its table, and each column's own values (width, colours,
	 * fonts, number and date formats) to that column. As in the exports, the number format is
	 * for decimal columns.
	 */
	public void applyQlet2AllColumnsSettings()
	{
		// Nothing to style before getDisplayFrame has built the table.
		if (queryTable == null)
			return;
		// The Qlet-wide colours, fonts, row frequency and default formats; a column with no values
		// of its own is styled with these.
		CellSettings def = new CellSettings(getBackgroundColor(), getRowColor(), getDataFontColor(), getRowFontColor(),
		        getDataFont(), getRowFont(), getRowFreq(), 75, getPropertyValue("DefaultNumberFormat").toString(),
		        getPropertyValue("DefaultDateFormat").toString(), true);
		queryTable.setTableDefaultSettings(def);
		try
		{
			// A RowHeight that is not a number is logged and the current height kept.
			queryTable.setRowHeight(Integer.parseInt(getPropertyValue("RowHeight").toString().trim()));
		}
		catch (NumberFormatException e)
		{
			log.put("Qlet: row height not a number");
		}
		queryTable.setGridColor(getGridColor());
		queryTable.getTableHeader().setBackground(getHeaderBackgroundColor());
		queryTable.getTableHeader().setForeground(getHeaderFontColor());
		queryTable.getTableHeader().setFont(getHeaderFont());

		for (int vi = 0; vi < queryTable.getColumnCount(); vi++)
		{
			TableColumn tc = queryTable.getColumnModel().getColumn(vi);
			int mi = tc.getModelIndex();
			String column = queryModel.getColumnName(mi);
			CellSettings cs = ExportQlet.getColumnSettings(this, column, def);

			// Drillable columns are marked "(++Drill)" in the header only; getColumnNameAt and the
			// drills read the model's name, so the mark never reaches them.
			tc.setHeaderValue(TextParser.toTitleCase(column) + (getColumnDrills(column) != null ? "(++Drill)" : ""));
			// the header measures each column's own renderer, so its height fits the highest header
			tc.setHeaderRenderer(Global.headerRenderer);
			// Passing null when the column's settings are the defaults object itself lets the
			// table use its defaults for it.
			queryTable.setColumnSettings(mi, (cs == def) ? null : cs);
			tc.setPreferredWidth(cs.getColumnWidth());

			// The renderer follows the model's column class: BigDecimal gets the number format,
			// Date the date format, others keep the table's renderer.
			Class k = queryModel.getColumnClass(mi);
			if (BigDecimal.class.isAssignableFrom(k))
				tc.setCellRenderer(Global.getNumberRenderer(cs.getNumberFormat()));
			else if (Date.class.isAssignableFrom(k))
				tc.setCellRenderer(Global.getDateRenderer(cs.getDateFormat()));
		}
		// Retitles and repaints header and table so new header heights and cell formats show at
		// once.
		updateTitle();
		queryTable.getTableHeader().resizeAndRepaint();
		queryTable.repaint();
	}
}
