package SymeRio;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfDestination;
import com.lowagie.text.pdf.PdfOutline;
import com.lowagie.text.pdf.PdfWriter;

import dbUtil.TextParser;
import dbUtil.dbAdapter;
import dbUtil.dbGlobal;
import dbUtil.log;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.PieSectionEntity;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

/**
 * A chart portlet (Bar, Line or Pie) of a Qlet's rows: one column gives the categories, another
 * the values (rows of the same category add up). It follows the Qlet's model, so it changes when
 * the Qlet runs again; a click on a bar or slice runs the drills of the category column.
 */
public class Glet implements PortletInterface, ChartMouseListener, TableModelListener
{
	/**
	 * Counter shared by all Glets, so ids g1, g2 and so on are unique within one run.
	 */
	static int gletCount = 0;

	private String gletID;
	private String name;
	private String runtimeDisplay = "";
	private String moreDetails    = "";
	Qlet source;
	String categoryColumn;
	String valueColumn;
	String chartType;
	DefaultCategoryDataset categoryData = new DefaultCategoryDataset();
	DefaultPieDataset pieData = new DefaultPieDataset();
	JFreeChart chart;
	ChartPanel chartPanel;
	private JInternalFrame displayFrame;

	public Glet(Qlet pQlet, String pCategoryColumn, String pValueColumn, String pChartType)
	{
		gletCount++;
		gletID         = "g" + gletCount;
		source         = pQlet;
		categoryColumn = pCategoryColumn;
		valueColumn    = pValueColumn;
		chartType      = pChartType;
		name           = pQlet.getQletName() + " Chart";

		String catLabel = TextParser.toTitleCase(pCategoryColumn);
		String valLabel = TextParser.toTitleCase(pValueColumn);
		// Any chart type other than Pie or Line gives a bar chart.
		if (pChartType.equals("Pie"))
			chart = ChartFactory.createPieChart(name, pieData, true, true, false);
		else if (pChartType.equals("Line"))
			chart = ChartFactory.createLineChart(name, catLabel, valLabel, categoryData, PlotOrientation.VERTICAL, false, true, false);
		else
			chart = ChartFactory.createBarChart(name, catLabel, valLabel, categoryData, PlotOrientation.VERTICAL, false, true, false);

		chartPanel = new ChartPanel(chart);
		chartPanel.addChartMouseListener(this);
		displayFrame = new JInternalFrame(name, true, true, true, true);
		// Closing only hides the frame, so the Glet and its listener on the Qlet's model stay.
		displayFrame.setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
		displayFrame.getContentPane().setLayout(new BorderLayout());
		displayFrame.getContentPane().add(chartPanel, BorderLayout.CENTER);
		displayFrame.setSize(460, 320);

		// Listening to the Qlet's model makes every run of the Qlet redraw the chart through
		// tableChanged.
		source.getQueryModel().addTableModelListener(this);
		refreshData();
	}

	public void setName(String pName)
	{
		name = pName;
		chart.setTitle(pName);
		updateTitle();
	}

	public String getPortletID()
	{
		return gletID;
	}

	public JInternalFrame getDisplayFrame()
	{
		return displayFrame;
	}

	public String getQueryStr()
	{
		return source.getQueryStr();
	}

	// a chart has no query of its own: these only record the text shown in its title
	public void setAlternateQuery(String pSql)
	{
		log.put("Glet: alternate query not used by a chart");
	}

	public void setMoreDetails(String pDetails)
	{
		moreDetails = pDetails;
		updateTitle();
	}

	public void setRuntimeDisplay(String pDisplay)
	{
		runtimeDisplay = pDisplay;
		updateTitle();
	}

	private void updateTitle()
	{
		displayFrame.setTitle(name + " " + runtimeDisplay + " " + moreDetails);
	}

	/**
	 * Rebuilds the chart from the source Qlet's rows as they are now.
	 */
	public void refreshPortlet(boolean pShow)
	{
		refreshData();
		if (pShow)
			Global.setQletFocus(this);
	}

	public void tableChanged(TableModelEvent e)
	{
		refreshData();
	}

	void refreshData()
	{
		dbAdapter model = source.getQueryModel();
		int c = source.findModelColumn(categoryColumn);
		int v = source.findModelColumn(valueColumn);
		categoryData.clear();
		pieData.clear();
		// A column missing from the model leaves both datasets empty instead of failing.
		if (c < 0 || v < 0)
			return;
		String series = TextParser.toTitleCase(valueColumn);
		for (int r = 0; r < model.getRowCount(); r++)
		{
			String key = String.valueOf(model.getValueAt(r, c));
			double value = dbGlobal.Object2Double(model.getValueAt(r, v)).doubleValue();
			// A row whose value comes back as -919.919 is skipped and adds to no category.
			if (value == -919.919)
				continue;
			// Rows of one category add up: rows (A, 2) and (A, 3) give one bar A of 5. The pie
			// slice is overwritten with the same running total.
			if (categoryData.getColumnIndex(key) >= 0)
				value += categoryData.getValue(series, key).doubleValue();
			categoryData.setValue(value, series, key);
			pieData.setValue(key, value);
		}
	}

	public boolean hasParametersDefined()
	{
		return false;
	}

	public boolean includeInReporting()
	{
		return true;
	}

	/**
	 * Portlets sort by their shown name.
	 */
	public int compareTo(Object o)
	{
		return toString().compareTo(o.toString());
	}

	public String toString()
	{
		return name;
	}

	public void chartMouseClicked(ChartMouseEvent e)
	{
		ChartEntity entity = e.getEntity();
		if (entity instanceof CategoryItemEntity)
			drill(((CategoryItemEntity) entity).getColumnKey().toString());
		else if (entity instanceof PieSectionEntity)
			drill(((PieSectionEntity) entity).getSectionKey().toString());
	}

	public void chartMouseMoved(ChartMouseEvent e)
	{
	}

	/**
	 * Runs each drill of the category column with the values of the first source row of that
	 * category (a drill column that is no column name is taken as it is).
	 */
	void drill(String pCategory)
	{
		Vector drills = source.getColumnDrills(categoryColumn);
		dbAdapter model = source.getQueryModel();
		int c = source.findModelColumn(categoryColumn);
		if (drills == null || c < 0)
			return;
		int row = 0;
		// Takes the first row whose category text equals the clicked key. String.valueOf matches
		// how refreshData built the keys, "null" included.
		while (row < model.getRowCount() && !String.valueOf(model.getValueAt(row, c)).equals(pCategory))
			row++;
		// The rows may have changed since the chart was drawn. With no matching row, no drill
		// runs.
		if (row == model.getRowCount())
			return;

		for (int d = 0; d < drills.size(); d++)
		{
			DrillSettings ds = (DrillSettings) drills.get(d);
			Global.chartProcessDrill(ds.getDrillQletID(), source.getDrillValues(ds, row), TextParser.toTitleCase(categoryColumn) + "=" + pCategory, this);
		}
	}

	/**
	 * The chart as it shows, with the trial watermark when unregistered; pFileName null writes no
	 * file.
	 */
	private BufferedImage getChartImage(final String pFileName) throws IOException
	{
		if (!SwingUtilities.isEventDispatchThread())
		{
			// painted on the event thread: painting elsewhere shares Swing's back buffer with the
			// frames the event thread paints at the same time
			final Object[] result = new Object[1];
			try
			{
				SwingUtilities.invokeAndWait(new Runnable()
				{
					public void run()
					{
						try
						{
							result[0] = getChartImage(pFileName);
						}
						catch (IOException e)
						{
							result[0] = e;
						}
					}
				});
			}
			catch (Exception e)
			{
				// An interruption or a failure inside invokeAndWait becomes an IOException
				// carrying only its message.
				throw new IOException(e.getMessage());
			}
			// An IOException thrown on the event thread is passed back through result and thrown
			// again here.
			if (result[0] instanceof IOException)
				throw (IOException) result[0];
			return (BufferedImage) result[0];
		}
		// A chart never shown has zero width. It takes its preferred size so the image is not
		// empty.
		if (chartPanel.getWidth() == 0)
			chartPanel.setSize(chartPanel.getPreferredSize());
		return ExportQlet.createImageClip(chartPanel, new Rectangle(chartPanel.getSize()), pFileName);
	}

	/**
	 * Writes the chart as a PNG into pPath and returns its file name, which the HTML links.
	 */
	public String getChartAsFile(String pPath)
	{
		// Characters other than letters, digits and _ become _, and the id keeps charts of one
		// name apart: "Sales Chart" with id g3 gives Sales_Chart_g3.png.
		String fileName = name.replaceAll("[^A-Za-z0-9_]", "_") + "_" + gletID + ".png";
		try
		{
			getChartImage(pPath + fileName);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// The name is returned even when writing failed. The error is only printed.
		return fileName;
	}

	/**
	 * Adds a title, an outline entry and the chart image to the PDF.
	 */
	public void exportGlet2PDF(PdfWriter pWriter, Document pDocument, Vector pParams)
	{
		try
		{
			// The outline entry points at the current vertical position, where the title is added
			// next.
			PdfDestination pd = new PdfDestination(PdfDestination.FITH, pWriter.getVerticalPosition(true));
			new PdfOutline(pWriter.getDirectContent().getRootOutline(), pd, name);
			pDocument.add(new Paragraph(name, new com.lowagie.text.Font(com.lowagie.text.Font.HELVETICA, 15, com.lowagie.text.Font.BOLD)));
			Image img = Image.getInstance(getChartImage(null), null);
			// The image is scaled to the width between the page margins and at most 400 points
			// high, keeping its proportions.
			img.scaleToFit(pDocument.right() - pDocument.left(), 400);
			pDocument.add(img);
		}
		catch (Exception e)
		{
			// A failure is shown to the user, and the method returns normally.
			e.printStackTrace();
			ExportQlet.displayCriticalMessage(e.getMessage());
		}
	}
}
