package SymeRio;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The Help > About panel: product version, edition, licence state and, while unregistered, the
 * days left in the evaluation.
 */
public class MainFrame_AboutBoxPanel1 extends JPanel
{
	JLabel productLabel = new JLabel("Dashboards");
	JLabel versionLabel = new JLabel(" ");
	JLabel editionLabel = new JLabel(" ");
	JLabel licenceLabel = new JLabel(" ");
	JLabel daysLabel    = new JLabel(" ");

	public MainFrame_AboutBoxPanel1()
	{
		setLayout(new GridLayout(5, 1, 4, 4));
		setBorder(BorderFactory.createEmptyBorder(12, 16, 12, 16));
		add(productLabel);
		add(versionLabel);
		add(editionLabel);
		add(licenceLabel);
		add(daysLabel);
		refresh();
	}

	public void refresh()
	{
		// Set before the null check, so the version shows even before licence data is loaded.
		versionLabel.setText("Version " + Global.version + "." + Global.major + "." + Global.minor + " release " + Global.release);
		if (Global.thisData == null)
			return;
		// an unregistered copy has no edition yet (userm() then gives the placeholder "m")
		editionLabel.setText("Edition: " + (Global.thisData.v() == 0 ? "Evaluation" : Global.thisData.userm()));
		licenceLabel.setText("Licence: " + Global.thisData.licState() + (Global.thisData.v() == 0 ? " (unregistered evaluation)" : " (registered)"));
		// Only an unregistered copy shows days left; a registered one blanks the row.
		if (Global.thisData.v() == 0)
			daysLabel.setText("Days left in the evaluation: " + Global.thisData.getDaysLeft());
		else
			daysLabel.setText(" ");
	}
}
