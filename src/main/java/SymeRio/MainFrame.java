/*
 * Builds the main window around a tabbed pane of Dashboard components, with a menu bar whose items
 * all report to actionPerformed and a status bar holding a label and a hidden progress bar. main
 * creates the frame, registers it with Global, loads system properties, builds the shared editors,
 * sets up ExportData, loads saved connections and opens one dashboard before showing the window.
 * QuickBooks sync and auto refresh run on their own threads and report back through
 * showProgressbar and flags kept in Global. Closing the window saves the connection list before
 * the process exits.
 */
package SymeRio;

import dbUtil.ExportData;
import dbUtil.dbGlobal;
import dbUtil.log;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * The main window: a tab of dashboards, the menus and a status bar whose progress bar stops a
 * running export when clicked.
 */
public class MainFrame extends JFrame implements ActionListener
{
	/**
	 * Other methods cast each tab component to Dashboard, so only Dashboard instances may be added
	 * here; addDashboard is the only method that adds them.
	 */
	private JTabbedPane tabbedPane = new JTabbedPane();
	private connectionWizard connectDialog;
	private ExportOptions exportOptions;
	JProgressBar progressBar = new JProgressBar();
	private JLabel statusLabel = new JLabel(" ");
	private JDialog aboutBox;
	private QueryDialog queryDialog;
	/**
	 * Only ever increased, by addDashboard, and used to name new dashboards; main adds "Dashboard
	 * 1", so the first New Dashboard click makes "Dashboard 2", and names keep rising even if tabs
	 * are removed.
	 */
	private int dashboardCount = 0;

	JMenu fileMenu   = new JMenu("File");
	JMenu insertMenu = new JMenu("Insert");
	JMenu editMenu   = new JMenu("Edit");
	JMenu viewMenu   = new JMenu("View");
	JMenu exportMenu = new JMenu("Export");
	JMenu runMenu    = new JMenu("Run");
	JMenu helpMenu   = new JMenu("Help");

	JMenuItem newDashboardItem      = new JMenuItem("New Dashboard");
	JMenuItem connectItem           = new JMenuItem("Connect...");
	JMenuItem exitItem              = new JMenuItem("Exit");
	JMenuItem newQletItem           = new JMenuItem("New Qlet");
	JMenuItem newPletItem           = new JMenuItem("New Plet");
	JMenuItem queryBuilderItem      = new JMenuItem("Query Builder");
	JMenuItem dashboardSettingsItem = new JMenuItem("Dashboard Settings");
	JMenuItem exportOptionsItem     = new JMenuItem("Export File Options");
	JCheckBoxMenuItem viewOnlyItem  = new JCheckBoxMenuItem("View Only Mode");
	JMenuItem exportPdfItem         = new JMenuItem("PDF");
	JMenuItem exportHtmlItem        = new JMenuItem("HTML");
	JCheckBoxMenuItem autoRefreshItem = new JCheckBoxMenuItem("Auto Refresh");
	JMenuItem qbFullSyncItem        = new JMenuItem("QuickBooks Full Sync");
	JMenuItem qbSyncItem            = new JMenuItem("QuickBooks Sync");
	JMenuItem helpItem              = new JMenuItem("Help");
	JMenuItem registerItem          = new JMenuItem("Register");
	JMenuItem buyItem               = new JMenuItem("Buy");
	JMenuItem aboutItem             = new JMenuItem("About");

	public MainFrame()
	{
		super("Dashboards");
		// Both dialogs exist once the constructor returns, so main can call getConnectDialog right
		// after construction.
		connectDialog = new connectionWizard(this);
		exportOptions = new ExportOptions(this);

		JMenuBar bar = new JMenuBar();
		// addItems also registers this frame as listener, so every item below reaches
		// actionPerformed; the Preferences submenu itself gets no listener, only its item does.
		addItems(fileMenu, new JMenuItem[] {newDashboardItem, connectItem, exitItem});
		addItems(insertMenu, new JMenuItem[] {newQletItem, newPletItem, queryBuilderItem});
		JMenu preferences = new JMenu("Preferences");
		addItems(preferences, new JMenuItem[] {exportOptionsItem});
		addItems(editMenu, new JMenuItem[] {dashboardSettingsItem});
		editMenu.add(preferences);
		addItems(viewMenu, new JMenuItem[] {viewOnlyItem});
		addItems(exportMenu, new JMenuItem[] {exportPdfItem, exportHtmlItem});
		addItems(runMenu, new JMenuItem[] {autoRefreshItem, qbFullSyncItem, qbSyncItem});
		addItems(helpMenu, new JMenuItem[] {helpItem, registerItem, buyItem, aboutItem});
		JMenu[] menus = {fileMenu, insertMenu, editMenu, viewMenu, exportMenu, runMenu, helpMenu};
		for (int i = 0; i < menus.length; i++)
			bar.add(menus[i]);
		setJMenuBar(bar);

		progressBar.setStringPainted(true);
		progressBar.setVisible(false);
		// The bar can only be clicked while showProgressbar has made it visible; a click just asks
		// ExportQlet to stop.
		progressBar.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				ExportQlet.requestStopExport();
			}
		});
		JPanel statusBar = new JPanel(new BorderLayout());
		statusBar.add(statusLabel, BorderLayout.CENTER);
		statusBar.add(progressBar, BorderLayout.EAST);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		getContentPane().add(statusBar, BorderLayout.SOUTH);

		// With closing left to the listener, the title-bar close and the Exit item (which
		// dispatches WINDOW_CLOSING) both save connections before System.exit.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				saveConnections();
				System.exit(0);
			}
		});
		setSize(1000, 700);
	}

	private void addItems(JMenu pMenu, JMenuItem[] pItems)
	{
		for (int i = 0; i < pItems.length; i++)
		{
			pMenu.add(pItems[i]);
			pItems[i].addActionListener(this);
		}
	}

	public static void main(String[] args)
	{
		MainFrame frame = new MainFrame();
		Global.setSuperParent(frame);
		Global.getSystemProperties();
		// An empty export path falls back to the user directory.
		if (Global.thisData.getExportPath().length() == 0)
			Global.thisData.setExportPath(Global.userDir);

		Global.fileChooser = new JFileChooser();
		Global.setQletEditor(new QletDialog(frame));
		Global.dashboardEditor = new DashboardDialog(frame);
		Global.pletEditor = new PletDialog(frame);
		Global.setParameterEditor(new ParameterEditor(frame));
		Global.setDrillEditor(new DrillColumnMapping(frame));
		Global.cpEditor = new ColumnPropertyEditor(frame);
		Global.rd = new RegisterDialog(frame);
		Global.aboutDialog = new MainFrame_AboutBoxPanel1();

		ExportData.setParent(frame);
		ExportData.setFileChooser(Global.fileChooser);
		// The export limits apply only while the copy is unregistered (v() == 0).
		ExportData.setLimitParameters(Global.thisData.v() == 0, Global.trialLimit, Global.trialMsg);

		// Saved connections are read only when the file exists, so a first run starts with an
		// empty list.
		if (new File(getConnectionFile()).exists())
			frame.getConnectDialog().setConnectionList(Global.readAllConnections(getConnectionFile()));
		frame.addDashboard("Dashboard 1");
		Global.checkLType();
		// Any value of the "mode" system property switches to server view mode.
		if (System.getProperty("mode") != null)
			Global.serverViewMode(false);

		frame.setVisible(true);
	}

	public static String getConnectionFile()
	{
		// Parts are joined without a separator between name and suffix, e.g. home "/home/x", name
		// "x" gives "/home/x/xicconnect".
		return Global.userHome + Global.fileSeparator + Global.userName + "icconnect";
	}

	public void saveConnections()
	{
		Global.closeAllConnections(connectDialog.getConnectionList(), getConnectionFile());
	}

	public Dashboard addDashboard(String pName)
	{
		dashboardCount++;
		Dashboard d = new Dashboard(pName);
		tabbedPane.addTab(pName, d);
		// The new tab becomes the selected one, so getCurrentDashboard returns it right away.
		tabbedPane.setSelectedComponent(d);
		return d;
	}

	/**
	 * An unregistered copy holds at most Global.maxObjectDemoLimit dashboards, Qlets, Plets and
	 * Glets together; past that a new one is refused with a message.
	 */
	public boolean checkObjectLimit()
	{
		if (Global.thisData.v() != 0)
			return true;
		// Each dashboard counts as one object; with a limit of 10, two dashboards holding 3 Qlets
		// and 1 Plet each give 2 + 8 = 10, which is not below 10, so the new one is refused.
		int count = tabbedPane.getTabCount();
		for (int i = 0; i < tabbedPane.getTabCount(); i++)
		{
			Dashboard d = (Dashboard) tabbedPane.getComponentAt(i);
			count += d.getQletList().size() + d.getPletList().size();
		}
		if (count < Global.maxObjectDemoLimit)
			return true;
		JOptionPane.showMessageDialog(this, Global.maxObjectLimitMessage, "Evaluation Mode", JOptionPane.INFORMATION_MESSAGE);
		return false;
	}

	public JTabbedPane getTabbedPane()
	{
		return tabbedPane;
	}

	public Dashboard getParentDesktop()
	{
		// Null when no tab is selected; the list getters below pass that null on.
		return (Dashboard) tabbedPane.getSelectedComponent();
	}

	public Dashboard getCurrentDashboard()
	{
		return getParentDesktop();
	}

	public Vector getCurrentQletList()
	{
		Dashboard d = getCurrentDashboard();
		return (d == null) ? null : d.getQletList();
	}

	public Vector getCurrentPletList()
	{
		Dashboard d = getCurrentDashboard();
		return (d == null) ? null : d.getPletList();
	}

	public connectionWizard getConnectDialog()
	{
		return connectDialog;
	}

	public ExportOptions getExportOptions()
	{
		return exportOptions;
	}

	public void showProgressbar(final String pMessage, final boolean pShow)
	{
		// Work is queued on the event thread so the sync and export threads can call this; one
		// flag drives both visibility and the indeterminate animation, and showProgressbar(null,
		// false) hides the bar.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				progressBar.setString(pMessage);
				progressBar.setIndeterminate(pShow);
				progressBar.setVisible(pShow);
			}
		});
	}

	/**
	 * Copies one of the images the HTML export links (plus.gif, minus.gif, bullet.gif) into pPath.
	 */
	public void writeImageFile(String pPath, String pName)
	{
		try
		{
			// The name is resolved against MainFrame's package, and pPath is prefixed directly, so
			// it must end with a separator.
			InputStream in = MainFrame.class.getResourceAsStream(pName);
			OutputStream out = new FileOutputStream(pPath + pName);
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at end of stream, which ends the copy; a read error is printed, not
			// passed on.
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			out.close();
			in.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Runs again the portlet whose frame is selected.
	 */
	public void refreshQlet()
	{
		Vector qList = getCurrentQletList();
		for (int i = 0; qList != null && i < qList.size(); i++)
		{
			PortletInterface pi = (PortletInterface) qList.get(i);
			// Frames are compared by identity, so only the portlet shown in the selected internal
			// frame runs again.
			if (pi.getDisplayFrame() == getCurrentDashboard().getSelectedFrame())
				pi.refreshPortlet(true);
		}
	}

	/**
	 * In view mode the design menus and the Qlets' design items are off.
	 */
	public void setViewMode(boolean pFlag)
	{
		insertMenu.setEnabled(!pFlag);
		dashboardSettingsItem.setEnabled(!pFlag);
		newDashboardItem.setEnabled(!pFlag);
		viewOnlyItem.setSelected(pFlag);
		for (int t = 0; t < tabbedPane.getTabCount(); t++)
		{
			Vector qList = ((Dashboard) tabbedPane.getComponentAt(t)).getQletList();
			for (int i = 0; i < qList.size(); i++)
				if (qList.get(i) instanceof Qlet)
					((Qlet) qList.get(i)).setViewMode(pFlag);
		}
	}

	public void removeViewOption(boolean pFlag)
	{
		viewOnlyItem.setVisible(!pFlag);
	}

	public void removeRegisterButton(boolean pFlag)
	{
		registerItem.setVisible(!pFlag);
	}

	/**
	 * The evaluation is over: every menu but Help is off.
	 */
	public void disableEverything()
	{
		// Help is left out, so Help, Register, Buy and About stay usable after the evaluation
		// ends.
		JMenu[] menus = {fileMenu, insertMenu, editMenu, viewMenu, exportMenu, runMenu};
		for (int i = 0; i < menus.length; i++)
			menus[i].setEnabled(false);
		tabbedPane.setEnabled(false);
	}

	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();

		if (src == newDashboardItem)
		{
			// The name uses the count before addDashboard increments it, e.g. count 3 gives
			// "Dashboard 4".
			if (checkObjectLimit())
				addDashboard("Dashboard " + (dashboardCount + 1));
		}
		else if (src == connectItem)
			connectDialog.setVisible(true);
		else if (src == exitItem)
			dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
		else if (src == newQletItem)
			Global.getQletEditor().showNew();
		else if (src == newPletItem)
			Global.pletEditor.showNew();
		else if (src == queryBuilderItem)
		{
			// Built on first use and reused afterwards.
			if (queryDialog == null)
				queryDialog = new QueryDialog(this);
			queryDialog.showBuilder();
		}
		else if (src == dashboardSettingsItem)
			Global.dashboardEditor.showEditor();
		else if (src == exportOptionsItem)
			exportOptions.setVisible(true);
		else if (src == viewOnlyItem)
			Global.setViewMode(viewOnlyItem.isSelected());
		else if (src == exportPdfItem)
			Global.getPDFOutput();
		else if (src == exportHtmlItem)
			Global.getHTMLOutput();
		else if (src == autoRefreshItem)
			autoRefresh(autoRefreshItem.isSelected());
		else if (src == qbFullSyncItem || src == qbSyncItem)
			quickbookSync(src == qbFullSyncItem);
		else if (src == helpItem)
			Global.launchURL(Global.pHelpUrl);
		else if (src == registerItem)
			Global.rd.setVisible(true);
		else if (src == buyItem)
			Global.launchStoreURL();
		else if (src == aboutItem)
			showAbout();
	}

	private void showAbout()
	{
		// The dialog is built once, but the panel is refreshed each time so licence state and days
		// left are current.
		if (aboutBox == null)
		{
			aboutBox = new JDialog(this, "About", false);
			aboutBox.getContentPane().add(Global.aboutDialog);
		}
		Global.aboutDialog.refresh();
		aboutBox.pack();
		aboutBox.setLocationRelativeTo(this);
		aboutBox.setVisible(true);
	}

	/**
	 * Copies the QuickBooks tables into the local cache: all of them, or (smart sync) the rows
	 * modified since the date in qb_sync_date.txt.
	 */
	private void quickbookSync(final boolean pFull)
	{
		// Without the QuickBooks connection no thread is started and the progress bar is not
		// shown.
		if (connectDialog.getQuickbookConnection() == null)
		{
			JOptionPane.showMessageDialog(this, "Please connect to the connection named QuickBooks first.", "QuickBooks", JOptionPane.ERROR_MESSAGE);
			return;
		}
		showProgressbar("QuickBooks Sync", true);
		new Thread()
		{
			public void run()
			{
				// Called first on the worker thread, before either sync runs.
				connectDialog.getLocalCacheConnection();
				if (pFull)
					ExportQlet.synchronizeFullQuickbook();
				else
					ExportQlet.smartQuickbookSync();
				// Hides the bar once the sync call returns.
				showProgressbar(null, false);
			}
		}.start();
	}

	/**
	 * While it is on, every Global.refreshRate seconds all portlets of the dashboard run again.
	 */
	private void autoRefresh(boolean pOn)
	{
		if (!pOn)
		{
			// The running thread sees this flag within one 100 ms sleep step and ends.
			Global.stopAutoRefresh = true;
			return;
		}
		// Guards against a second refresh thread when the item is turned on again while one still
		// runs.
		if (Global.autoRefreshStarted)
			return;
		Global.stopAutoRefresh = false;
		Global.autoRefreshStarted = true;
		dbGlobal.setAutoRefreshIndicator(true);
		new Thread()
		{
			public void run()
			{
				while (!Global.stopAutoRefresh)
				{
					log.put("MainFrame: auto refresh");
					// Only the refresh is queued on the event thread; this thread itself just
					// waits.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							getCurrentDashboard().refreshAllPortlets();
						}
					});
					// The wait is split into 100 ms steps so stopping is quick: refreshRate 30
					// gives 300 steps, about 30 seconds, checking the stop flag at each step; an
					// interrupt also stops it.
					for (int i = 0; i < Global.refreshRate * 10 && !Global.stopAutoRefresh; i++)
					{
						try
						{
							Thread.sleep(100);
						}
						catch (InterruptedException e)
						{
							Global.stopAutoRefresh = true;
						}
					}
				}
				// Cleared after the loop so a later switch-on can start a fresh thread.
				Global.autoRefreshStarted = false;
				dbGlobal.setAutoRefreshIndicator(false);
			}
		}.start();
	}
}
