package SymeRio;

import javax.swing.JInternalFrame;

/**
 * What the dashboard, the drill-down and the exporters ask of a portlet (a Qlet or a Glet).
 * Portlets sort by name for the exports.
 */
public interface PortletInterface extends Comparable
{
	public String getPortletID();

	public JInternalFrame getDisplayFrame();

	public String getQueryStr();

	/**
	 * In Qlet this SQL runs instead of getQueryStr until setQueryStr is called again.
	 */
	public void setAlternateQuery(String pSql);

	public void setMoreDetails(String pDetails);

	public void setRuntimeDisplay(String pDisplay);

	/**
	 * In Qlet, pShow also gives the portlet the focus after the query is started.
	 */
	public void refreshPortlet(boolean pShow);

	public boolean hasParametersDefined();

	public boolean includeInReporting();
}
