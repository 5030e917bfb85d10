/*
 * Builds charts from a Qlet through the chart dialog and checks the resulting Glet. Its data
 * follows the source Qlet when that Qlet is refreshed, and a click on a bar or slice drills into
 * another Qlet with the clicked category. The chart also shows up as an image in the HTML export
 * and as an outline entry in the PDF export. chart drives the dialog on the event thread and
 * returns the newest portlet of the frame's list. clickOn waits until painting has filled the
 * panel's entity collection, then dispatches a click at the matching entity's centre.
 */
package SymeRio;

import static org.junit.Assert.*;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.SimpleBookmark;

import dbUtil.TextParser;
import dbUtil.dbInstance;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.entity.PieSectionEntity;
import org.junit.Test;

/**
 * A chart of a Qlet's rows made from the Qlet's popup; it follows the Qlet, drills on a
 * click and goes into the dashboard exports.
 */
public class ChartTest extends AppTestBase
{
	/**
	 * Groups salaries per department, so each row is one DNAME category with one TOTAL value;
	 * DEPT_ID stays in the result so that a drill can pass it on.
	 */
	static String SUM = "select d.dept_id, d.dname, sum(e.salary) total from dept d join emp e on e.dept_id = d.dept_id group by d.dept_id, d.dname order by d.dept_id";

	/**
	 * Fills the dialog that the Qlet's chart item opens and confirms it, naming the chart pType +
	 * " of " + the Qlet's text, for example "Bar of Pay"; the new Glet is read as the last entry
	 * of the frame's current list, so OK must have appended it by the time onEdt returns.
	 */
	static Glet chart(Qlet pQlet, String pCategory, String pValue, String pType) throws Exception
	{
		click(pQlet.chartItem);
		Qlet2GletDialog d = Global.qlet2chartEditor;
		onEdt(() ->
		{
			d.categoryBox.setSelectedItem(pCategory);
			d.valueBox.setSelectedItem(pValue);
			d.typeBox.setSelectedItem(pType);
			d.nameField.setText(pType + " of " + pQlet);
			d.okButton.doClick();
		});
		Vector l = frame().getCurrentQletList();
		return (Glet) l.get(l.size() - 1);
	}

	/**
	 * Clicks the bar or slice of a category, as the mouse does, once the chart is painted.
	 */
	static void clickOn(Glet pGlet, String pCategory) throws Exception
	{
		// A one-element array lets the lambda given to waitFor hand the found entity back out.
		ChartEntity[] e = new ChartEntity[1];
		waitFor("the painted chart", () ->
		{
			EntityCollection ec = pGlet.chartPanel.getChartRenderingInfo().getEntityCollection();
			// The collection stays null or empty until the panel has drawn once; the loop keeps
			// the last match, comparing bars by column key and pie slices by section key.
			for (int i = 0; ec != null && i < ec.getEntityCount(); i++)
			{
				ChartEntity x = ec.getEntity(i);
				if (x instanceof CategoryItemEntity && ((CategoryItemEntity) x).getColumnKey().equals(pCategory)
				    || x instanceof PieSectionEntity && ((PieSectionEntity) x).getSectionKey().equals(pCategory))
					e[0] = x;
			}
			return e[0] != null;
		});
		// Entity areas are in the panel's drawing space, which excludes its insets, so the insets
		// are added to hit the entity in component coordinates.
		Rectangle r = e[0].getArea().getBounds();
		Insets in = pGlet.chartPanel.getInsets();
		// A single MOUSE_CLICKED with button 1 is built and dispatched on the event thread, the
		// way a real click reaches the panel.
		onEdt(() -> pGlet.chartPanel.dispatchEvent(new MouseEvent(pGlet.chartPanel, MouseEvent.MOUSE_CLICKED, 0, 0,
		        (int) r.getCenterX() + in.left, (int) r.getCenterY() + in.top, 1, false, MouseEvent.BUTTON1)));
	}

	@Test
	public void barChartOfAQletDrillsOnAClick() throws Exception
	{
		freshDashboard();
		dbInstance di = QletTest.data("c10");
		Qlet sum = qlet("Pay", di, SUM);
		Qlet staff = qlet("Staff", di, "select ename from emp where dept_id = :dept=10: order by ename");
		// The drill on DNAME sends the clicked row's DEPT_ID into Staff's :dept=10: parameter, so
		// clicking Research gives one employee and a title naming the clicked category.
		sum.addColumnDrill("DNAME", new DrillSettings(staff.getQletID(), new Vector(Arrays.asList("DEPT_ID"))));
		Glet g = chart(sum, "DNAME", "TOTAL", "Bar");
		assertEquals("Bar of Pay", g.toString());
		// The category dataset is keyed by series "Total" (the value column's display name) and by
		// column "Research".
		assertEquals(3000.25, g.categoryData.getValue("Total", "Research").doubleValue(), 0);

		clickOn(g, "Research");
		waitQuery(staff);
		assertEquals(1, staff.getQueryModel().getRowCount());
		assertEquals("Cid", staff.getQueryModel().getValueAt(0, 0));
		assertTrue(staff.getDisplayFrame().getTitle().contains("Dname=Research"));
	}

	@Test
	public void aDrillColumnThatIsNoColumnIsTakenAsItIs() throws Exception
	{
		freshDashboard();
		dbInstance di = QletTest.data("c11");
		Qlet sum = qlet("Pay", di, SUM);
		Qlet staff = qlet("Staff", di, "select ename from emp where dept_id = :dept=10: order by ename");
		// "30" is not a column of SUM's result, so it is passed to the parameter as it stands;
		// Staff then runs for department 30, whatever category is clicked.
		sum.addColumnDrill("DNAME", new DrillSettings(staff.getQletID(), new Vector(Arrays.asList("30"))));
		clickOn(chart(sum, "DNAME", "TOTAL", "Line"), "Sales");
		waitQuery(staff);
		assertEquals("Dan", staff.getQueryModel().getValueAt(0, 0));
	}

	@Test
	public void chartFollowsItsQletAndGoesIntoTheExports() throws Exception
	{
		freshDashboard();
		Connection c = deptEmp("c12");
		Qlet q = qlet("Emp", connect("c12", "jdbc:hsqldb:mem:c12"), "select ename, salary from emp order by emp_id");
		Glet g = chart(q, "ENAME", "SALARY", "Pie");
		assertEquals(4, g.pieData.getItemCount());
		// The update goes through a separate JDBC connection to the same in-memory database, so
		// only the Qlet's refresh can carry it into the chart's pie data.
		c.createStatement().execute("update emp set salary = 9 where ename = 'Ann'");
		click(q.refreshItem);
		waitQuery(q);
		assertEquals(9, g.pieData.getValue("Ann").doubleValue(), 0);

		File index = QletTest.export(frame().exportHtmlItem, "test_dashboard_index.html");
		String page = TextParser.getTextFileContent(new File(index.getParent(), "test_dashboard0.html").getPath());
		// The exported image is named from the chart's text, with spaces turned into underscores,
		// plus its portlet id.
		String png = "Pie_of_Emp_" + g.getPortletID() + ".png";
		assertTrue(page.contains("<img src=\"" + png + "\">"));
		// the exported image is the chart as the event thread paints it, and nothing else
		File shown = new File("shown").getAbsoluteFile();
		shown.mkdirs();
		// getChartAsFile is given a directory path ending in the separator and runs on the event
		// thread, where the panel is painted.
		onEdt(() -> g.getChartAsFile(shown.getPath() + File.separator));
		BufferedImage a = ImageIO.read(new File(index.getParent(), png));
		BufferedImage b = ImageIO.read(new File(shown, png));
		// The exported image is as wide as the panel on screen, and both images' pixels are
		// compared row by row as one array.
		assertEquals(g.chartPanel.getWidth(), a.getWidth());
		assertArrayEquals(b.getRGB(0, 0, b.getWidth(), b.getHeight(), null, 0, b.getWidth()), a.getRGB(0, 0, a.getWidth(), a.getHeight(), null, 0, a.getWidth()));

		File pdf = QletTest.export(frame().exportPdfItem, "Test Dashboard.pdf");
		// The dashboard PDF's outline carries an entry titled with the chart's name.
		assertTrue(SimpleBookmark.getBookmark(new PdfReader(pdf.getPath())).toString().contains("Title=Pie of Emp"));
		c.close();
	}
}
