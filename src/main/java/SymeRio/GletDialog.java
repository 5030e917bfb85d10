package SymeRio;

import javax.swing.JDialog;

/**
 * Chart editor held by Global; declared only, nothing opens it (charts are made with
 * Qlet2GletDialog).
 */
public class GletDialog extends JDialog
{
}
