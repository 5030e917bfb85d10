/*
 * Tests ExportData's writers by building small JTableR tables and reading the files back with
 * Apache POI or the com.lowagie PDF reader. excel writes a table to export.xls in the working
 * directory and returns its first sheet. fill reads a cell's fill colour as an RGB triplet from
 * the workbook palette. noTrial resets the export limits after each test, so a trial setting does
 * not reach the next test.
 */
package dbUtil;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.table.DefaultTableModel;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

public class ExportDataTest
{
	static JTableR table(int pRows)
	{
		// The NAME header is wrapped in html, and the sheet's header must read plain NAME.
		DefaultTableModel m = new DefaultTableModel(new Object[] {"<html>NAME</html>", "QTY"}, 0);
		for (int i = 0; i < pRows; i++)
			m.addRow(new Object[] {"r" + i, Integer.valueOf(i * 10)});
		return new JTableR(m);
	}

	static HSSFSheet excel(JTableR pTable) throws Exception
	{
		File f = new File("export.xls");
		f.delete();
		ExportData.excelOutput(pTable, f);
		// The stream closes here, but the sheet stays usable because HSSFWorkbook reads the whole
		// file on construction.
		try (FileInputStream in = new FileInputStream(f))
		{
			return new HSSFWorkbook(in).getSheetAt(0);
		}
	}

	static short[] fill(HSSFSheet pSheet, int pRow)
	{
		HSSFCell c = pSheet.getRow(pRow).getCell(0);
		// The style's fill foreground index is looked up in the custom palette to get red, green
		// and blue.
		return pSheet.getWorkbook().getCustomPalette().getColor(c.getCellStyle().getFillForegroundColor()).getTriplet();
	}

	@After
	public void noTrial()
	{
		ExportData.setLimitParameters(false, 15, "");
	}

	@Test
	public void excelHoldsHeaderValuesNumbersAndRowColours() throws Exception
	{
		JTableR t = table(3);
		HSSFSheet s = excel(t);
		assertEquals("NAME", s.getRow(0).getCell(0).getStringCellValue());
		assertEquals("QTY", s.getRow(0).getCell(1).getStringCellValue());
		// getLastRowNum is zero-based, so a header at 0 plus three data rows gives 3.
		assertEquals(3, s.getLastRowNum());
		assertEquals("r2", s.getRow(3).getCell(0).getStringCellValue());
		assertEquals(HSSFCell.CELL_TYPE_NUMERIC, s.getRow(3).getCell(1).getCellType());
		assertEquals(20.0, s.getRow(3).getCell(1).getNumericCellValue(), 0);
		// color2Frequency 1: table rows 0 and 2 take color2, row 1 color1
		CellSettings cs = t.getTableDefaultSettings();
		short[] c1 = {(short) cs.getColor1().getRed(), (short) cs.getColor1().getGreen(), (short) cs.getColor1().getBlue()};
		short[] c2 = {(short) cs.getColor2().getRed(), (short) cs.getColor2().getGreen(), (short) cs.getColor2().getBlue()};
		assertArrayEquals(c2, fill(s, 1));
		assertArrayEquals(c1, fill(s, 2));
		assertArrayEquals(c2, fill(s, 3));
	}

	@Test
	public void spoolWritesTheResultSetRows() throws Exception
	{
		try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:spool", "SA", "");
		     Statement st = c.createStatement())
		{
			st.execute("create table T (NAME varchar(10), AMT decimal(8,2))");
			st.execute("insert into T values ('x', 1.50), ('y', 2.25)");
			File f = new File("spool.xls");
			// The sheet's two data rows come from the result set, not from the one-row table that
			// is also passed.
			ExportData.excelSpoolOutput(st.executeQuery("select * from T"), table(1), f);
			HSSFSheet s;
			try (FileInputStream in = new FileInputStream(f))
			{
				s = new HSSFWorkbook(in).getSheetAt(0);
			}
			assertEquals(2, s.getLastRowNum());
			assertEquals("y", s.getRow(2).getCell(0).getStringCellValue());
			assertEquals(2.25, s.getRow(2).getCell(1).getNumericCellValue(), 0);
		}
	}

	@Test
	public void trialCopyCutsRowsAndInsertsNotices() throws Exception
	{
		// In trial mode, fewer rows are written than given: 3 become 2, 10 become 7 and 25 become
		// 20, each after the header and a notice row.
		ExportData.setLimitParameters(true, 15, "msg");
		assertEquals(1 + 1 + 2, excel(table(3)).getLastRowNum() + 1);
		assertEquals(1 + 1 + 7, excel(table(10)).getLastRowNum() + 1);
		HSSFSheet s = excel(table(25));
		// header, notice, rows 0..14, notice, rows 15..19
		assertEquals(1 + 1 + 15 + 1 + 5, s.getLastRowNum() + 1);
		// The notice rows hold a link in column 0 and the message in column 3.
		for (int r : new int[] {1, 17})
		{
			assertTrue(s.getRow(r).getCell(0).getStringCellValue().startsWith("http"));
			assertEquals("msg", s.getRow(r).getCell(3).getStringCellValue());
		}
		// Data starts at sheet row 2, after the header and the first notice. r15 sits at row 18
		// after the second notice, and r19 is last at row 22.
		assertEquals("r0", s.getRow(2).getCell(0).getStringCellValue());
		assertEquals("r15", s.getRow(18).getCell(0).getStringCellValue());
		assertEquals("r19", s.getRow(22).getCell(0).getStringCellValue());
	}

	@Test
	public void pdfAndSimpleTableFilesAreWritten() throws Exception
	{
		// exportToSimpleTable writes to these fixed names in the working directory, so old copies
		// are deleted first.
		File pdf = new File("jTable.pdf");
		File html = new File("jtable.html");
		File rtf = new File("jtable.rtf");
		pdf.delete();
		html.delete();
		rtf.delete();
		// a null cell (an empty column of a query's row) is written empty
		JTableR t = table(3);
		// The null is written as an empty cell.
		t.setValueAt(null, 2, 1);
		ExportData.exportToSimpleTable(t);
		assertTrue(pdf.length() > 0 && rtf.length() > 0);
		assertTrue(new String(Files.readAllBytes(html.toPath())).contains("r2"));
		assertTrue(new String(Files.readAllBytes(rtf.toPath())).contains("r2"));
		// The PDF is removed again, so the next check reads exportToPDF's output only.
		pdf.delete();
		ExportData.exportToPDF(t);
		PdfReader reader = new PdfReader(pdf.getPath());
		String text = new PdfTextExtractor(reader).getTextFromPage(1);
		reader.close();
		// The extracted text serves as the assertion message if the check fails.
		assertTrue(text, text.contains("r1") && text.contains("r2") && text.contains("NAME"));
	}
}
