package SymeRio;

import java.util.Vector;

/**
 * One drill from a Qlet column to a target Qlet: the target's id and, in the order of the
 * target's SQL parameters, the source column names (or literal values) that fill them.
 */
public class DrillSettings
{
	private String drillQletID;
	private Vector drillColumns;

	public DrillSettings(String pDrillQletID, Vector pDrillColumns)
	{
		drillQletID = pDrillQletID;
		// The Vector is kept as given. Entry i fills the i-th SQL parameter of the target.
		drillColumns = pDrillColumns;
	}

	public String getDrillQletID()
	{
		return drillQletID;
	}

	public Vector getDrillColumns()
	{
		return drillColumns;
	}
}
