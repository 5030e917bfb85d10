/*
 * Stamps "Page N" in 9-point Helvetica, centred below the bottom margin of each finished PDF page.
 */
package SymeRio;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

/**
 * PDF page events for the table export: writes "Page N" centred at the bottom of each page.
 */
public class PageNumbersWatermark extends PdfPageEventHelper
{
	private BaseFont font;

	public void onEndPage(PdfWriter pWriter, Document pDocument)
	{
		try
		{
			// Created on the first page and reused for every later page of this instance.
			if (font == null)
				font = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, BaseFont.NOT_EMBEDDED);
			PdfContentByte cb = pWriter.getDirectContent();
			// Midpoint of the margins; left 36 and right 576 give x = 306, and y sits 20 units
			// under the bottom margin.
			float x = (pDocument.left() + pDocument.right()) / 2;
			float y = pDocument.bottom() - 20;
			cb.beginText();
			cb.setFontAndSize(font, 9);
			cb.showTextAligned(PdfContentByte.ALIGN_CENTER, "Page " + pWriter.getPageNumber(), x, y, 0);
			cb.endText();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
