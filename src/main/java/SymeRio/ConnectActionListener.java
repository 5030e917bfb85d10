package SymeRio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards button events to connectionWizard's static handler, passing along the wizard it holds.
 */
public final class ConnectActionListener implements ActionListener {
	final connectionWizard wizard;

	public void actionPerformed(ActionEvent e) {
		connectionWizard.mav$ConnectBT_actionPerformed(wizard, e);
	}

	public ConnectActionListener(connectionWizard paramConnectionWizard) {
		wizard = paramConnectionWizard;
	}
}
