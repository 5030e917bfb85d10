package SymeRio;

import dbUtil.TextParser;
import dbUtil.dbInstance;
import dbUtil.log;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JTextField;

/**
 * A parameter portlet: a pick list (PLET: rows of a query, STATIC: fixed values), a date (DATE)
 * or a text (FIELD) whose value the Qlets take through G_PARAM<pN:col>. A new value runs again
 * the portlets that use it.
 */
public class Plet
{
	/**
	 * Counts every Plet made in this run, so IDs run p1, p2, … and do not repeat.
	 */
	static int pletCount = 0;
	public static final String ALL_VALUES = "ALL Values";

	private String pletID;
	private String pletName;
	private String dataType;
	private String queryStr = "";
	private dbInstance connection;
	private Hashtable properties = new Hashtable();
	private PletValue allEntry;
	private boolean loading;
	private JInternalFrame displayFrame;

	JComboBox comboBox   = new JComboBox();
	JTextField valueField = new JTextField(12);

	public Plet(String pName, String pDataType)
	{
		pletCount++;
		pletID   = "p" + pletCount;
		pletName = pName;
		dataType = pDataType;

		// Default properties: no "ALL Values" entry, and empty column labels until a PLET query
		// has run.
		properties.put("EnableAllValue", "NONE");
		properties.put("ValueColumn", "");
		for (int i = 1; i <= 5; i++)
			properties.put("IDColumn" + i, "");

		comboBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// Fills made by loadValues also fire SELECTED. The loading flag stops each one
				// from running the dependent portlets again.
				if (e.getStateChange() == ItemEvent.SELECTED && !loading)
					valueChanged();
			}
		});
		// Fires on Enter.
		valueField.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				valueChanged();
			}
		});
	}

	public String getPletID()
	{
		return pletID;
	}

	public String getDataType()
	{
		return dataType;
	}

	public String toString()
	{
		return pletName;
	}

	public void setConnection(dbInstance pConnection)
	{
		connection = pConnection;
	}

	public dbInstance getConnection()
	{
		return connection;
	}

	/**
	 * PLET: the query of the pick list; STATIC: the values, comma separated; DATE and FIELD: the
	 * first text of the field (a DATE with none starts at today).
	 */
	public void setQueryStr(String pStr)
	{
		// A null value is stored as "".
		queryStr = (pStr == null) ? "" : pStr.trim();
	}

	public String getQueryStr()
	{
		return queryStr;
	}

	public Object getPropertyValue(String pName)
	{
		return properties.get(pName);
	}

	public void setPropertyValue(String pName, Object pValue)
	{
		properties.put(pName, pValue);
	}

	private boolean isList()
	{
		return dataType.equals("PLET") || dataType.equals("STATIC");
	}

	/**
	 * Fills the pick list (PLET runs its query, STATIC splits its values) or the field; the last
	 * saved value is selected again when it is still there.
	 */
	public void loadValues() throws SQLException
	{
		if (!isList())
		{
			String text = queryStr;
			// A DATE with no starting text takes today, as yyyy-MM-dd, for example 2000-01-31.
			if (text.length() == 0 && dataType.equals("DATE"))
				text = TextParser.get_sysdate("yyyy-MM-dd");
			valueField.setText(text);
			saveValue();
			return;
		}

		Vector values = new Vector();
		if (dataType.equals("STATIC"))
		{
			// Blank parts are dropped: "a, b,,c" gives a, b and c.
			String[] parts = queryStr.split(",");
			for (int i = 0; i < parts.length; i++)
				if (parts[i].trim().length() > 0)
					values.add(new PletValue(parts[i].trim()));
		}
		else
			values = queryValues();

		// loading must stay true for the whole refill, until the old selection has been restored.
		loading = true;
		comboBox.removeAllItems();
		allEntry = null;
		if (String.valueOf(properties.get("EnableAllValue")).startsWith("INCLUDE_ALL"))
		{
			allEntry = new PletValue(ALL_VALUES);
			comboBox.addItem(allEntry);
		}
		for (int i = 0; i < values.size(); i++)
			comboBox.addItem(values.get(i));

		Object last = properties.get("LastSavedValue");
		// Entries are matched by their text. The loop does not stop at a match, so with duplicates
		// the last one wins.
		for (int i = 0; last != null && i < comboBox.getItemCount(); i++)
			if (comboBox.getItemAt(i).toString().equals(last.toString()))
				comboBox.setSelectedIndex(i);
		loading = false;
		// Fired once after the fill, to record the selection without running the users of this
		// Plet.
		saveValue();
	}

	/**
	 * Runs the PLET query: the first column is the value shown, the next (at most five) are
	 * ID1..ID5; their labels become ValueColumn and IDColumn1..5.
	 */
	private Vector queryValues() throws SQLException
	{
		if (connection == null)
			throw new SQLException("No connection chosen for the Plet " + pletName);
		// A connection that has dropped is reconnected before it is used.
		if (!connection.isLive() && Global.getSuperParent() != null)
			Global.getSuperParent().getConnectDialog().reconnect(connection);
		Connection conn = connection.getSession();
		if (conn == null || conn.isClosed())
			throw new SQLException("There is no database connection to execute the query.");

		Vector values = new Vector();
		Statement stmt = conn.createStatement();
		try
		{
			String sql = Global.processGlobalParam(queryStr);
			log.put("Plet " + pletID + ": executing " + sql);
			ResultSet rs = stmt.executeQuery(sql);
			ResultSetMetaData md = rs.getMetaData();
			// At most five ID columns are read. For example, 8 columns give 5 IDs and the last two
			// are ignored; 1 column gives none.
			int idCount = Math.min(md.getColumnCount() - 1, 5);

			properties.put("ValueColumn", md.getColumnLabel(1));
			for (int i = 1; i <= 5; i++)
				properties.put("IDColumn" + i, (i <= idCount) ? md.getColumnLabel(i + 1) : "");

			while (rs.next())
			{
				String[] ids = new String[idCount];
				for (int i = 0; i < idCount; i++)
					ids[i] = TextParser.strNull(rs.getString(i + 2), "NULL");
				values.add(new PletValue(TextParser.strNull(rs.getString(1), "NULL"), ids));
			}
			rs.close();
		}
		finally
		{
			// Closing the statement also closes its result set, even after a failure.
			stmt.close();
		}
		return values;
	}

	private void saveValue()
	{
		if (isList())
		{
			// With nothing selected, the previous LastSavedValue is kept.
			if (comboBox.getSelectedItem() != null)
				properties.put("LastSavedValue", comboBox.getSelectedItem());
		}
		else
			properties.put("LastSavedValue", new PletValue(valueField.getText()));
	}

	/**
	 * A new value: kept as LastSavedValue, and the portlets that use this Plet run again.
	 */
	void valueChanged()
	{
		saveValue();
		log.put("Plet " + pletID + ": new value " + getDisplayValue());
		if (Global.getSuperParent() != null && Global.getSuperParent().getCurrentDashboard() != null)
			Global.getSuperParent().getCurrentDashboard().refreshPletUsers(pletID);
	}

	public String getDateValue()
	{
		return valueField.getText();
	}

	public String getFieldValue()
	{
		return valueField.getText();
	}

	/**
	 * The value shown: the selected entry ("ALL Values" for that entry) or the field's text.
	 */
	public String getDisplayValue()
	{
		if (!isList())
			return valueField.getText();
		Object o = comboBox.getSelectedItem();
		return (o == null) ? null : o.toString();
	}

	/**
	 * Every entry but "ALL Values", the column pColumn of each joined with ",", each in single
	 * quotes when pAsChar.
	 */
	public String getAllValues(String pColumn, boolean pAsChar)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < comboBox.getItemCount(); i++)
		{
			PletValue pv = (PletValue) comboBox.getItemAt(i);
			// The "ALL Values" entry is found by identity, so a real value with the same text is
			// still listed.
			if (pv == allEntry)
				continue;
			if (sb.length() > 0)
				sb.append(",");
			// Values A and B give 'A','B' when pAsChar, otherwise A,B.
			sb.append(pAsChar ? "'" + pv.getValue(pColumn) + "'" : pv.getValue(pColumn));
		}
		return sb.toString();
	}

	public JComboBox getComboBox()
	{
		return comboBox;
	}

	/**
	 * A small frame with the pick list, or with the field (Enter takes a new value).
	 */
	public JInternalFrame getDisplayFrame()
	{
		// Built once. Closing only hides the frame, so the same frame is shown again next time.
		if (displayFrame != null)
			return displayFrame;

		// The frame can be resized, closed and iconified, but not maximized.
		displayFrame = new JInternalFrame(pletName + " (" + pletID + ")", true, true, false, true);
		displayFrame.setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
		displayFrame.getContentPane().setLayout(new BorderLayout());
		displayFrame.getContentPane().add(isList() ? (Component) comboBox : valueField, BorderLayout.CENTER);
		displayFrame.setSize(240, 75);
		return displayFrame;
	}
}
