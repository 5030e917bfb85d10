/*
 * Holds the export settings behind a dialog: the folder lives in Global.thisData and is written
 * out through Global.writeThisData, while the file name, split flag, header and footer are kept
 * only in this object's fields. Showing the dialog reloads every component from those saved
 * values, OK copies the components back through saveOptions, and Cancel only hides it, so typed
 * text is dropped. The getters give the exports null for a blank file name and an empty string for
 * a header or footer of only whitespace.
 */
package SymeRio;

import dbUtil.log;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Edit > Preferences > Export File Options: the export folder (kept in the user data file), the
 * export file name, whether HTML exports are split into files, and the HTML header and footer.
 */
public class ExportOptions extends JDialog
{
	/**
	 * The folder has no field of its own here: the text comes from Global.thisData on show and
	 * goes back there on OK.
	 */
	JTextField exportPathField = new JTextField(30);
	JButton browseBT           = new JButton("Browse...");
	JTextField fileNameField   = new JTextField(30);
	JCheckBox splitHtmlBox     = new JCheckBox("Split HTML files");
	JTextArea headerArea       = new JTextArea(4, 40);
	JTextArea footerArea       = new JTextArea(4, 40);
	JButton okBT               = new JButton("OK");
	JButton cancelBT           = new JButton("Cancel");

	/**
	 * These four fields are the saved values and only saveOptions changes them; the text
	 * components are working copies.
	 */
	private String fileName   = "";
	private boolean splitHtml = false;
	private String htmlHeader = "";
	private String htmlFooter = "";

	public ExportOptions(Frame pParent)
	{
		super(pParent, "Export File Options", false);

		JPanel pathPanel = new JPanel(new BorderLayout(4, 4));
		pathPanel.add(exportPathField, BorderLayout.CENTER);
		pathPanel.add(browseBT, BorderLayout.EAST);

		JPanel labels = new JPanel(new GridLayout(3, 1, 4, 4));
		labels.add(new JLabel("Export folder "));
		labels.add(new JLabel("Export file name "));
		// The blank label keeps the three label rows in line with the three field rows, whose
		// third is the split check box.
		labels.add(new JLabel(""));
		JPanel fields = new JPanel(new GridLayout(3, 1, 4, 4));
		fields.add(pathPanel);
		fields.add(fileNameField);
		fields.add(splitHtmlBox);
		fileNameField.setToolTipText("Blank: each export is named after its dashboard or Qlet");
		JPanel form = new JPanel(new BorderLayout());
		form.add(labels, BorderLayout.WEST);
		form.add(fields, BorderLayout.CENTER);

		JPanel texts = new JPanel(new GridLayout(2, 1, 4, 4));
		JScrollPane headerScroll = new JScrollPane(headerArea);
		headerScroll.setBorder(BorderFactory.createTitledBorder("HTML header"));
		JScrollPane footerScroll = new JScrollPane(footerArea);
		footerScroll.setBorder(BorderFactory.createTitledBorder("HTML footer"));
		texts.add(headerScroll);
		texts.add(footerScroll);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okBT);
		buttons.add(cancelBT);

		browseBT.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				browse();
			}
		});
		okBT.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Saving comes first because the next show reloads the components from the saved
				// fields.
				saveOptions();
				setVisible(false);
			}
		});
		cancelBT.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
			}
		});

		form.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(form, BorderLayout.NORTH);
		getContentPane().add(texts, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * Shows the options as they are now saved (Cancel drops what was typed).
	 */
	public void setVisible(boolean pShow)
	{
		// Only the hidden-to-shown change reloads, so calling this on a dialog already showing
		// keeps what was typed.
		if (pShow && !isVisible())
		{
			setLocationRelativeTo(getOwner());
			// With no user data loaded the folder shows empty.
			exportPathField.setText(Global.thisData == null ? "" : Global.thisData.getExportPath());
			fileNameField.setText(fileName);
			splitHtmlBox.setSelected(splitHtml);
			headerArea.setText(htmlHeader);
			footerArea.setText(htmlFooter);
		}
		super.setVisible(pShow);
	}

	private void browse()
	{
		JFileChooser chooser = new JFileChooser(exportPathField.getText());
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			exportPathField.setText(chooser.getSelectedFile().getAbsolutePath());
	}

	void saveOptions()
	{
		fileName   = fileNameField.getText().trim();
		splitHtml  = splitHtmlBox.isSelected();
		htmlHeader = headerArea.getText();
		htmlFooter = footerArea.getText();

		String path = exportPathField.getText().trim();
		// A blank folder leaves the saved one as it is: clearing the field and pressing OK keeps
		// the old folder, which shows again on the next open.
		if (path.length() > 0 && Global.thisData != null)
		{
			Global.thisData.setExportPath(path);
			Global.writeThisData();
		}
		log.put("ExportOptions: path " + path + " file " + fileName + " split " + splitHtml);
	}

	public String getExportFileName()
	{
		// A name of only spaces was trimmed to "" on save, so it comes out as null.
		return (fileName.length() == 0) ? null : fileName;
	}

	public boolean splitHtmlFiles()
	{
		return splitHtml;
	}

	public String getHtmlHeader()
	{
		// A header of "  \n" gives "", while a header with text is returned untrimmed.
		return htmlHeader.trim().length() == 0 ? "" : htmlHeader;
	}

	public String getHtmlFooter()
	{
		return htmlFooter.trim().length() == 0 ? "" : htmlFooter;
	}
}
