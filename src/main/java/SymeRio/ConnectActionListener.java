package SymeRio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards button events to the connectionWizard it holds.
 */
public final class ConnectActionListener implements ActionListener {
	final connectionWizard wizard;

	public void actionPerformed(ActionEvent e) {
		wizard.ConnectBT_actionPerformed(e);
	}

	public ConnectActionListener(connectionWizard pWizard) {
		wizard = pWizard;
	}
}
