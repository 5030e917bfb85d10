package SymeRio;

import dbUtil.log;

import java.beans.PropertyVetoException;
import java.util.Vector;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * One dashboard tab: a desktop of portlet frames, its Qlets and Glets (the qlet list), its Plets
 * and its own settings, held in a Qlet that is never shown. Its name is the tab title and the
 * export file name.
 */
public class Dashboard extends JDesktopPane
{
	private Qlet settings;
	private Vector qletList = new Vector();
	private Vector pletList = new Vector();
	private boolean loaded = true;

	public Dashboard(String pName)
	{
		settings = new Qlet(pName);
		setName(pName);
		setBackground(settings.getdbBackgroundColor());
	}

	public void setTabTitle(String pTitle)
	{
		setName(pTitle);
	}

	public Qlet getSettings()
	{
		return settings;
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public Vector getQletList()
	{
		return qletList;
	}

	public Vector getPletList()
	{
		return pletList;
	}

	/**
	 * Adds a Qlet or a Glet, shows its frame and runs it.
	 */
	public void addPortlet(PortletInterface pPortlet)
	{
		qletList.add(pPortlet);
		addFrame(pPortlet.getDisplayFrame());
		pPortlet.refreshPortlet(true);
	}

	public void addPlet(Plet pPlet)
	{
		pletList.add(pPlet);
		addFrame(pPlet.getDisplayFrame());
	}

	private void addFrame(JInternalFrame pFrame)
	{
		int n = getAllFrames().length;
		// Frames cascade 30 pixels apart and start over every 10 frames: the 12th frame (n = 11)
		// goes to 40, 40.
		pFrame.setLocation(10 + 30 * (n % 10), 10 + 30 * (n % 10));
		add(pFrame);
		pFrame.setVisible(true);
		try
		{
			// Selecting brings the new frame to the front. A veto only leaves it unselected and is
			// logged.
			pFrame.setSelected(true);
		}
		catch (PropertyVetoException e)
		{
			log.put("Dashboard: frame not selected");
		}
	}

	/**
	 * Runs again every portlet whose SQL takes a value of the Plet pPletID.
	 */
	public void refreshPletUsers(String pPletID)
	{
		for (int i = 0; i < qletList.size(); i++)
		{
			PortletInterface pi = (PortletInterface) qletList.get(i);
			String sql = pi.getQueryStr();
			// The colon after the id keeps Plet "p1" from matching parameters of Plet "p10".
			if (sql != null && sql.indexOf("G_PARAM<" + pPletID + ":") >= 0)
				pi.refreshPortlet(true);
		}
	}

	public void refreshAllPortlets()
	{
		for (int i = 0; i < qletList.size(); i++)
			((PortletInterface) qletList.get(i)).refreshPortlet(false);
	}

	public void exportFullDashboardHTML()
	{
		ExportQlet.exportAllQlets2Html(getName(), null);
	}
}
