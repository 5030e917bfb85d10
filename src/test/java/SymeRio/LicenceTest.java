/*
 * Checks that an unregistered copy stays one. Each refused key brings an error dialog and leaves
 * Global.thisData.v() at 0, and the register item stays visible. The exporter's private static
 * limits are read by reflection to confirm the trial values. About shows the evaluation edition,
 * the days left and the version.
 */
package SymeRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dbUtil.ExportData;

import java.lang.reflect.Field;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The trial stays in force: typed keys are refused, About shows the days left, and the exporter
 * keeps its trial limits.
 */
public class LicenceTest extends AppTestBase
{
	@Test
	public void typedKeysAreRefusedAndTheTrialLimitsStay() throws Exception
	{
		// the limits as the start sets them for an unregistered copy (other tests change them)
		ExportData.setLimitParameters(Global.thisData.v() == 0, Global.trialLimit, Global.trialMsg);
		click(frame().registerItem);
		assertTrue(Global.rd.isShowing());
		assertEquals(Global.thisData.getUser(), Global.rd.userLabel.getText());
		String[] keys = {"ABCD-EFGH-IJKL-MNOP-QRS-TUV", "12"};
		for (int i = 0; i < keys.length; i++)
		{
			final String key = keys[i];
			onEdt(() -> Global.rd.keyField.setText(key));
			// clickLater is used because the refusal dialog is modal; answerDialog reads it and
			// presses OK.
			clickLater(Global.rd.registerBT);
			assertEquals("The key is not valid", answerDialog(JOptionPane.OK_OPTION));
			assertEquals(0, Global.thisData.v());
		}
		assertTrue(frame().registerItem.isVisible());
		assertEquals(true, field("isTrialCopy"));
		// trialMsgFreq must equal Global.trialLimit, as set by the line at the top of this test.
		assertEquals(Global.trialLimit, field("trialMsgFreq"));
		onEdt(() -> Global.rd.setVisible(false));
	}

	@Test
	public void aboutShowsEditionAndDaysLeft() throws Exception
	{
		click(frame().aboutItem);
		assertTrue(Global.aboutDialog.isShowing());
		assertEquals("Edition: Evaluation", Global.aboutDialog.editionLabel.getText());
		assertTrue(Global.aboutDialog.daysLabel.getText().endsWith(": " + Global.thisData.getDaysLeft()));
		assertTrue(Global.aboutDialog.versionLabel.getText().contains(Global.version + "." + Global.major));
		onEdt(() -> SwingUtilities.getWindowAncestor(Global.aboutDialog).setVisible(false));
	}

	/**
	 * Reads a private static field of ExportData; get(null) works only because the field is
	 * static.
	 */
	static Object field(String pName) throws Exception
	{
		Field f = ExportData.class.getDeclaredField(pName);
		f.setAccessible(true);
		return f.get(null);
	}
}
