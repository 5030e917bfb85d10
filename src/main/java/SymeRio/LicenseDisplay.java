package SymeRio;

import javax.swing.JDialog;

/**
 * Licence text dialog held by Global; declared only, nothing opens it.
 */
public class LicenseDisplay extends JDialog
{
}
