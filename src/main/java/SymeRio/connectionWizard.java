/*
 * Keeps the list of dbInstance connections and the form that creates them. Connect reads the five
 * fields, checks the driver through dbDriver, opens a session with DriverManager and stores the
 * result by name through addConnection, which replaces a listed entry of the same name, ignoring
 * case. Selecting a listed connection copies its details back into the form. TNS import lists
 * host#port#sid entries, and picking one writes a thin URL and driver class into the form.
 * QueryDialog reads the list and calls reconnect, and two getters reopen named or cache
 * connections whose sessions are not live.
 */
package SymeRio;

import dbUtil.JlistRenderer;
import dbUtil.TnsParser;
import dbUtil.dbDriver;
import dbUtil.dbInstance;
import dbUtil.log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The connect dialog: opens a JDBC connection from a driver class, URL, user, password and name,
 * keeps the list of connections (saved encrypted at exit), imports Oracle entries from a
 * tnsnames.ora file, and opens the QuickBooks and local cache connections for the QuickBooks syncs.
 */
public class connectionWizard extends JDialog
{
	/**
	 * The cache keeps this name in the list, so addConnection replaces an older cache entry rather
	 * than adding a second one.
	 */
	static final String cacheName   = "LocalCache";
	static final String cacheDriver = "org.hsqldb.jdbc.JDBCDriver";

	/**
	 * Held by reference: getConnectionList hands out this very vector and setConnectionList adopts
	 * the caller's. Changes made through either show in the JList only after refreshList.
	 */
	Vector connections = new Vector();
	/**
	 * Set by Connect and by getLocalCacheConnection; reconnect does not change it.
	 */
	dbInstance lastConnection;
	dbInstance localCache;
	Frame parentFrame;

	JTextField driverField       = new JTextField("org.hsqldb.jdbc.JDBCDriver", 30);
	JTextField urlField          = new JTextField(30);
	JTextField userField         = new JTextField(30);
	JPasswordField passwordField = new JPasswordField(30);
	JTextField nameField         = new JTextField(30);
	JButton connectBT            = new JButton("Connect");
	JButton tnsBT                = new JButton("TNS Import");
	JButton closeBT              = new JButton("Close");
	JList connectionList         = new JList();
	JList tnsList                = new JList();
	JLabel messageLabel          = new JLabel(" ");

	public connectionWizard(Frame pParent)
	{
		super(pParent, "Connect", false);
		parentFrame = pParent;

		JPanel labels = new JPanel(new GridLayout(5, 1, 4, 4));
		labels.add(new JLabel("Driver class "));
		labels.add(new JLabel("URL "));
		labels.add(new JLabel("User "));
		labels.add(new JLabel("Password "));
		labels.add(new JLabel("Connection name "));
		JPanel fields = new JPanel(new GridLayout(5, 1, 4, 4));
		fields.add(driverField);
		fields.add(urlField);
		fields.add(userField);
		fields.add(passwordField);
		fields.add(nameField);
		JPanel form = new JPanel(new BorderLayout());
		form.add(labels, BorderLayout.WEST);
		form.add(fields, BorderLayout.CENTER);
		form.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

		connectionList.setCellRenderer(new JlistRenderer(Color.white, Color.black, new Color(230, 236, 245), Color.black));
		connectionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		connectionList.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// Adjusting events are skipped, so a drag selection fills the form only once.
				if (!e.getValueIsAdjusting())
					showConnection((dbInstance)connectionList.getSelectedValue());
			}
		});
		tnsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tnsList.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				if (!e.getValueIsAdjusting())
					pickTnsEntry((String)tnsList.getSelectedValue());
			}
		});

		JScrollPane listScroll = new JScrollPane(connectionList);
		listScroll.setBorder(BorderFactory.createTitledBorder("Connections"));
		listScroll.setPreferredSize(new Dimension(420, 140));
		JScrollPane tnsScroll = new JScrollPane(tnsList);
		tnsScroll.setBorder(BorderFactory.createTitledBorder("TNS entries"));
		tnsScroll.setPreferredSize(new Dimension(260, 140));
		JPanel lists = new JPanel(new BorderLayout());
		lists.add(listScroll, BorderLayout.CENTER);
		lists.add(tnsScroll, BorderLayout.EAST);

		connectBT.addActionListener(new ConnectActionListener(this));
		tnsBT.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				importTns();
			}
		});
		closeBT.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(tnsBT);
		buttons.add(connectBT);
		buttons.add(closeBT);
		JPanel south = new JPanel(new BorderLayout());
		south.add(messageLabel, BorderLayout.CENTER);
		south.add(buttons, BorderLayout.EAST);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(form, BorderLayout.NORTH);
		getContentPane().add(lists, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		pack();
	}

	public void setVisible(boolean pShow)
	{
		if (pShow && !isVisible())
			setLocationRelativeTo(getOwner());
		super.setVisible(pShow);
	}

	void ConnectBT_actionPerformed(ActionEvent e)
	{
		String driver = driverField.getText().trim();
		String url    = urlField.getText().trim();
		String user   = userField.getText().trim();
		String pwd    = new String(passwordField.getPassword());
		String name   = nameField.getText().trim();
		// A blank name falls back to the URL. For example, an empty name with URL
		// jdbc:hsqldb:mem:x lists the connection as jdbc:hsqldb:mem:x.
		if (name.length() == 0)
			name = url;

		log.put("connectionWizard: connecting " + name + " -> " + url + " with " + driver);
		try
		{
			// A false status and an exception from dbDriver both end with the same message, and no
			// connection is attempted.
			if (!new dbDriver(driver).getStatus())
			{
				showError("Driver class not found: " + driver);
				return;
			}
		}
		catch (Exception ex)
		{
			showError("Driver class not found: " + driver);
			return;
		}

		Connection conn = null;
		try
		{
			conn = DriverManager.getConnection(url, user, pwd);
		}
		catch (SQLException ex)
		{
			showError("Could not connect to " + url + ": " + ex.getMessage());
			return;
		}

		// The new instance replaces any listed one of the same name, ignoring case.
		dbInstance di = new dbInstance(name, url, conn, user, driver, pwd);
		addConnection(di);
		lastConnection = di;
		messageLabel.setText("Connected: " + name);
		log.put("connectionWizard: connected " + di);
	}

	private void showError(String pMessage)
	{
		log.put("connectionWizard: " + pMessage);
		messageLabel.setText(pMessage);
		JOptionPane.showMessageDialog(this, pMessage, "Connect", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Puts pConnection in the list in place of a listed one of the same name, or at its end.
	 */
	void addConnection(dbInstance pConnection)
	{
		// Matching ignores case, so "Sales" replaces a listed "SALES" and keeps that entry's
		// position.
		int index = findConnection(pConnection.getConnectName());
		if (index >= 0)
			connections.set(index, pConnection);
		else
			connections.add(pConnection);
		refreshList();
	}

	private int findConnection(String pName)
	{
		for (int i = 0; i < connections.size(); i++)
		{
			// An entry whose name check throws is logged and skipped, so the search goes on past
			// it.
			try
			{
				if (((dbInstance)connections.get(i)).getConnectName().equalsIgnoreCase(pName))
					return i;
			}
			catch (RuntimeException ex)
			{
				log.put("connectionWizard: unnamed connection at " + i);
			}
		}
		return -1;
	}

	private void refreshList()
	{
		// The JList gets a copy of the list and is updated on the event thread, whichever thread
		// calls this.
		Runnable r = new Runnable()
		{
			public void run()
			{
				connectionList.setListData(new Vector(connections));
			}
		};
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}

	/**
	 * Fills the fields from a listed connection, so Connect opens it again.
	 */
	private void showConnection(dbInstance pConnection)
	{
		if (pConnection == null)
			return;
		driverField.setText(pConnection.getDriver());
		urlField.setText(pConnection.getDbUrl());
		userField.setText(pConnection.getUser());
		nameField.setText(pConnection.getConnectName());
		// With no stored password, the field keeps whatever it held before.
		if (pConnection.getPwd() != null)
			passwordField.setText(pConnection.getPwd());
	}

	/**
	 * Reads a tnsnames.ora file and lists its entries (host#port#sid); the first one is taken.
	 */
	private void importTns()
	{
		// TnsParser takes a JFrame owner; any other parent frame passes null.
		JFrame owner = (parentFrame instanceof JFrame) ? (JFrame)parentFrame : null;
		Vector entries = new Vector(TnsParser.parseTNS(owner));
		log.put("connectionWizard: " + entries.size() + " TNS entries");
		tnsList.setListData(entries);
		// Selecting index 0 fires the selection listener, which fills the URL and driver from the
		// first entry.
		if (entries.size() > 0)
			tnsList.setSelectedIndex(0);
		else
			messageLabel.setText("No TNS entries found");
	}

	private void pickTnsEntry(String pEntry)
	{
		if (pEntry == null)
			return;
		// For example, "dbhost#1521#ORCL" gives jdbc:oracle:thin:@dbhost:1521:ORCL. Entries with
		// fewer than three parts are ignored, and parts after the third are dropped.
		String[] part = pEntry.split("#");
		if (part.length < 3)
			return;
		urlField.setText("jdbc:oracle:thin:@" + part[0] + ":" + part[1] + ":" + part[2]);
		driverField.setText("oracle.jdbc.driver.OracleDriver");
		messageLabel.setText("TNS entry " + part[2]);
	}

	public Vector getConnectionList()
	{
		return connections;
	}

	public void setConnectionList(Vector pList)
	{
		// A null list becomes an empty one.
		connections = (pList == null) ? new Vector() : pList;
		refreshList();
	}

	/**
	 * Opens a new session for a connection from its stored driver, URL, user and password.
	 */
	public boolean reconnect(dbInstance pConnection)
	{
		// Gives the instance a new session in place of its old one and leaves the list and
		// lastConnection untouched. Any exception, driver failures included, yields false.
		try
		{
			if (!new dbDriver(pConnection.getDriver()).getStatus())
				return false;
			pConnection.setSession(DriverManager.getConnection(pConnection.getDbUrl(), pConnection.getUser(), pConnection.getPwd()));
			log.put("connectionWizard: reconnected " + pConnection.getConnectName());
			return true;
		}
		catch (Exception ex)
		{
			log.put("connectionWizard: reconnect failed " + ex.getMessage());
			return false;
		}
	}

	public dbInstance getLastConnection()
	{
		return lastConnection;
	}

	/**
	 * The listed connection named QuickBooks, opened again when it is not live; null if none.
	 */
	public dbInstance getQuickbookConnection()
	{
		// The lookup ignores case. The result is null when no entry has that name or when the
		// reopen fails.
		int index = findConnection("QuickBooks");
		if (index < 0)
			return null;
		dbInstance di = (dbInstance)connections.get(index);
		if (!di.isLive() && !reconnect(di))
			return null;
		return di;
	}

	/**
	 * The local cache database (an HSQLDB file in the user's home), opened once; it becomes the
	 * last connection.
	 */
	public synchronized dbInstance getLocalCacheConnection()
	{
		// The method is synchronized so two threads do not open two caches, and the cache is
		// reopened whenever its session is not live. For example, home /home/u with user name u
		// gives jdbc:hsqldb:file:/home/u/uiccache.
		if (localCache == null || !localCache.isLive())
		{
			String url = "jdbc:hsqldb:file:" + Global.userHome + Global.fileSeparator + Global.userName + "iccache";
			try
			{
				// Unlike Connect, the driver status is not checked here; a failure surfaces as the
				// getConnection exception and yields null.
				new dbDriver(cacheDriver);
				Connection conn = DriverManager.getConnection(url, "SA", "");
				localCache = new dbInstance(cacheName, url, conn, "SA", cacheDriver, "");
				addConnection(localCache);
				log.put("connectionWizard: local cache opened " + url);
			}
			catch (Exception ex)
			{
				log.put("connectionWizard: local cache not opened " + ex.getMessage());
				return null;
			}
		}
		// The cache becomes the last connection on every call, even when it was already open.
		lastConnection = localCache;
		return localCache;
	}
}
