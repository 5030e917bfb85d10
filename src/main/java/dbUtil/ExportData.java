/*
 * Exports the rows of a JTableR to an Excel workbook through POI HSSF, or to PDF, HTML and RTF
 * documents through iText, carrying over header text, column widths, alternating row colors and
 * fonts from the table's cell settings. The Excel path runs excelOutput or excelSpoolOutput, which
 * reset the caches, register the default colors and fonts, write the header row, then create each
 * data cell and give it a cached style. Last, closeWorkbook saves the file and opens it, falling
 * back to a save dialog. All working state lives in static fields, so exports must not overlap. A
 * trial setting caps the Excel row count and inserts notice rows at a fixed interval.
 */
package dbUtil;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.SimpleCell;
import com.lowagie.text.SimpleTable;
import com.lowagie.text.html.HtmlWriter;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.rtf.RtfWriter2;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.table.TableColumn;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/*
 ExportData.java: This class is used for exporting table data to Excel, PDF, RTF and HTML.
 Refer to POI Documentation for HSSF
 */
public class ExportData {

    /**
     * The workbook being built by the current Excel export; it is replaced at the start of each
     * export and read by every helper that creates fonts, styles or palette colors.
     */
    public static HSSFWorkbook workbook;
    /**
     * Shared by closeWorkbook and saveAsWorkbook so that their error handlers can close whichever
     * stream was opened last.
     */
    public static FileOutputStream fout;
    /**
     * Maps a Color's string form to the palette index it was given, so a repeated color reuses one
     * index.
     */
    private static Hashtable colorMap; // color hashMap
    /**
     * Maps the key built by getFontString to an HSSFFont, so each font and color pair is created
     * once per workbook.
     */
    private static Hashtable fontMap; // font hashmap
    /**
     * Maps a font's string form plus a fill index to a cell style, so cells that share both reuse
     * one style.
     */
    private static Hashtable styleMap; // style hashmap
    /**
     * Next free palette index; it starts at 40 for each export and counts down as new colors are
     * registered.
     */
    private static int colorIndex;  //color increment index
    private static int headerBgColor;
    private static int headerFgColor;
    /**
     * The four drw fields hold the table-wide default indices for the two band fills and the two
     * text colors; getCustomSettings falls back to them.
     */
    private static int drw1ColorIndex;
    private static int drw2ColorIndex;
    private static int drw1DataColorIndex;
    private static int drw2DataColorIndex;
    private static int borderColorIndex;
    /**
     * The rw fields hold the same four indices for the cell currently being written, as resolved
     * by getCustomSettings.
     */
    private static int rw1ColorIndex;
    private static int rw2ColorIndex;
    private static int rw1DataColorIndex;
    private static int rw2DataColorIndex;
    /**
     * Return value and lookup result of getColorIndex, kept as fields rather than locals.
     */
    private static int paletteIndex;
    private static Integer paletteIndexObj;
    /**
     * cellFormat holds the table defaults and drives row banding for every cell; customCellFormat
     * holds the settings of the cell being written.
     */
    private static CellSettings cellFormat;
    private static CellSettings customCellFormat;
    private static HSSFPalette palette;
    /**
     * font1 and font2 are the default fonts for the two band kinds; cfont1 and cfont2 are the
     * current cell's own fonts.
     */
    private static HSSFFont font1;
    private static HSSFFont font2;
    private static HSSFFont cfont1;
    private static HSSFFont cfont2;
    /**
     * Height applied to every row that createHSSFCell touches, in twentieths of a point.
     */
    private static int rowHeight;
    /**
     * When true, Excel exports drop rows and insert a notice row every trialMsgFreq data rows;
     * trialMsgFreq must then be non-zero, because it is used as a modulus.
     */
    private static boolean isTrialCopy = false;
    private static int trialMsgFreq = 15;
    private static String trialMsg = "Please upgrade or Register your copy. ****Not all rows are exported****";
    /**
     * Used only by saveAsWorkbook, so it must be set before a save can fail.
     */
    private static JFileChooser fileChooser; // file chooser
    private static JFrame parent;  //parent frame from where this is called.

    /**
     * Empties the three caches, or creates them on first use. Palette indices, fonts and styles
     * belong to one workbook, so entries kept from an earlier export would point into a workbook
     * that is no longer written.
     */
    private static void initMaps() {
        if (colorMap == null) {
            colorMap = new Hashtable();
        } else {
            colorMap.clear();
        }
        if (fontMap == null) {
            fontMap = new Hashtable();
        } else {
            fontMap.clear();
        }
        if (styleMap == null) {
            styleMap = new Hashtable();
        } else {
            styleMap.clear();
        }
    }

    public static void setLimits(boolean flag) {
        isTrialCopy = flag;
    }

    public static void setTrialFreq(int pFreq) {
        trialMsgFreq = pFreq;
    }

    /**
     * Sets all three trial fields in one call; the message text is written into the sheet as one
     * cell of each notice row.
     */
    public static void setLimitParameters(boolean pIsTrialCopy, int pMsgFreq, String pMsg) {
        isTrialCopy = pIsTrialCopy;
        trialMsgFreq = pMsgFreq;
        trialMsg = pMsg;
    }

    public static void setParent(JFrame pParent) {
        parent = pParent;
    }

    public static void setFileChooser(JFileChooser pChooser) {
        fileChooser = pChooser;
    }

    // writes the table rows to an Excel workbook and opens it.
    public static void excelOutput(JTableR pTable, File pOutFile) {
        // Data rows start on sheet row 1 under the header row, and rowShift counts the notice rows
        // inserted so far. With a message frequency of 15, ri 0 puts a notice on row 1 and data on
        // row 2, and ri 15 puts a notice on row 17 and data on row 18.
        int rowShift = 0;
        int sheetRow = 1; // 0 is header
        // Resetting the counter and caches here gives each export its own palette range from 40
        // downward.
        colorIndex = 40;
        initMaps();
        int rowCnt = pTable.getRowCount();
        int colCnt = pTable.getColumnCount();
        workbook = new HSSFWorkbook();
        palette = workbook.getCustomPalette();
        cellFormat = pTable.getTableDefaultSettings();
        // Default colors must be registered before getFonts, because the default fonts take their
        // text color from the data color indices set here.
        getDefaultColors();
        getFonts();
        HSSFSheet sheet = workbook.createSheet("InfoCaptor Sheet");
        // A Swing row height in pixels becomes an Excel height in twips, less 60. A 16-pixel row
        // gives 16 × 20 − 60 = 260 twips, or 13 points.
        rowHeight = pTable.getRowHeight() * 20 - 60;
        log.put("row height " + rowHeight);
        // The header also sets borderColorIndex, which formatCell reads, so it must run before any
        // data cell is styled.
        displayColumnHeader(pTable, sheet, colCnt);
        
        // constraints on the number of rows that can be saved to excel
        if (rowCnt <= 5 && rowCnt > 1 && isTrialCopy) {
            rowCnt--;
        }
        // Under the trial flag, 4 rows become 3, 10 become 7 and 50 become 20, while a single row
        // is kept. Because the checks run in order, 20 rows become 17 but 21 become 20.
        if (rowCnt > 5 && rowCnt <= 20 && isTrialCopy) {
            rowCnt = rowCnt - 3;
        }
        if (rowCnt > 20 && isTrialCopy) {
            rowCnt = 20;
        }
        
        for (int ri = 0; ri < rowCnt; ri++) {
            // A notice row goes before data rows 0, trialMsgFreq, 2 × trialMsgFreq and so on, with
            // the notice text in column 3. Every later row moves down one more sheet row.
            if (isTrialCopy && (ri % trialMsgFreq) == 0) {
                createHSSFCell(sheet, "http://www.reporting-tool.example", sheetRow + rowShift, 0);
                createHSSFCell(sheet, trialMsg, sheetRow + rowShift, 3);
                rowShift++;
            }
            for (int ci = 0; ci < colCnt; ci++) {
                Object cValue = pTable.getValueAt(ri, ci);
                // Each cell's own settings are resolved before it is written, so that formatCell
                // can pick the custom fonts and fills when the cell does not use the table
                // defaults.
                customCellFormat = pTable.getCellSettings(ri, ci);
                getCustomSettings(customCellFormat);
                // The table row index ri, not the sheet row, is passed for banding, so inserted
                // notice rows do not shift the alternating colors.
                createCell(cValue, ri, ci, sheet, sheetRow + rowShift, customCellFormat.useTableDefaults());
            }
            sheetRow++;
        }
        closeWorkbook(pOutFile);
    }

    // for saving and open a resultset.
    public static void excelSpoolOutput(ResultSet pResultSet, JTableR pTable, File pOutFile) {
        // Same setup as excelOutput, but values come from the result set in cursor order rather
        // than from the table model. The table still supplies the column count, header, row height
        // and the per-cell settings looked up by ri.
        int rowShift = 0;
        int sheetRow = 1; // 0 is header
        colorIndex = 40;
        initMaps();
        int rowCnt = pTable.getRowCount();
        int colCnt = pTable.getColumnCount();
        workbook = new HSSFWorkbook();
        palette = workbook.getCustomPalette();
        cellFormat = pTable.getTableDefaultSettings();
        getDefaultColors();
        getFonts();
        HSSFSheet sheet = workbook.createSheet("InfoCaptor Sheet");
        rowHeight = pTable.getRowHeight() * 20 - 60;
        log.put("row height " + rowHeight);
        displayColumnHeader(pTable, sheet, colCnt);
        
        // constraints on the number of rows that can be saved to excel
        if (rowCnt <= 5 && rowCnt > 1 && isTrialCopy) {
            rowCnt--;
        }
        if (rowCnt > 5 && rowCnt <= 20 && isTrialCopy) {
            rowCnt = rowCnt - 3;
        }
        if (rowCnt > 20 && isTrialCopy) {
            rowCnt = 20;
        }
        int ri = 0;
        try {
            // Rows are read until the cursor is exhausted. The trimmed rowCnt is not used as a
            // bound in this loop.
            while (pResultSet.next()) {
                if (isTrialCopy && (ri % trialMsgFreq) == 0) {
                    createHSSFCell(sheet, "http://www.reporting-tool.example", sheetRow + rowShift, 0);
                    createHSSFCell(sheet, trialMsg, sheetRow + rowShift, 3);
                    rowShift++;
                }
                for (int ci = 0; ci < colCnt; ci++) {
                    // JDBC column indices are 1-based, so table column ci maps to result set
                    // column ci + 1.
                    Object cValue = pResultSet.getObject(ci + 1);
                    customCellFormat = pTable.getCellSettings(ri, ci);
                    getCustomSettings(customCellFormat);
                    createCell(cValue, ri, ci, sheet, sheetRow + rowShift, customCellFormat.useTableDefaults());
                }
                sheetRow++;
                ri++;
            }
        } catch (SQLException erx) {
            // A failure part way through keeps the rows already written. The workbook is still
            // saved and opened below.
            log.put("spooling to excel" + ri);
            erx.printStackTrace();
        }
        
        closeWorkbook(pOutFile);
    }

    /**
     * Writes the value, then styles it; the table row index decides the band color and the sheet
     * row decides placement.
     */
    public static void createCell(Object cellValue, int tableRowIndex, int tableColIndex,
            HSSFSheet sheet, int currentSheetRow, boolean useDefaults) {
        HSSFCell cell = createHSSFCell(sheet, cellValue, currentSheetRow, tableColIndex);
        formatCell(cell, tableRowIndex, tableColIndex, useDefaults);
    }
    
    /**
     * Reuses an existing row or cell, so a second write to the same position overwrites it; the
     * notice rows rely on this to put two cells on one row. Every touched row is given the current
     * rowHeight.
     */
    public static HSSFCell createHSSFCell(HSSFSheet sheet, Object value, int row, int col) {
        HSSFRow hssfRow = sheet.getRow(row);
        hssfRow = (hssfRow == null) ? sheet.createRow(row) : hssfRow;
        hssfRow.setHeight((short) rowHeight);

        HSSFCell cell = hssfRow.getCell((short) col);
        cell = (cell == null) ? hssfRow.createCell((short) col) : cell;
        // The eight numeric wrapper types are stored as Excel numbers through a double. Any other
        // value, including dates, is stored as its toString text, and null becomes an empty
        // string.
        if (value instanceof BigDecimal
                || value instanceof BigInteger || value instanceof Double
                || value instanceof Integer || value instanceof Float
                || value instanceof Long || value instanceof Short
                || value instanceof Byte) {
            cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
            cell.setCellValue(dbGlobal.Object2Double(value).doubleValue());
        } else {
            String cellValue = (value == null) ? "" : value.toString();
            cell.setCellValue(cellValue);
        }
        return cell;
    }


    // checks color Map to see if there
    // also increments the color Index and inserts it in the palette
    private static int getColorIndex(Color pColor) {

        // Colors are keyed by their string form, which holds the RGB components. A new color takes
        // colorIndex and moves it down by one, so 40 distinct colors use indices 40 to 1. A 41st
        // new color returns −1, while colors already mapped still resolve.
        paletteIndexObj = (Integer) colorMap.get(pColor.toString());

        if (colorIndex <= 0 && paletteIndexObj == null) {
            return -1;
        }

        if (paletteIndexObj == null) {
            paletteIndex = colorIndex;
            colorIndex = colorIndex - 1;
            colorMap.put(pColor.toString(), new Integer(paletteIndex));
            log.put("color map inserted for " + pColor.toString() + "  @ " + paletteIndex);
        } else {
            paletteIndex = paletteIndexObj.intValue();
        }
        // The RGB value is written into the palette on every call, including cache hits. Each
        // component is cast to a byte, which keeps its 8 bits.
        palette.setColorAtIndex((short) paletteIndex, (byte) pColor.getRed(),
                (byte) pColor.getGreen(),
                (byte) pColor.getBlue());

        return paletteIndex;
    }

    // gets the default colors at the begining on..
    private static void getDefaultColors() {
        // Registers the table-wide band fills and text colors in this order, so on a fresh export
        // color1 gets index 40 unless two of these colors are equal.
        drw1ColorIndex =
                getColorIndex(cellFormat.getColor1());
        drw2ColorIndex =
                getColorIndex(cellFormat.getColor2());
        drw1DataColorIndex =
                getColorIndex(cellFormat.getDataColor1());
        drw2DataColorIndex =
                getColorIndex(cellFormat.getDataColor2());
    }

    // formats the cell  conditionally based on the alternate color frequency..
    public static void formatCell(HSSFCell cell, int row, int col, boolean useDefaults) {
        // A local colorIndex here hides the static counter of the same name. Rows whose index is a
        // multiple of color2Frequency + 1 get the color2 fill and font2 or cfont2. With a
        // frequency of 1, rows 0, 2 and 4 get color2; with 2, rows 0, 3 and 6 get it.
        HSSFFont cellFont;
        int colorIndex;
        if ((row % (cellFormat.getColor2Frequency() + 1)) == 0) {
            if (useDefaults) {
                cellFont = font2;
                colorIndex = drw2ColorIndex;
            } else {
                cellFont = cfont2;
                colorIndex = rw2ColorIndex;
            }
        } else {
            if (useDefaults) {
                cellFont = font1;
                colorIndex = drw1ColorIndex;
            } else {
                cellFont = cfont1;
                colorIndex = rw1ColorIndex;
            }
        }
        // The lookup key and the key stored below have the same text, so one style is created per
        // font and fill pair in this workbook.
        HSSFCellStyle cellStyle = (HSSFCellStyle) styleMap.get(cellFont.toString() + "" + colorIndex);
        if (cellStyle == null) {
            cellStyle = workbook.createCellStyle();
            cellStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
            cellStyle.setFillForegroundColor((short) colorIndex);
            cellStyle.setFont(cellFont);
            cellStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
            cellStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            cellStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
            cellStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
            // Border color comes from the grid color registered in displayColumnHeader; called
            // before the header, it would still hold the index from the previous export.
            cellStyle.setTopBorderColor((short) borderColorIndex);
            cellStyle.setBottomBorderColor((short) borderColorIndex);
            cellStyle.setLeftBorderColor((short) borderColorIndex);
            cellStyle.setRightBorderColor((short) borderColorIndex);
            styleMap.put(cellFont.toString() + colorIndex, cellStyle);

        }
        cell.setCellStyle(cellStyle);
    }

    /**
     * Copies name, italic and bold from a Swing font. The size is reduced by 2 points, so a
     * 12-point table font becomes 10 points in the sheet.
     */
    public static HSSFFont createHSSFFont(Font font) {
        HSSFFont hssfFont = workbook.createFont();
        hssfFont.setFontName(font.getName());
        hssfFont.setItalic(font.isItalic());
        hssfFont.setBoldweight(
                (font.isBold()) ? HSSFFont.BOLDWEIGHT_BOLD
                        : HSSFFont.BOLDWEIGHT_NORMAL);
        hssfFont.setFontHeightInPoints((short) (font.getSize() - 2));
        hssfFont.setUnderline(HSSFFont.U_NONE);

        return hssfFont;
    }
    
    // gets the cell's own colors and fonts, falling back to the defaults.
    public static void getCustomSettings(CellSettings pCS) {
        // When the palette is full, getColorIndex returns −1, and the cell falls back to the table
        // default for that slot instead of using an invalid index.
        rw1ColorIndex = getColorIndex(pCS.getColor1());
        if (rw1ColorIndex == -1) {
            rw1ColorIndex = drw1ColorIndex;
        }
        
        rw2ColorIndex = getColorIndex(pCS.getColor2());
        if (rw2ColorIndex == -1) {
            rw2ColorIndex = drw2ColorIndex;
        }
        
        rw1DataColorIndex = getColorIndex(pCS.getDataColor1());
        if (rw1DataColorIndex == -1) {
            rw1DataColorIndex = drw1DataColorIndex;
        }
        
        rw2DataColorIndex = getColorIndex(pCS.getDataColor2());
        if (rw2DataColorIndex == -1) {
            rw2DataColorIndex = drw2DataColorIndex;
        }
        // Both custom fonts are colored with the custom data colors: the background font with data
        // color 1 and the dataFont field with data color 2.
        cfont1 = getHSSFMapFont(pCS.getBackgroundFont(), rw1DataColorIndex);
        cfont2 = getHSSFMapFont(pCS.dataFont, rw2DataColorIndex);
    }
    
    /**
     * The key joins name, size, the bold, italic and plain flags, and the color index. A plain
     * 12-point Dialog font with index 38 gives "Dialog12falsefalsetrue38".
     */
    public static String getFontString(Font pF, int pColorIndex) {
        return pF.getName() + pF.getSize() + pF.isBold() + pF.isItalic() + pF.isPlain() + "" + pColorIndex;
        
    }
    
    // gets the default cell formats at the begining on..
    public static void getFonts() {
        // Needs the data color indices from getDefaultColors. The background font pairs with data
        // color 1 and the row font with data color 2, matching the two band kinds in formatCell.
        font1 = getHSSFMapFont(cellFormat.getBackgroundFont(), drw1DataColorIndex);
        font2 = getHSSFMapFont(cellFormat.getRowFont(), drw2DataColorIndex);
    }
    
    /**
     * The text color is set only when the font is created; a later call with the same key gets the
     * cached font as it stands.
     */
    public static HSSFFont getHSSFMapFont(Font pF, int pColorIndex) {
        HSSFFont f = (HSSFFont) fontMap.get(getFontString(pF, pColorIndex));
        if (f == null) {
            f = createHSSFFont(pF);
            f.setColor((short) pColorIndex);
            fontMap.put(getFontString(pF, pColorIndex), f);
            log.put(getFontString(pF, pColorIndex) + " added to map");
        }
        return f;
    }

    // writes the file to the output stream and opens it
    public static void closeWorkbook(File outFile) {
        // An IOException from opening, writing or closing the file, or from starting the shell,
        // leads to the save dialog with the same file name. The shell command opens the saved file
        // with its associated program on Windows.
        try {
            fout = new FileOutputStream(outFile);
            // Asserts run only when the JVM is started with assertions enabled; otherwise a null
            // workbook fails on the next line.
            assert workbook != null;
            workbook.write(fout);
            fout.close();
            Runtime.getRuntime().exec("cmd.exe /C \"" + outFile.getAbsolutePath() + "\"");
        } // saves with another file name.
        // prompts the user to save.. if they want or not
        catch (IOException e) {
            e.printStackTrace();
            // Closes the stream left open when writing failed, so the file is not held while the
            // user picks another location.
            try { if (fout != null) fout.close(); } catch (IOException ce) { }
            log.put("Error while saving to Excel... trying the user preferred option");
            saveAsWorkbook(outFile.getName());
        }
    }

    // shows the file chooser for save option
    private static void saveAsWorkbook(String pFileName) {
        // Cancel or an error from the dialog returns without writing; only an approved choice
        // writes the workbook. A second failure ends in a message dialog, with no further retry.
        try {
            assert parent != null;
            assert fileChooser != null;
            // Directories are selectable too; if one is chosen, opening the stream fails and the
            // message dialog is shown.
            fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
            fileChooser.setSelectedFile(new File(pFileName));

            int returnVal = fileChooser.showSaveDialog(parent);

            if (returnVal == JFileChooser.CANCEL_OPTION
                    || returnVal == JFileChooser.ERROR_OPTION) {
                return;
            }
            File outFile = fileChooser.getSelectedFile();
            fout = new FileOutputStream(outFile);
            assert workbook != null;
            workbook.write(fout);
            fout.close();
            Runtime.getRuntime().exec("cmd.exe /C \"" + outFile.getAbsolutePath() + "\"");
        } catch (IOException e) {
            e.printStackTrace();
            try { if (fout != null) fout.close(); } catch (IOException ce) { }
            JOptionPane.showMessageDialog(parent,
                    "Its not possible to create the file, as the file may " +
                    "be already open or has restricted privileges" +
                    "(read-only?)");
        }
    }
    
    //displays the table header.
    public static void displayColumnHeader(JTableR pTable, HSSFSheet pSheet, int pColCount) {

        // The header style is built once and shared by all header cells. It is not stored in
        // styleMap.
        HSSFCellStyle headerStyle = workbook.createCellStyle();
        headerStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
        headerStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
        headerStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        headerStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        headerStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
        HSSFFont headerFont = ExportData.createHSSFFont(pTable.getTableHeader().getFont());
        // Header text and fill colors go through the same palette allocation as the data colors,
        // so they take indices from the same countdown.
        headerFont.setColor((short) getColorIndex(pTable.getTableHeader().getForeground()));
        
        headerStyle.setFillForegroundColor((short) getColorIndex(pTable.getTableHeader().getBackground()));
        
        headerStyle.setFont(headerFont);

        for (int i = 0; i < pColCount; i++) {
            TableColumn tempCol = pTable.getTableHeader().getColumnModel().getColumn(i);
            // HTML wrapper tags used by Swing header renderers are stripped, so the sheet shows
            // plain text.
            Object cValue = tempCol.getHeaderValue().toString().replaceAll("<html>", "").replaceAll("</html>", "");
            HSSFCell cell = createHSSFCell(pSheet, cValue, 0, i);
            cell.setCellStyle(headerStyle);
        }
        // Registered here, after the header cells, and read later by formatCell for every data
        // cell border.
        borderColorIndex = getColorIndex(pTable.getGridColor());
    }

    //displays the table header in the pdf table.
    public static void tableHeader2PDF(JTableR pTable, PdfPTable pdfTable, int pColCount) {
        // Header cells use the table default cell, so its background is set to the header color
        // before they are added. The data loop in exportToPDF resets the background for each data
        // cell.
        try {
            Color headerBGColor = pTable.getTableHeader().getBackground();
            Color headerFGColor = pTable.getTableHeader().getForeground();
            Font headerFont = pTable.getTableHeader().getFont();
            pdfTable.getDefaultCell().setBackgroundColor(headerBGColor);

            com.lowagie.text.Font pdfHeaderFont = FontFactory.getFont(headerFont.getFamily(), headerFont.getSize(), headerFont.getStyle(), headerFGColor);


            int[] intWidths = new int[pColCount];

            for (int i = 0; i < pColCount; i++) {
                TableColumn tempCol = pTable.getTableHeader().getColumnModel().getColumn(i);
                // Preferred pixel widths become relative PDF column widths. Columns of 100 and 50
                // take two thirds and one third of the table width.
                intWidths[i] = pTable.getColumnModel().getColumn(i).getPreferredWidth();

                // Besides the HTML tags, the literal "(++Drill)" suffix is removed from the header
                // text.
                Object cValue = tempCol.getHeaderValue().toString().replaceAll("<html>", "").replaceAll("</html>", "").replaceAll("\\(\\+\\+Drill\\)", "");

                Phrase ph = new Phrase(cValue.toString(), pdfHeaderFont);
                pdfTable.addCell(ph);
            }
            pdfTable.setWidths(intWidths);
            // Marks the first row as a header, which iText repeats at the top of each page.
            pdfTable.setHeaderRows(1);
        } catch (Exception de) {
            de.printStackTrace();

        }
    }

    //displays the table header in the simple table.
    public static void tableHeader2SimpleTable(JTableR pTable, SimpleTable simpleTable, int pColCount) {
        // Builds one header row and appends it to the table; any exception is printed and leaves
        // the table without that row.
        try {
            SimpleCell row = new SimpleCell(true);
            row.setWidthpercentage(100f);
            row.setBorderWidth(2.0f);
            row.setBorderColor(Color.blue);
            row.setBackgroundColor(Color.lightGray);
            int[] intWidths = new int[pColCount];

            for (int i = 0; i < pColCount; i++) {
                TableColumn tempCol = pTable.getTableHeader().getColumnModel().getColumn(i);
                intWidths[i] = pTable.getColumnModel().getColumn(i).getPreferredWidth();

                SimpleCell cell = new SimpleCell(false);
                cell.setBorderWidth(1.0f);
                Object cValue = tempCol.getHeaderValue().toString().replaceAll("<html>", "").replaceAll("</html>", "");
                // Unlike the PDF header, each cell gets its column's preferred width as an
                // absolute width.
                cell.setWidth(intWidths[i]);
                cell.add(cValue.toString());
                row.add(cell);
            }
            simpleTable.addElement(row);
        } catch (Exception de) {
            de.printStackTrace();

        }
    }
    
    /**
     * Writes a landscape A4 PDF named jTable.pdf in the working directory, overwriting any earlier
     * file. Each cell is added through the default cell, so alignment, background and font are set
     * on it just before the add.
     */
    public static void exportToPDF(JTableR pTable) {
        Document document = new Document(PageSize.A4.rotate());
        try {
            PdfWriter.getInstance(document, new FileOutputStream("jTable.pdf"));
            document.open();
            int rowCnt = pTable.getRowCount();
            int colCnt = pTable.getColumnCount();
            PdfPTable datatable = new PdfPTable(colCnt);
            datatable.getDefaultCell().setBorderWidth(2);
            datatable.getDefaultCell().setBorderColor(java.awt.Color.CYAN);
            datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            datatable.getDefaultCell().setNoWrap(false);
            datatable.getDefaultCell().setBorderWidth(1);
            // These calls replace the width and color set a few lines earlier, so the grid color
            // and width 1 apply.
            datatable.getDefaultCell().setBorderColor(pTable.getGridColor());
            tableHeader2PDF(pTable, datatable, colCnt);
            for (int ri = 0; ri < rowCnt; ri++) {
                if (isTrialCopy && (ri % trialMsgFreq) == 0) {
                }
                
                for (int ci = 0; ci < colCnt; ci++) {
                    Object cValue = pTable.getValueAt(ri, ci);
                    CellSettings cs = pTable.getCellSettings(ri, ci);
                    
                    // Strings align left; anything else, null included, aligns right.
                    if (cValue instanceof String) {
                        datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                    } else {
                        datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
                    }
                    String cValueStr;
                    // Only BigDecimal values use the cell's number pattern, and any Date,
                    // including its SQL subclasses, uses the date pattern. Other numbers print
                    // with toString.
                    if (cValue instanceof BigDecimal) {
                        DecimalFormat numberFormat = new DecimalFormat(cs.getNumberFormat());
                        cValueStr = numberFormat.format(cValue);
                    } else if (cValue instanceof Date) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat(cs.getDateFormat());
                        cValueStr = dateFormat.format(cValue);
                    } else {
                        // A null cell value is written as an empty cell.
                        cValueStr = (cValue == null) ? "" : cValue.toString();
                    }
                    // Banding follows the same rule as formatCell in the Excel export, using each
                    // cell's own frequency, colors and fonts.
                    if ((ri % (cs.getColor2Frequency() + 1)) == 0) {
                        datatable.getDefaultCell().setBackgroundColor(cs.getColor2());
                        // set font
                        com.lowagie.text.Font pdfCellFont = FontFactory.getFont(cs.getRowFont().getFamily(),
                                cs.getRowFont().getSize(),
                                cs.getRowFont().getStyle(), cs.getDataColor2());
                        Phrase cellValue = new Phrase(cValueStr, pdfCellFont);
                        datatable.addCell(cellValue);
                    } else {
                        datatable.getDefaultCell().setBackgroundColor(cs.getColor1());
                        // set font
                        com.lowagie.text.Font pdfCellFont = FontFactory.getFont(cs.getBackgroundFont().getFamily(),
                                cs.getBackgroundFont().getSize(),
                                cs.getBackgroundFont().getStyle(), cs.getDataColor1());
                        Phrase cellValue = new Phrase(cValueStr, pdfCellFont);
                        datatable.addCell(cellValue);
                    }
                }
            }
            document.add(datatable);
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println(e.getMessage());
        }
        // Runs after the catch, so the document is closed even when the export fails part way.
        document.close();
    }
    
    /**
     * One document with three writers sends every element to jTable.pdf, jtable.html and
     * jtable.rtf at once. Even rows get a light gray background, and no per-cell settings are
     * applied.
     */
    public static void exportToSimpleTable(JTableR pTable) {
        Document document = new Document(PageSize.A4.rotate());
        try {
            PdfWriter.getInstance(document, new FileOutputStream("jTable.pdf"));
            HtmlWriter.getInstance(document, new FileOutputStream("jtable.html"));
            RtfWriter2.getInstance(document, new FileOutputStream("jtable.rtf"));
            document.open();
            int rowCnt = pTable.getRowCount();
            int colCnt = pTable.getColumnCount();
            SimpleTable datatable = new SimpleTable();
            
            // The header row is added before the data rows, so it is the first element of the
            // table.
            tableHeader2SimpleTable(pTable, datatable, colCnt);
            cellFormat = pTable.getTableDefaultSettings();
            for (int ri = 0; ri < rowCnt; ri++) {
                SimpleCell row = new SimpleCell(true);
                if (ri % 2 == 0) {
                    row.setBackgroundColor(Color.lightGray);
                }
                for (int ci = 0; ci < colCnt; ci++) {
                    Object cValue = pTable.getValueAt(ri, ci);
                    SimpleCell cell = new SimpleCell(false);
                    cell.setBorderWidth(1);
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    // Null values become empty paragraphs; other values are written with toString,
                    // with no number or date pattern.
                    cell.add(new Paragraph((cValue == null) ? "" : cValue.toString()));
                    row.add(cell);
                }
                
                datatable.addElement(row);
            }
            document.add(datatable);
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println(e.getMessage());
        }
        document.close();
    }
    
    /**
     * Writes a 100-row sample table to three files through a single document with 50-point
     * margins. Row colors cycle red, green and blue by i % 3, odd rows get a border width of 3,
     * and every fifth row (i = 4, 9, 14) has one orange cell spanning three columns in place of A,
     * B and C.
     */
    public static void testOutput() {
        Document document = new Document(PageSize.A4.rotate(), 50, 50, 50, 50);
        
        try {
            PdfWriter.getInstance(document, new FileOutputStream("tableattributes.pdf"));
            RtfWriter2.getInstance(document, new FileOutputStream("tableattributes.rtf"));
            HtmlWriter.getInstance(document, new FileOutputStream("tableattributes.html"));
            document.open();
            
            SimpleTable table = new SimpleTable();
            
            SimpleCell row = new SimpleCell(true);
            row.setBackgroundColor(Color.yellow);
            SimpleCell cell = new SimpleCell(false);
            cell.setWidth(100);
            cell.add(new Paragraph("rownumber"));
            row.add(cell);
            cell = new SimpleCell(false);
            cell.setWidth(50);
            cell.add(new Paragraph("A"));
            row.add(cell);
            cell = new SimpleCell(false);
            cell.setWidth(50);
            cell.add(new Paragraph("B"));
            row.add(cell);
            cell = new SimpleCell(false);
            cell.setWidth(50);
            cell.add(new Paragraph("C"));
            row.add(cell);
            table.addElement(row);
            for (int i = 0; i < 100; i++) {
                row = new SimpleCell(true);
                switch (i % 3) {
                    case 0:
                        
                        row.setBackgroundColor(Color.red);
                        break;
                    case 1:
                        
                        row.setBackgroundColor(Color.green);
                        break;
                    case 2:
                        
                        row.setBackgroundColor(Color.blue);
                        break;
                    default:
                        break;
                }
                if (i % 2 == 1) {
                    row.setBorderWidth(3);
                }
                cell = new SimpleCell(false);
                cell.add(new Paragraph("Row " + (i + 1)));
                cell.setSpacing_left(20);
                row.add(cell);
                if (i % 5 == 4) {
                    cell = new SimpleCell(false);
                    cell.setColspan(3);
                    cell.setBorderColor(Color.orange);
                    cell.setBorderWidth(5);
                    cell.add(new Paragraph("Hello!"));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    row.add(cell);
                } else {
                    cell = new SimpleCell(false);
                    cell.add(new Paragraph("A"));
                    row.add(cell);
                    cell = new SimpleCell(false);
                    cell.add(new Paragraph("B"));
                    cell.setBackgroundColor(Color.gray);
                    row.add(cell);
                    cell = new SimpleCell(false);
                    cell.add(new Paragraph("C"));
                    row.add(cell);
                }
                table.addElement(row);
            }
            document.add(table);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        document.close();
    }
}
