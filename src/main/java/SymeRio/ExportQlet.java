/*
 * Exports the query results of dashboard components (Qlet, Glet) and of Swing tables to CSV, PDF,
 * HTML pages and image files, and copies tables between database connections into a cache
 * database. Most exports first call getResultSetAndColumns or a table-definition variant, which
 * fill the shared static fields connection, statement, resultSet, metaData, columnNames,
 * origColumnNames and columnCount; a writer then loops over resultSet.next() until the rows run
 * out or stopExport is set. Drill exports keep a stack of pending Qlet IDs with parameter values
 * and, after each export, read the static rows list it filled to push one entry per row and drill.
 * HTML exports share htmlCellMap, htmlAnchorMap, an HtmlNode outline and the open fWriter across
 * calls, so initMaps and initHtmlOutline come first, and exportCSS, buildMenu and buildIndexFile
 * run after the content is written. Output paths start with outputPath, which only setOutputPath
 * sets, so it must be called before an export.
 */
package SymeRio;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Section;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfDestination;
import com.lowagie.text.pdf.PdfOutline;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import dbUtil.CellSettings;
import dbUtil.JTableR;
import dbUtil.TextParser;
import dbUtil.dbInstance;
import dbUtil.log;

import java.awt.AWTException;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

/**
 * Every method shown is static and works through the static fields below, so each export replaces
 * the result set, column arrays and row list of the one before it; exports must run one after
 * another, never at the same time.
 */
public class ExportQlet
{
  /**
   * Connection, statement and result set of the current export; the getResult* methods set them,
   * and the row loops close resultSet and statement once their rows are read.
   */
  public static Connection connection = null;
  public static Statement statement = null;
  public static ResultSet resultSet = null;
  /**
   * Display names: the column labels with underscores turned into spaces and then title cased.
   * They have the same length and order as origColumnNames.
   */
  public static String[] columnNames = new String[0];
  /**
   * Column labels exactly as the database or query model returns them; column property lookups,
   * drill lookups and findColumn match on these, not on the title-cased names.
   */
  public static String[] origColumnNames = new String[0];
  /**
   * Each element is an ArrayList of cell strings for one exported row. The formatted PDF and HTML
   * exports and export2Html fill it, and the drill loops read it by row index right after the
   * export returns.
   */
  public static ArrayList rows = new ArrayList();
  /**
   * Metadata of the current resultSet; bindInsertValue reads the SQL column type from it, so it
   * must describe the rows being inserted.
   */
  public static ResultSetMetaData metaData = null;
  public static String query;
  private boolean errorFound;
  private String errorString;
  public static SQLException errorException;
  private boolean queryRunning;
  private String queryStatus;
  private boolean doNotRun;
  /**
   * Number of rows read in the current loop; the cache-table loops set it back to 0 after each
   * 30-row batch, so there it counts the rows still waiting in the batch.
   */
  public static int rowCount = 0;  
  public static int columnCount = 0;
  private String maxFetchRows;
  private String modelName;
  /**
   * Incremented once for each formatted PDF or HTML table and by export2Html.
   */
  public static int tempCnt = 0;
  public static Section currSection;
  /**
   * Both stacks are replaced with new empty stacks at the start of each drill export.
   */
  public static Stack nodeStack;
  public static Stack nodeLevelStack;  
  /**
   * The PDF outline node added last. Its tag holds the node's depth as a decimal string, which
   * export2PdfWithFormat parses to decide where the next bookmark goes; the root outline has level
   * 0 and is never parsed.
   */
  public static PdfOutline lastNode;
  /**
   * Second result of findLowerParent and findLowerHtmlParent: true when they returned a node whose
   * title matched. Callers set it to false before each call because the finders only ever set it
   * to true.
   */
  public static boolean titleMatchFound;
  /**
   * Maps the full CSS declaration text of a cell style to its numeric class index as a string;
   * filled by getHtmlCellStyleIndex and written out by exportCSS.
   */
  private static Hashtable htmlCellMap;
  /**
   * Maps an anchor name to its numeric anchor string, so the same name always yields the same HTML
   * anchor within one export.
   */
  private static Hashtable htmlAnchorMap;
  /**
   * Last index handed out by getHtmlCellStyleIndex and getAnchorIndex; initMaps sets both back to
   * 0 so numbering starts at 1 for each export.
   */
  private static int cellStyleCnt = 0;
  private static int anchorCnt = 0;
  /**
   * Root of the HTML outline (level 0) and the node added last; buildHtmlOutline attaches new
   * nodes relative to lastHtmlNode, and buildMenu walks htmlRoot.
   */
  private static HtmlNode htmlRoot;
  private static HtmlNode lastHtmlNode;
  /**
   * findLowerHtmlParent sets it to the number of parents it climbed before returning.
   */
  private static int levelDown = 0; // used for navigating up the tree at level n
  /**
   * Directory prefix put in front of every output file name; it is concatenated directly, so it
   * must end with a path separator.
   */
  private static String outputPath;
  private static File currFile ;
  /**
   * Prefix of the HTML page files: pages are named currFileName + fileCount + ".html", so the
   * first page is the prefix followed by 0.
   */
  private static String currFileName;
  private static int fileCount;
  /**
   * Writer of the HTML page being filled; buildHtmlOutline closes it and opens the next page file
   * when splitHtmlFiles is on.
   */
  private static FileWriter fWriter;
  /**
   * When true, each new drill group starts a new HTML page file with Previous and Next links.
   */
  private static boolean splitHtmlFiles = false;
  /**
   * CSS file name that getHtmlHeader links to, so it must be set before the first header of an
   * export is written.
   */
  private static String cssFileName;
  /**
   * Counts drill titles in the mode where Global.thisData.v() is 0; a notice is added when the
   * count reaches a multiple of 5.
   */
  private static int demoMsgCount = 0;
  /**
   * When false, the drill exports write only the starting Qlet and never read its drills.
   */
  private static boolean enableDrillReport = false;
  /**
   * Checked by every row loop and the multi-component loops; requestStopExport sets it and
   * setOutputPath and some exports clear it.
   */
  private static boolean stopExport = false;
  /**
   * File name from the export options; when it is not null getOutFileName returns it in place of
   * every default name.
   */
  private static String indicatedFileName ;
  /**
   * CREATE statement text built by getResultSetTableDef and getResultWithTableDef from the source
   * query's metadata.
   */
  private static StringBuffer tableDetail = null;
  /**
   * One-shot request for a page break: export2PdfWithFormat starts a new page before its title and
   * clears the flag.
   */
  public static boolean createNewPage = false;
  

  /**
   * With pFetchAll true, runs the Qlet's modified SQL on its own connection and takes the column
   * labels from the result set; with false, takes the names from the Qlet's query model and leaves
   * resultSet null, so the caller reads rows elsewhere. Both paths end by deriving the display
   * names.
   */
  public static void getResultSetAndColumns(Qlet pQlet, boolean pFetchAll) throws SQLException
  {
     if(pFetchAll)
     {
        try
        {
          connection = pQlet.getConnection().getSession();
          
          // A missing or closed connection returns at once, leaving every static field as the
          // previous call set it.
          if (connection == null || connection.isClosed())
          {
            return;
          }
         
          statement = connection.createStatement();
          // When Global.thisData.v() is 0, the same check that adds the demo notices elsewhere,
          // the statement returns at most 6 rows.
          if(Global.thisData.v() == 0)
          {
          	statement.setMaxRows(6);
          }
          query = pQlet.getModifiedSql();
          resultSet = statement.executeQuery(query);
          metaData = resultSet.getMetaData();
          int numberOfColumns = metaData.getColumnCount();
          columnNames = new String[numberOfColumns];
          origColumnNames = new String[numberOfColumns];
          for (int column = 0; column < numberOfColumns; column++)
          {
              // JDBC column indexes start at 1 while the arrays start at 0, hence column + 1.
              origColumnNames[column] = metaData.getColumnLabel(column + 1);
          }
        } catch (SQLException sx)
        {
          log.put("EQ : sx1 printstack");
          sx.printStackTrace();
          ExportQlet.displayCriticalMessage(sx.getMessage());
          rows.clear();  // the caller stops: no rows or columns of an earlier export are used
          throw sx;
        }
       }
       else
       {
         // resultSet is null on this path, so a caller must not read rows from it; exportQlet2CSV
         // reads the Qlet's table instead.
         resultSet = null;
         log.put("EQ : getting the column names from model");
         columnNames = pQlet.getQueryModel().getAllColumnNames();        
         // The clone keeps the two arrays separate: the loop below writes into columnNames, and
         // without the copy it would also overwrite the raw labels that the property and drill
         // lookups need.
         origColumnNames = columnNames.clone();
       }        
   columnCount = columnNames.length; 
      // Now strip the underscore characters in the fetched column names
       for (int i = 0; i < columnCount; i++)
       {

         // Underscores become spaces before TextParser.toTitleCase runs, so a label like
         // ORDER_DATE is passed on as "ORDER DATE".
         columnNames[i] = TextParser.toTitleCase(origColumnNames[i].replaceAll("_", " "));
       }          

    log.put("EQ: column names title cased");
  }

  /**
   * Maps the Java class name reported by the metadata to a column type for the cache table's
   * CREATE statement. Example: java.lang.String with precision 40 gives Varchar(40); Boolean is
   * stored as Varchar(10); BigDecimal and Double both become Double. Any other class falls through
   * to its class name plus the size, e.g. java.lang.Long with precision 19 gives
   * java.lang.Long(19).
   */
  public static String getHsqldbType(String pType, int pSize)
  {
    if (pType.equals("java.lang.String")) return "Varchar(" + pSize + ")";
    if (pType.equals("java.sql.Timestamp")) return "Timestamp";
    if (pType.equals("java.lang.Integer")) return "Integer";
    if (pType.equals("java.sql.Date")) return "Date";
    if (pType.equals("java.lang.Boolean")) return "Varchar(" + 10+ ")";
    if (pType.equals("java.math.BigDecimal") || pType.equals("java.lang.Double")) return "Double";
   
    return  pType + "(" + pSize +  ")";

  }

  /**
   * Builds a positional insert with one placeholder per column, e.g. table Vendor with 3 columns
   * gives "insert into Vendor values(?,?,?)". It depends on the CREATE statement and the bound
   * values following the same metadata column order.
   */
  private static String getInsertSql(String pTableName, int pColumnCount)
  {
    StringBuffer sb = new StringBuffer("insert into " + pTableName + " values(");
    for (int i = 0; i < pColumnCount; i++)
    {
      sb.append(i == 0 ? "?" : ",?");
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Binds one insert parameter: null, or the text "null", becomes SQL NULL using the type of the
   * same column in the static metaData, so metaData must describe the source rows. Numbers go
   * through setObject to keep their numeric type, and everything else is bound as its string form.
   * A non-null value whose text is "null" is therefore also stored as NULL.
   */
  private static void bindInsertValue(PreparedStatement pStatement, int pIndex, Object pValue, String pText) throws SQLException
  {
    if (pValue == null || pText.equals("null"))
      pStatement.setNull(pIndex, metaData.getColumnType(pIndex));
    else if (Global.isObjectNumberType(pValue))
      pStatement.setObject(pIndex, pValue);
    else
      pStatement.setString(pIndex, pText);
  }

  /**
   * Runs the source query, on the given connection or else on the Qlet's, and builds tableDetail,
   * a CREATE CACHED TABLE statement with one column per result column. Example with columns ID
   * (Integer) and NAME (String, precision 30): "Create cached table T\r\n(ID  Integer ,\r\nNAME
   * Varchar(30) );". The open resultSet is left for the caller to read.
   */
  public static void getResultSetTableDef(dbInstance pConnection, String pTableName,Qlet pQlet ) throws SQLException
  {
    try
    {
      if (pConnection != null)
      {
        connection = pConnection.getSession();
      } else
      {
        connection = pQlet.getConnection().getSession();
      }

      // Without a usable connection it returns before touching tableDetail or the column fields.
      if (connection == null || connection.isClosed())
      {
        log.put(" quickbooks ->There is no database connection to execute the query.");
        
        return;
      }
      statement = connection.createStatement();

      // A Qlet supplies its own SQL; without one, the whole named table is selected.
      if (pQlet != null) query = pQlet.getModifiedSql();
      else
      {
        query = "select * from " + pTableName;
      }
      resultSet = statement.executeQuery(query);
      metaData = resultSet.getMetaData();
      int numberOfColumns = metaData.getColumnCount();
      columnNames = new String[numberOfColumns];
      origColumnNames = new String[numberOfColumns];
      tableDetail = new StringBuffer();
      tableDetail.append("Create cached table " + pTableName + "\r\n(");
      for (int column = 0; column < numberOfColumns; column++)
      {
        origColumnNames[column] = metaData.getColumnLabel(column + 1);         
        tableDetail.append(metaData.getColumnLabel(column + 1) + "  " + getHsqldbType(metaData.getColumnClassName(column + 1), metaData.getPrecision(column + 1)));
        // A comma and line break separate the columns, and " );" closes the list after the last
        // one; with zero columns the parenthesis is never closed.
        if (column != numberOfColumns - 1)
         {
          tableDetail.append(" ,\r\n");
         }else
          {
           tableDetail.append(" );");
          }
      }
    } catch (SQLException sx)
    {
      log.put("EQ : sx1 printstack");
      sx.printStackTrace();
      ExportQlet.displayCriticalMessage(sx.getMessage());
      throw sx;  // the caller must not go on with the table definition of an earlier table
    }
    // The display names are derived only after the metadata loop has filled origColumnNames.
    columnCount = columnNames.length;
    // Now strip the underscore characters in the fetched column names
    for (int i = 0; i < columnCount; i++)
    {

      columnNames[i] = TextParser.toTitleCase(origColumnNames[i].replaceAll("_", " "));
    }
    
   
    log.put("EQ: column names title cased");
  }

  /**
   * Same CREATE-text building as getResultSetTableDef, but it runs pQuery on the statement already
   * stored in the static field, so the caller must set ExportQlet.statement first
   * (smartQuickbookSync does). It fills origColumnNames and columnCount but leaves the display
   * names in columnNames null.
   */
  public static void getResultWithTableDef( String pTableName, String pQuery) throws SQLException
  {
    try
    {           
       resultSet = statement.executeQuery(pQuery);      
      metaData = resultSet.getMetaData();
      int numberOfColumns = metaData.getColumnCount();
      columnNames = new String[numberOfColumns];
      origColumnNames = new String[numberOfColumns];
      tableDetail = new StringBuffer();
      tableDetail.append("Create cached table " + pTableName + "\r\n(");
      
      for (int column = 0; column < numberOfColumns; column++)
      {
        origColumnNames[column] = metaData.getColumnLabel(column + 1);
        tableDetail.append(metaData.getColumnLabel(column + 1) + "  " + getHsqldbType(metaData.getColumnClassName(column + 1), metaData.getPrecision(column + 1)));
        if (column != numberOfColumns - 1)
        {
          tableDetail.append(" ,\r\n");
        } else
        {
          tableDetail.append(" );");
        }
      }
    } catch (SQLException sx)
    {
      log.put("EQ : sx1 printstack");
      sx.printStackTrace();
      ExportQlet.displayCriticalMessage(sx.getMessage());
      throw sx;  // the caller must not go on with the table definition of an earlier table
    }
    columnCount = columnNames.length; 
  }
  

  /**
   * Writes a CSV file: one unquoted header line of display names, then one line per row with every
   * value in double quotes and a null shown as a single space. Rows come from the result set when
   * pFetchAll is true, else from the Qlet's on-screen table. The finished file is then opened with
   * the program the system associates with .csv.
   */
  public static void exportQlet2CSV(Qlet pQlet, boolean pFetchAll)
  {
    FileWriter fw = null;
    try
    {
      // Cleared here so a stop requested during an earlier export does not end this one at once.
      stopExport = false;
      getResultSetAndColumns(pQlet,pFetchAll);               
      
      File csvFile  = new File(outputPath + getOutFileName(pQlet.toString()) + ".csv");
      fw = new FileWriter(csvFile);
      for (int column = 0; column < columnCount; column++)
      {
        try
        {
          // Header cells are written without quotes; a failed write is logged and the loop goes on
          // to the next column.
          fw.write(columnNames[column]);
          if (column != columnCount - 1)
          {
            fw.write(",");
          } else
          {
            fw.write("\r\n");
          }
        } catch (Exception eix)
        {
          eix.printStackTrace();
          ExportQlet.displayCriticalMessage(eix.getMessage());
        }
      }

      rows.clear();
      rowCount = 0;
      log.put("EQ : now fetch cell values");
      String cellValue;
        if(pFetchAll)
        {
          
          log.put("EQ: fetching via resultset");
          if (resultSet == null)  log.put("EQ: result set is null?");
           
          // next() is called before the stop flag is tested, so one more row is advanced after a
          // stop request, though it is not written.
          while (resultSet.next() && ! stopExport) // continue if stop export flag is not true
           {
            try
            {             
                rowCount++;               
                for (int i = 1; i <= columnCount; i++)
                {
                  Object cellObjectValue = resultSet.getObject(i);
                  if(cellObjectValue != null)
                   cellValue = cellObjectValue.toString();
                  else
                      cellValue = " ";
                  fw.write("\"" + cellValue + "\"");
                  // A comma follows every value except the last one of the row, which gets the
                  // CRLF line end.
                  if (i != columnCount) fw.write(",");
                  else  fw.write("\r\n");
                }
             
            } catch (SQLException erx)
            {
              log.put("EQ : erx printstack");
              erx.printStackTrace();
            }
           }
              // Only the fetch-all path opened a result set and statement, so only it closes them.
              resultSet.close();
              statement.close();        
        } else // non resultset i.e. we fetch from the query table itself
        {
          log.put("EQ: fetch via table");            
          // Reads the table's cells by position using columnCount from the query model, so the
          // table must have at least that many columns.
          rowCount = pQlet.getQueryTable().getRowCount();      
          log.put("EQ: rowcount " + rowCount);
          for(int ri = 0; ri < rowCount && ! stopExport ; ri++)
          {
            for(int ci = 0; ci < columnCount; ci++)
            {
              Object cellObjectValue = pQlet.getQueryTable().getValueAt(ri, ci);
              cellValue = (cellObjectValue != null) ? cellObjectValue.toString() : " ";
              fw.write("\"" + cellValue + "\"");
              if(ci != columnCount-1)
                  fw.write(",");
              else
               fw.write("\r\n");
            }
          }
        }
  
      // Closed before launching so the viewer opens a complete file; the finally block closes it
      // again, which has no effect on a writer that is already closed.
      fw.close();
      // cmd.exe /C with the quoted path hands the file to its associated application on Windows.
      Runtime.getRuntime().exec("cmd.exe /C \"" +csvFile.getAbsolutePath()+ "\""); 
      
    } catch (SQLException ex)
    {
      ExportQlet.exportComplete();
      log.put("EQ : ex2 printstack");
      ex.printStackTrace();
      ExportQlet.displayCriticalMessage(ex.getMessage());
    } catch (IOException ex)
    {
      ExportQlet.exportComplete();
      log.put("EQ : ex3 printstack");
      ex.printStackTrace();
      ExportQlet.displayCriticalMessage(ex.getMessage());
    }
    finally
    {
      try { if (fw != null) fw.close(); } catch (IOException cx) { cx.printStackTrace(); }
    }
    ExportQlet.exportComplete();
  }
  
  /**
   * Copies rows into a table of the cache connection: the table is dropped, created again from the
   * source metadata and filled with batched inserts. With a Qlet the source is its query and the
   * table is named by its description; with pQlet null the whole table pTable is read from the
   * connect dialog's second connection. Only the fetch-all path inserts rows; with pFetchAll false
   * the new table stays empty.
   */
  public static void exportQlet2CacheTable(Qlet pQlet, boolean pFetchAll, String pTable)
  {
    Statement cacheStatement = null;
    try{
    
    // Rows are written through the connect dialog's last connection.
    Connection cacheConnection = Global.getSuperParent().getConnectDialog().getLastConnection().getSession();
    cacheStatement = cacheConnection.createStatement();  
    StringBuffer insertBuffer = new StringBuffer();
    stopExport = false;
    
    // log a select of the class reference columns of every table in the connection
    log.put(" table metadat");
   
    DatabaseMetaData meta = cacheConnection.getMetaData();       
    // For each table of the target connection, this builds a select of its CLASSREF and key
    // columns and logs it; the text is never executed. Example: columns ACCOUNTCLASSREFLISTID and
    // TXNID log "select ACCOUNTCLASSREFLISTID classID,TXNID, linkID from T union ".
    ResultSet res = meta.getTables(null, null,null, new String[] {"TABLE"});
    ResultSet resColumns = null;
    log.put("List of tables: "); 
    String tablename = null;
    String col = null;            
    while (res.next()) 
     {
       tablename = res.getString("TABLE_NAME");
       resColumns = meta.getColumns(null, "%", tablename, "%");
       insertBuffer = new StringBuffer();
       insertBuffer.append("select ");
       while(resColumns.next())
        {
         
         col = resColumns.getString("COLUMN_NAME");            
         // String.matches tests the whole name, so ".*CLASSREFLISTID" accepts any name ending with
         // that suffix, while "TXNID" accepts only that exact name.
         if(col.matches(".*CLASSREFLISTID"))
          insertBuffer.append(col + " classID,");
         if(col.matches(".*CLASSREFFULLNAME"))
             insertBuffer.append(col + " className,");
             
         if(col.equals("FQPRIMARYKEY") || col.matches("TXNID"))
            {
              insertBuffer.append(col + ", linkID");
            }
        }
        // Tables with no CLASSREF column are left out of the log.
        if(insertBuffer.toString().matches(".*CLASSREF.*"))
          log.put(insertBuffer.toString() + " from " + tablename + " union ");
            
        resColumns.close();
     }  

    res.close();
    
    String tableName = null;
    dbInstance di = null;
    // The Qlet path leaves di null, so getResultSetTableDef falls back to the Qlet's own
    // connection.
    if(pQlet != null)
      tableName = (String) pQlet.getPropertyValue("description");
    else
        {
           tableName = pTable;
         di = Global.getSuperParent().getConnectDialog().getQuickbookConnection();
        }
     log.put("deleting localcache rows from table = " + tableName);
    
     // Must come before the drop and create because it fills tableDetail and columnCount, and it
     // leaves resultSet open on the source rows read below.
     getResultSetTableDef(di, tableName,pQlet);
     // Every call replaces the whole table, so rows left from an earlier copy do not remain.
     cacheStatement.executeUpdate("drop table if exists " + tableName);
     cacheStatement.executeUpdate(tableDetail.toString());
      PreparedStatement insertStatement = cacheConnection.prepareStatement(getInsertSql(tableName, columnCount));

      rows.clear();
      rowCount = 0;
      log.put("EQ : now fetch cell values");          
      Object cellObjectValue ;
      String cellValue;      
      
        if(pFetchAll)
        {
          
          log.put("EQ: fetching via resultset");
          if (resultSet == null)  log.put("EQ: result set is null?");           
          while (resultSet.next() && ! stopExport) // continue if stop export flag is not true
           {
            try
            {             
                rowCount++;  
                for (int i = 1; i <= columnCount; i++)
                {
                  cellObjectValue = resultSet.getObject(i);
                  if(cellObjectValue != null)
                   {
                     cellValue = cellObjectValue.toString();
                     
                   }
                  else
                      cellValue = "null";
                  bindInsertValue(insertStatement, i, cellObjectValue, cellValue);
                                    
                }
                insertStatement.addBatch();
                // Sends the batch every 30 rows and resets rowCount, which then counts pending
                // rows; e.g. 65 rows go out as 30, 30 and then the last 5 after the loop.
                if(rowCount >= 30)
                {
                  insertStatement.executeBatch();
                     rowCount = 0;
                }
             
            } catch (SQLException erx)
            {
              log.put("EQ : erx printstack");
              erx.printStackTrace();
            }
            
           }
              // Sends the last partial batch; when the row count was an exact multiple of 30
              // nothing is left to send.
              if(rowCount >0)
                insertStatement.executeBatch();
              insertStatement.close();
              resultSet.close();
              statement.close();        
        }
     }catch(Exception ex)
     {
       ExportQlet.exportComplete();
       log.put("EQ : ex2 printstack");
      ex.printStackTrace();
      ExportQlet.displayCriticalMessage(ex.getMessage());
    }
    finally
    {
      try { if (cacheStatement != null) cacheStatement.close(); } catch (SQLException cx) { cx.printStackTrace(); }
    }
    ExportQlet.exportComplete();
  }
  /**
   * Rebuilds a fixed list of tables in the cache one after another, each through a full drop,
   * create and copy, then creates a one-row table dual holding 'x'. exportQlet2CacheTable catches
   * its own errors, so a failing table does not stop the loop.
   */
  public static void synchronizeFullQuickbook( )  
  {  
    try
    {
      
      String[] qbTables = new String[] {"Account","Bill","Company","Employee","Invoice","Customer","Item","JournalEntry"
          ,"JournalEntryLine","Sales","SalesOrder","PurchaseOrder","ToDo","Vendor"
          ,"BillExpenseLine","BillItemLine","BillLinkedTxn"
          ,"BillPaymentCheck","BillPaymentCheckLine"
          ,"BillPaymentCreditCard" ,"BillPaymentCreditCardLine","Check" ,"CheckExpenseLine","CheckItemLine","Class"
          ,"CompanyActivity"
          ,"CreditCardCharge" ,"CreditCardChargeExpenseLine","CreditCardChargeItemLine","CreditCardCredit","CreditCardCreditExpenseLine"
          ,"CreditCardCreditItemLine","CreditMemo","CreditMemoLine","CreditMemoLinkedTxn","EmployeeEarning","Entity","Estimate"
          ,"InventoryAdjustment","InventoryAdjustmentLine","InvoiceLine","InvoiceLinkedTxn","ItemPayment","ItemReceipt"
          ,"ItemReceiptExpenseLine","ItemReceiptItemLine","ItemReceiptLinkedTxn","ItemSalesTax","ItemSalesTaxGroup","ItemSalesTaxGroupLine"
          ,"ItemService","ItemSubtotal","JournalEntryCreditLine","JournalEntryDebitLine","PurchaseOrderLine","PurchaseOrderLinkedTxn"
          ,"ReceivePayment","ReceivePaymentLine","ReceivePaymentToDeposit","SalesLine","SalesOrderLine","SalesOrderLinkedTxn","SalesReceipt"
          ,"SalesReceiptLine","SalesRep","SalesTaxCode","SalesTaxPaymentCheck","SalesTaxPaymentCheckLine","ShipMethod","SpecialAccount"
          ,"SpecialItem","StandardTerms","Template","Terms","TimeTracking","Transaction","TxnDeleted","Vehicle","VehicleMileage"
          ,"VendorCredit","VendorCreditExpenseLine","VendorCreditItemLine","VendorCreditLinkedTxn","VendorType"};
      
      for(int i = 0; i < qbTables.length; i++)
      {
        exportQlet2CacheTable(null, true, qbTables[i]);                
      }
      // dual is created on the local cache connection, which the other cache methods shown here
      // also use for it.
      Connection cacheConnection = Global.getSuperParent().getConnectDialog().getLocalCacheConnection().getSession();
      Statement cacheStatement = cacheConnection.createStatement(); 
      
      cacheStatement.executeUpdate("drop table if exists dual");
      cacheStatement.executeUpdate("create cached table dual(x varchar(1))");
      cacheStatement.executeUpdate("insert into dual values('x')");
      
    }catch(Exception ex)
    {
       ex.printStackTrace();
    }
  }
  
  /**
   * Incremental copy: reads a table list and a start date from two text files in Global.userDir,
   * then for each table fetches only the source rows with timemodified at or after that date,
   * deletes the matching rows in the cache (or creates the table when it is missing) and inserts
   * the fetched rows. The date file is moved to today only when no table failed.
   */
  public static void smartQuickbookSync(  )  
  {
    String[] qbTables;
    boolean fullSuccess = true;
    String qbSyncTimestamp;
    try
    {      
      
      Connection cacheConnection = Global.getSuperParent().getConnectDialog().getLocalCacheConnection().getSession();
      Statement cacheStatement = cacheConnection.createStatement();  
      dbInstance di = null;
      di = Global.getSuperParent().getConnectDialog().getQuickbookConnection();
      
      // getResultWithTableDef runs its queries on this static statement, so it must be set before
      // the table loop.
      ExportQlet.statement = di.getSession().createStatement();  
         qbTables = TextParser.getTextFileContentArray(Global.userDir  + Global.fileSeparator + "qb_sync_tables.txt");          
         // get the timestamp
         qbSyncTimestamp= TextParser.getTextFileContent(Global.userDir  + Global.fileSeparator + "qb_sync_date.txt");
         // Wraps the file's yyyy-MM-dd text D in the JDBC timestamp escape {ts 'D 00:00:00.000'},
         // which both the source select and the cache delete use.
         qbSyncTimestamp = "{ts '" + qbSyncTimestamp.trim() + " 00:00:00.000'}" ;
          log.put("qbtimestamp - " + qbSyncTimestamp);
         for(int t = 0; t < qbTables.length; t++)
         {
              // Each table has its own try, so a failure marks the run as partial and the loop
              // moves on to the next table.
              try{
                   String tableName = null;
                   tableName = qbTables[t].trim();
                   log.put("qbsync - "  + tableName);
                   ExportQlet.getResultWithTableDef(tableName,"select * from " + tableName              
                   + " where timemodified >=" + qbSyncTimestamp); // taken from the file qb_sync_date.txt
                   // check if that quickbook table exists in the cache database
                   try{
                       cacheStatement.executeQuery("select * from " + tableName + " where 1=2");  // check if the table exists. If not, it will throw exception
                       // delete the rows from the cache database by using the timestamp condition
                       cacheStatement.executeUpdate("delete from " + tableName + " where timemodified >=" + qbSyncTimestamp);
                       // A failure of the delete or commit also lands in the catch below, which
                       // then tries to create the table.
                       cacheStatement.executeUpdate("commit");                    
                     }catch(Exception ex)
                     {
                       // create the qb table in the localcache database
                        log.put("table not exists - creating it now");
                        // tableDetail was just built from this table's source query, so the
                        // created columns match the placeholders of the insert below.
                        cacheStatement.executeUpdate(ExportQlet.tableDetail.toString());
                        cacheStatement.executeUpdate("commit");
                     }
                     PreparedStatement insertStatement = cacheConnection.prepareStatement(getInsertSql(tableName, ExportQlet.columnCount));
                    
                    
                     ExportQlet.rows.clear();
                     ExportQlet.rowCount = 0;
                     log.put("EQ : now fetch cell values");
                     log.put("EQ: fetching via resultset");
                     if (ExportQlet.resultSet == null)  log.put("EQ: result set is null?");           
                     while (ExportQlet.resultSet.next() )
                      {
                       try
                       {             
                           ExportQlet.rowCount++;  
                           Object cellObjectValue ;
                           String cellValue;  
                             for (int i = 1; i <= ExportQlet.columnCount; i++)
                             {
                               cellObjectValue = ExportQlet.resultSet.getObject(i);
                               if(cellObjectValue != null)
                                {
                                  cellValue = cellObjectValue.toString();
                                  
                                }
                               else
                                   cellValue = "null";
                               bindInsertValue(insertStatement, i, cellObjectValue, cellValue);
                                                 
                             }
                             insertStatement.addBatch();
                             // Same 30-row batching as exportQlet2CacheTable: rowCount counts
                             // pending rows and is reset after each send.
                             if(ExportQlet.rowCount >= 30)
                             {
                               insertStatement.executeBatch();
                               log.put("inserted 30 rows");
                                 ExportQlet.rowCount = 0;
                             }
                          
                       } catch (SQLException erx)
                       {
                         log.put("EQ : erx printstack");
                         erx.printStackTrace();
                       }                    
                      }
                       // The leftover batch is sent and committed here; batches sent inside the
                       // loop are covered by the commit after the table loop.
                       if(ExportQlet.rowCount >0)
                         {
                           insertStatement.executeBatch();
                           log.put("inserted rows ->" + ExportQlet.rowCount);
                           cacheStatement.executeUpdate("commit");
                           
                         }
                       insertStatement.close();
                }catch(Exception ex)
                   {
                      // Keeping fullSuccess false leaves the date file unchanged, so the next run
                      // reads every table from the same start date again.
                      fullSuccess = false;
                      log.put("EQ : ex2 printstack");
                      ex.printStackTrace();
                      ExportQlet.displayCriticalMessage(ex.getMessage());
                   }
            }
             // Each getResultWithTableDef call ran a new query on the same Statement, which under
             // JDBC closes the previous ResultSet, so only the last one needs closing here.
             ExportQlet.resultSet.close();
             ExportQlet.statement.close();
             cacheStatement.executeUpdate("commit");
             // Probes dual and, when the probe fails, creates it with its single 'x' row.
             try{
               cacheStatement.executeQuery("select * from dual");
              }catch(Exception ex)
              {
                cacheStatement.executeUpdate("create cached table dual(x varchar(1))");
                cacheStatement.executeUpdate("insert into dual values('x')");
                cacheStatement.executeUpdate("commit");
              }
                
             if(fullSuccess) // else the failed tables are taken again from the same date
             {
               // The new start date is today's date in yyyy-MM-dd form, the same form read at the
               // start.
               qbSyncTimestamp=TextParser.get_sysdate("yyyy-MM-dd");
               TextParser.writeTextFileContent(Global.userDir  + Global.fileSeparator + "qb_sync_date.txt", qbSyncTimestamp, false);
             }
            cacheStatement.close();                          
      
      ExportQlet.exportComplete();
      
    }catch(Exception ex)
    {
       ex.printStackTrace();
    }
 }

  /**
   * Adds one header row to the PDF table from a Swing table's header: its colours and font, and
   * the preferred widths of its columns. PdfPTable widths are relative, so widths of 100 and 50
   * give the first column two thirds of the table width. setHeaderRows(1) repeats this row on each
   * page.
   */
  public static void tableHeader2PDF(JTableR pTable, PdfPTable pdfTable, int pColCount)
  {
    try
    {     
      Color headerBGColor = pTable.getTableHeader().getBackground();
      Color headerFGColor = pTable.getTableHeader().getForeground();
      Font headerFont = pTable.getTableHeader().getFont();

      // The default cell is a template copied by addCell, so its background must be set before the
      // header cells are added; the data loop changes it again.
      pdfTable.getDefaultCell().setBackgroundColor(headerBGColor);

      com.lowagie.text.Font pdfHeaderFont = FontFactory.getFont(headerFont.getFamily(), headerFont.getSize(), headerFont.getStyle(), headerFGColor);

      int[] intWidths = new int[pColCount];
      for (int i = 0; i < pColCount; i++)
      {
        TableColumn tempCol = pTable.getTableHeader().getColumnModel().getColumn(i);
        intWidths[i] = pTable.getColumnModel().getColumn(i).getPreferredWidth();
        // Strips the html wrapper and the "(++Drill)" marker from header text, e.g.
        // "<html>Region(++Drill)</html>" becomes "Region".
        Object cValue = tempCol.getHeaderValue().toString().replaceAll("<html>", "").replaceAll("</html>", "").replaceAll("\\(\\+\\+Drill\\)", "");
        Phrase ph = new Phrase(cValue.toString(), pdfHeaderFont);
        pdfTable.addCell(ph);
      }
      pdfTable.setWidths(intWidths);
      pdfTable.setHeaderRows(1);

    } catch (Exception de)
    {
      de.printStackTrace();
      displayCriticalMessage(de.getMessage());
    }

  }

  /**
   * Adds the header row for a Qlet export using the Qlet's header colours and font; each column's
   * width comes from its ColumnPropertyValues, found by raw label, or 75 when it has none. If the
   * RowHeight property is not a number, parseFloat throws, the catch logs it, and no header cells
   * or widths are set.
   */
  public static void exportQletHeader2PDF(Qlet pQlet, PdfPTable pdfTable)
  {
    try
    {
      Color headerBGColor = pQlet.getHeaderBackgroundColor();
      Color headerFGColor = pQlet.getHeaderFontColor();
      Font headerFont = pQlet.getHeaderFont();

      int defaultColumnWidth = 75; // default column width for now
      pdfTable.getDefaultCell().setBackgroundColor(headerBGColor);
      pdfTable.getDefaultCell().setMinimumHeight(Float.parseFloat((String) pQlet.getPropertyValue("RowHeight")));
      pdfTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);

      com.lowagie.text.Font pdfHeaderFont = FontFactory.getFont(headerFont.getFamily(), headerFont.getSize(), headerFont.getStyle(), headerFGColor);

      int[] intWidths = new int[columnCount];
      for (int i = 0; i < columnCount; i++)
      {
        ColumnPropertyValues cpv = pQlet.findColumnValues(origColumnNames[i]);
        if (cpv != null) intWidths[i] = cpv.getColumnWidth();
        else
        {
          intWidths[i] = defaultColumnWidth;
        }

        Phrase ph = new Phrase(columnNames[i], pdfHeaderFont);
        pdfTable.addCell(ph);
      }
      pdfTable.setWidths(intWidths);
      pdfTable.setHeaderRows(1);

    } catch (Exception de)
    {
      de.printStackTrace();
      displayCriticalMessage(de.getMessage());
    }

  }
  
  /**
   * Writes the header cells of a Qlet's HTML table into the current page: every cell shares one
   * style class from getHtmlCellStyleIndex plus a width from the column properties (75 by
   * default). The caller writes the surrounding row tags.
   */
  public static void exportQletHeader2Html( Qlet pQlet)
  {
    try
    {
      Color headerBGColor = pQlet.getHeaderBackgroundColor();
      Color headerFGColor = pQlet.getHeaderFontColor();
      Font headerFont = pQlet.getHeaderFont();

      int defaultColumnWidth = 75; // default column width for now      
      log.put("get style index1");
      String headerCellIndex = getHtmlCellStyleIndex(headerBGColor, headerFGColor, headerFont, (String) pQlet.getPropertyValue("RowHeight")); 
      log.put("get style index2");

      int[] intWidths = new int[columnCount];
      for (int i = 0; i < columnCount; i++)
      {
        ColumnPropertyValues cpv = pQlet.findColumnValues(origColumnNames[i]);
        if (cpv != null) intWidths[i] = cpv.getColumnWidth();
        else
        {
          intWidths[i] = defaultColumnWidth;
        }

        fWriter.write("<td class=\"c" + headerCellIndex +"\" width=" + intWidths[i] + ">" + columnNames[i] + "</td>" );
      }
      
    } catch (Exception de)
    {
      de.printStackTrace();
      displayCriticalMessage(de.getMessage());
    }

  }

  /**
   * Writes a Swing table to an A4 landscape PDF, with page numbers and watermark added by the
   * PageNumbersWatermark page event. Each cell is aligned by type, formatted with its own
   * CellSettings and coloured by row position. The file is opened with its associated application
   * when done.
   */
  public static void tableToPDF(String pName, JTableR pTable)
  {

    Document document = new Document(PageSize.A4.rotate());
    File pdfFile = new File(outputPath + getOutFileName(pName) + ".pdf");        
    try
      {
         PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
         writer.setPageEvent(new PageNumbersWatermark());
         document.open();

         int rowCnt = pTable.getRowCount();
         int colCnt = pTable.getColumnCount();

         PdfPTable datatable = new PdfPTable(colCnt);
         datatable.setWidthPercentage(100);
         // Border width and colour are set twice; the later values win, giving a 1-point border in
         // the table's grid colour.
         datatable.getDefaultCell().setBorderWidth(2);

         datatable.getDefaultCell().setBorderColor(Color.CYAN);
         datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
         datatable.getDefaultCell().setNoWrap(false);
         datatable.getDefaultCell().setBorderWidth(1);
         datatable.getDefaultCell().setBorderColor(pTable.getGridColor());

         tableHeader2PDF(pTable, datatable, colCnt);

         for (int ri = 0; ri < rowCnt && ! stopExport; ri++)
           {

             for (int ci = 0; ci < colCnt; ci++)
                {

                 Object cValue = pTable.getValueAt(ri, ci);
                 CellSettings cs = pTable.getCellSettings(ri, ci);

                 // Alignment is set on the default cell before each addCell because the new cell
                 // copies it: text left, all other values right.
                 if(cValue instanceof String)
                  {
                    datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                  }else
                  {
                    datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
                  }

                String cValueStr;
                if (cValue instanceof BigDecimal)
                 {
                  // BigDecimal uses the cell's number pattern (e.g. "#,##0.00" turns 1234.5 into
                  // "1,234.50") and Date the cell's date pattern.
                  DecimalFormat numberFormat = new DecimalFormat(cs.getNumberFormat());
                  cValueStr = numberFormat.format(cValue);

                 } else if(cValue instanceof Date)
                 {
                   SimpleDateFormat dateFormat = new SimpleDateFormat(cs.getDateFormat());
                   cValueStr = dateFormat.format(cValue);
                 }
                  else {
                  // A null cell value makes toString throw; the outer catch logs it and the table
                  // is never added to the document.
                  cValueStr = cValue.toString();
                }
                com.lowagie.text.Font pdfCellFont;
                Phrase cellValue;
                // Rows whose index is a multiple of (frequency + 1) get the second colour and row
                // font. With frequency 1 that is rows 0, 2, 4; with frequency 0 it is every row.
                if (ri % (cs.getColor2Frequency()+1) == 0)
                 {
                  datatable.getDefaultCell().setBackgroundColor(cs.getColor2());
                  pdfCellFont = FontFactory.getFont(cs.getRowFont().getFamily(), cs.getRowFont().getSize(), cs.getRowFont().getStyle(), cs.getDataColor2());
                  cellValue = new Phrase(cValueStr, pdfCellFont);
                  datatable.addCell(cellValue);
                 } else
                 {
                  datatable.getDefaultCell().setBackgroundColor(cs.getColor1());
                  pdfCellFont = FontFactory.getFont(cs.getBackgroundFont().getFamily(), cs.getBackgroundFont().getSize(), cs.getBackgroundFont().getStyle(), cs.getDataColor1());
                  cellValue = new Phrase(cValueStr, pdfCellFont);
                  datatable.addCell(cellValue);
                }
              }
           }         
          document.add(datatable);          
          Runtime.getRuntime().exec("cmd.exe /C \"" +pdfFile.getAbsolutePath()+ "\"");
     } catch (java.io.FileNotFoundException fx)
     {
       JOptionPane.showMessageDialog(Global.superParent, "This File " + pdfFile.getAbsolutePath() + " is open or cannot be created. Please make sure that the file is closed or suggest an\n" + "alternative file name in the Edit -> Preferences -> Export File Options", "File cannot be written!", JOptionPane.ERROR_MESSAGE);
     } catch (Exception e) {
           e.printStackTrace();
           ExportQlet.displayCriticalMessage(e.getMessage());
     }
    // The document is closed even after a failure, which ends the PDF writer's output.
    document.close();
    ExportQlet.exportComplete();
  }

  /**
   * Returns the settings to use for one column: a new CellSettings built from the column's stored
   * properties, or the Qlet-wide defaults when the column has no properties or is set to use the
   * Qlet defaults. It is called once per cell, so each call repeats the lookup.
   */
  public static CellSettings getColumnSettings(Qlet pQlet, String pColName, CellSettings pDefaultCS)
  {
    ColumnPropertyValues colValues = pQlet.findColumnValues(pColName);
    if (colValues != null)
    {
      if (colValues.getUseQletDefaults())
      {
        return pDefaultCS;
      } else
      {
        CellSettings cs = new CellSettings(
                colValues.getBackgroundColor(),
                colValues.getRowColor(),
                colValues.getDefaultFontColor(),
                colValues.getRowFontColor(),
                colValues.getDefaultFont(),
                colValues.getRowFont(),
                colValues.getRowColorInterval(),
                colValues.getColumnWidth(),
                colValues.getNumberFormat(),
                colValues.getDateFormat(),
                colValues.getUseQletDefaults()
                );
        return cs;
      }
    } else
    {
      return pDefaultCS;
    }
  }

  /**
   * Writes one Qlet to outputPath plus its name, not through getOutFileName, with depth 0.
   * export2PdfWithFormat reads lastNode, which only exportQletWithDrills sets, so that must have
   * run before.
   */
  public static void testExport2PDF(Qlet pQlet)
  {
      try{
          Document document = new Document(PageSize.A4.rotate());
          PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(outputPath + pQlet.toString() + ".pdf"));
          document.open();
          export2PdfWithFormat(pQlet,document,"#",0, writer);          
          document.close();
  
      }catch(Exception ex)
      {
         ex.printStackTrace();
      }
  } 
  /**
   * Walks up the PDF outline from pCurrNode until the root (level 0) to find where the next drill
   * group belongs. Each node's tag holds its depth. The first ancestor-or-self with a lower depth
   * decides the result: if its title equals pTitle, that node is returned and titleMatchFound is
   * set; otherwise its parent is returned. Example: root, A (2), East (3), B (4); a call with
   * level 4 and "East" returns the East node as a match, while "West" returns A. It returns null
   * only when no node below the root has a lower depth.
   */
  public static PdfOutline findLowerParent(PdfOutline pCurrNode, int pCurrLevel, String pTitle)
  {
    PdfOutline tempNode = pCurrNode;

    while (tempNode.level() > 0)
    {
      String currTitle = tempNode.getTitle();
      int tempLevel = Integer.parseInt(tempNode.getTag());
      log.put("eq: required title -" + pTitle + " currTitle -" + currTitle + " reqLevel =" + pCurrLevel + " currLevel =" + tempLevel);
      if (pTitle.equals(currTitle) && tempLevel < pCurrLevel)
      {
        log.put("inside find lower parent ->match found");
        titleMatchFound = true;
        return tempNode;
      } else if (tempLevel < pCurrLevel)
      {

        return tempNode.parent();
      }
      tempNode = tempNode.parent();
    }
    return null;
  }
  
  
  /**
   * HTML counterpart of findLowerParent: the level comes from getCustomLevel, the title from
   * toString, and levelDown counts the parents climbed before the result is found.
   */
  public static HtmlNode findLowerHtmlParent(HtmlNode pCurrNode, int pCurrLevel, String pTitle)
  {
    HtmlNode tempNode = pCurrNode;
    levelDown = 0;

    while (tempNode.getCustomLevel() > 0)
    {
      String currTitle = tempNode.toString();
      int tempLevel = tempNode.getCustomLevel();
      if (pTitle.equals(currTitle) && tempLevel < pCurrLevel)
      {
        log.put("inside find lower parent ->match found");
        titleMatchFound = true;
        return tempNode;
      } else if (tempLevel < pCurrLevel)
      {

        return (HtmlNode) tempNode.getParent();
      }
      tempNode = (HtmlNode) tempNode.getParent();
      levelDown++;
    }
    return null;
  }

  /**
   * Writes one Qlet to the PDF: a title, an outline bookmark and a formatted data table, and fills
   * the rows list that the drill loop reads next. newDepth is depth * 2, so a top-level Qlet gets
   * tag 2, its drill child at depth 2 gets tag 4, and the value group between them gets tag 3.
   * Query errors are only logged; other failures are also passed to displayCriticalMessage.
   */
  public static void export2PdfWithFormat(Qlet pQlet, Document pDocument, String pRefValue, int depth, PdfWriter pWriter)
  {
    try
    {
      log.put("qlet to pdf-> " + pQlet.toString());
      // Components excluded from reporting are skipped before the query runs, so rows still holds
      // the previous export's data.
      if(! pQlet.includeInReporting()) return;
      
      getResultSetAndColumns(pQlet,true);
      
      PdfContentByte cb = pWriter.getDirectContent();
      PdfOutline root = cb.getRootOutline();
      
      if(createNewPage)
      {
        
         pDocument.newPage();
         createNewPage = false;
      }
      Paragraph titlePara = null;
      int newDepth = depth * 2;
      float lineSpacing = 3;

      com.lowagie.text.Font titleFont = new com.lowagie.text.Font(com.lowagie.text.Font.HELVETICA, 15, com.lowagie.text.Font.BOLD);
      // The current vertical position is where the bookmark for this title will jump to (FITH
      // keeps the page width in view).
      int currPosition = (int) pWriter.getVerticalPosition(true);

      PdfDestination pd = new PdfDestination(PdfDestination.FITH, currPosition);
      // The root outline has level 0 and no numeric tag, so the tag is parsed only for other
      // nodes.
      int currLevel = lastNode.level();     
      if(currLevel != 0)
         currLevel = Integer.parseInt(lastNode.getTag());
      PdfOutline po ;
      // Top-level Qlets, and any Qlet when the last node is still the root, get a bold title and a
      // bookmark directly under the root.
      if (newDepth == 2 || currLevel == 0)
      {
        titlePara = new Paragraph(pQlet.toString(), titleFont);
        titlePara.setLeading(lineSpacing);
        pDocument.add(titlePara);

        po = new PdfOutline(root, pd, pQlet.toString());
        po.setTag(String.valueOf(newDepth));
        lastNode = po;
      } else
      {
        // pRefValue has the form "column=value"; the limit of 2 keeps later '=' signs in the
        // value, e.g. "Region=North=East" gives the title "North=East". A value without '=' leaves
        // no second element, and the resulting exception is caught below.
        String[] titleStr = pRefValue.split("=", 2);
        if (newDepth > currLevel)
        {
          // When Global.thisData.v() is 0, every fifth drill title is followed by a notice
          // paragraph.
          if(Global.thisData.v() == 0)
         {
           demoMsgCount++ ;
            if(demoMsgCount % 5 == 0)
            pDocument.add(ExportQlet.demoText("You are using a demo version and it displays only limited set of rows.",
             	  "Please Register..", Color.BLUE));
         }       

          titlePara = new Paragraph(titleStr[1], titleFont);
          titlePara.setLeading(lineSpacing);        
          pDocument.add(titlePara);
          pDocument.add(Chunk.NEWLINE);
          pDocument.add(Chunk.NEWLINE);
          pDocument.add(Chunk.NEWLINE);
          // The destination is taken again after the value heading and three blank lines, so the
          // bookmark points at the Qlet name below them.
          pd = new PdfDestination(PdfDestination.FIT, (int) pWriter.getVerticalPosition(true));
          titlePara = new Paragraph(pQlet.toString());
          titlePara.setLeading(lineSpacing);
          pDocument.add(titlePara);
          
          // Deeper than the last node: a group bookmark for the value (tag newDepth-1) goes under
          // lastNode, with the Qlet's bookmark as its child.
          po = new PdfOutline(lastNode, pd, titleStr[1]);
          po.setTag(String.valueOf(newDepth-1));
          PdfOutline childPO = new PdfOutline(po, pd, pQlet.toString());
          childPO.setTag(String.valueOf(newDepth));
          lastNode = childPO;
        } else if (newDepth <= currLevel)
        {
          if(Global.thisData.v() == 0)
           {
          	 demoMsgCount++ ;
            if(demoMsgCount % 5 == 0)
        	pDocument.add(ExportQlet.demoText("Currently you are using a demo version.",
             	  "Please Register..", Color.BLUE));
           }
          // titleMatchFound is only ever set to true by findLowerParent, so it is cleared first.
          titleMatchFound = false;
          PdfOutline tempNode = findLowerParent(lastNode, newDepth, titleStr[1]);
          // Without a suitable ancestor, the new bookmarks attach to the root.
          if (tempNode == null) tempNode = root;
           
          log.put("tempnode info =" + tempNode.getTag() + " -title =" + tempNode.getTitle());

          // The value group already exists, so only the Qlet's title and bookmark are added under
          // it, with no new heading.
          if (titleMatchFound)
          {
            
            log.put("eq title match found");
            titlePara = new Paragraph(pQlet.toString());
            titlePara.setLeading(lineSpacing); 
            pDocument.add(titlePara);
            PdfOutline childPO = new PdfOutline(tempNode, pd, pQlet.toString());
            childPO.setTag(String.valueOf(newDepth));
            lastNode = childPO;
          } else
          {                       
             log.put("eq title match not found");
             titlePara = new Paragraph(titleStr[1], titleFont);
             titlePara.setLeading(lineSpacing);
             pDocument.add(titlePara);
             pDocument.add(Chunk.NEWLINE);
             pDocument.add(Chunk.NEWLINE);
             pDocument.add(Chunk.NEWLINE);
             pd = new PdfDestination(PdfDestination.FIT, (int) pWriter.getVerticalPosition(true));
             titlePara = new Paragraph(pQlet.toString());
             titlePara.setLeading(lineSpacing);
             pDocument.add(titlePara);
             po = new PdfOutline(tempNode, pd, titleStr[1]);
             po.setTag(String.valueOf(newDepth-1));
             PdfOutline childPO = new PdfOutline(po, pd, pQlet.toString());
             childPO.setTag(String.valueOf(newDepth));
             lastNode = childPO;
          }
        }
      }
      pDocument.add(Chunk.NEWLINE);

      // Writing data
      CellSettings qletCS = new CellSettings(
            pQlet.getBackgroundColor(),
            pQlet.getRowColor(),
            pQlet.getDataFontColor(),
            pQlet.getRowFontColor(),
            pQlet.getDataFont(),
            pQlet.getRowFont(),
            pQlet.getRowFreq(),
            75,
            pQlet.getPropertyValue("DefaultNumberFormat").toString(),
            pQlet.getPropertyValue("DefaultDateFormat").toString(),
            true
      );
      // Qlet-wide default cell settings; columns without their own properties use them. A missing
      // format property makes toString throw, which ends this export in the outer catch.
      tempCnt++;
      PdfPTable datatable = new PdfPTable(columnCount);
      datatable.setWidthPercentage(100);

      datatable.getDefaultCell().setBorderColor(pQlet.getGridColor());
      datatable.getDefaultCell().setBorderWidth(1);
      datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
      datatable.getDefaultCell().setNoWrap(false);
      exportQletHeader2PDF(pQlet,datatable);
      // Data population begins here
      rows.clear();
      rowCount = 0;
      
      log.put("EQ: fetching via resultset");
      if (resultSet == null)
      {
        log.put("EQ: result set is null?");
      }
      String cValueStr = "";

      while (resultSet.next() && ! stopExport)
      {
        try
        {
          ArrayList newRow = new ArrayList(columnCount);         
          rowCount++;
          for (int i = 1; i <= columnCount; i++)
          {
            Object cellValueObj = resultSet.getObject(i);
            String cellValue;
            if (cellValueObj != null)
            {
              cellValue = cellValueObj.toString();
            } else
            {
              cellValue = " ";
            }
            // rows keeps the unformatted text (a space for null) because drill parameters and
            // group titles are taken from it.
            newRow.add(cellValue);
            CellSettings cs = getColumnSettings(pQlet, origColumnNames[i - 1], qletCS);

            if (cellValueObj instanceof String)
            {
              datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            } else
            {
              datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            }

            // A number or date pattern that cannot format the value falls back to the raw text,
            // and the problem is logged.
            try
            {
              if (cellValueObj != null)
              {
                if (cellValueObj instanceof BigDecimal)
                {
                  DecimalFormat numberFormat = new DecimalFormat(cs.getNumberFormat());
                  cValueStr = numberFormat.format(cellValueObj);

                }else if (cellValueObj instanceof Date)
                   {
                        SimpleDateFormat dateFormat = new SimpleDateFormat(cs.getDateFormat());
                        cValueStr = dateFormat.format(cellValueObj);

                   }
                    else {
                      cValueStr = cellValue;
                   }
             }else{
                      cValueStr = cellValue;
                  }
            } catch (Exception ex)
            {
              cValueStr = cellValue;
              log.put("This value cannot be formatted ->" + cellValue + " for format number-" + cs.getNumberFormat() + " -Date ->" + cs.getDateFormat());
              ex.printStackTrace();
            }
            com.lowagie.text.Font pdfCellFont;
            // rowCount was already incremented for this row, so rowCount - 1 is its 0-based index.
            // With frequency 2, the 1st, 4th and 7th rows get the second colour.
            if ((rowCount - 1) % (cs.getColor2Frequency()+ 1)== 0)
            {
              datatable.getDefaultCell().setBackgroundColor(cs.getColor2());
              pdfCellFont = FontFactory.getFont(cs.getRowFont().getFamily(), cs.getRowFont().getSize(), cs.getRowFont().getStyle(), cs.getDataColor2());
              datatable.addCell(new Phrase(cValueStr, pdfCellFont));

            } else
            {
              datatable.getDefaultCell().setBackgroundColor(cs.getColor1());
              pdfCellFont = FontFactory.getFont(cs.getBackgroundFont().getFamily(), cs.getBackgroundFont().getSize(), cs.getBackgroundFont().getStyle(), cs.getDataColor1());
              datatable.addCell(new Phrase(cValueStr, pdfCellFont));
            }

          }
          // A row that throws while being read is not added to rows, though the cells written
          // before the error stay in the table.
          rows.add(newRow);

        } catch (SQLException erx)
        {
          log.put("EQ : erx printstack");
          erx.printStackTrace();
        }
      }

      resultSet.close();
      statement.close();
      pDocument.add(datatable);
      lineSpacing = 20;
      // An empty result adds "---None---" under the empty table; otherwise a blank paragraph with
      // leading 20 separates this table from the next.
      if (rowCount == 0)
      {
        titlePara = new Paragraph("---None---");
        titlePara.setLeading(lineSpacing);
        pDocument.add(titlePara);
        pDocument.add(Chunk.NEWLINE);
        pDocument.add(Chunk.NEWLINE);
      } else
      {
        titlePara = new Paragraph(" ");
        titlePara.setLeading(lineSpacing);
        pDocument.add(titlePara);
        pDocument.add(Chunk.NEWLINE);
      }

    } catch (SQLException ex)
    {
      log.put("EQ : ex2 printstack");
      ex.printStackTrace();
    } catch(Exception e)
    {
      e.printStackTrace();
      ExportQlet.displayCriticalMessage(e.getMessage());
    }
  }

  /**
   * Exact, case-sensitive search of the raw labels; the first match wins when labels repeat, and
   * -1 means no column has that name.
   */
  public static int findColumn(String pColumnName)
  {
    for (int i = 0; i < origColumnNames.length; i++)
    {
      if (origColumnNames[i].equals(pColumnName))
      {
        return i;
      }
    }
    return -1;

  }

  /**
   * Builds drill parameter values for one row of rows: each entry that names a column is replaced
   * by that row's cell, and any other entry is kept as a literal. Example: columns REGION, YEAR
   * and row ["East","42"]; the entries ["REGION","7"] give ["East","7"]. rows and origColumnNames
   * must come from the same export.
   */
  public static Vector getRowValues(int rowIndex, Vector pColValues)
  {
    Vector rowValues = new Vector();
    for (int i = 0; i < pColValues.size(); i++)
    {
      int colIndex = ExportQlet.findColumn((String)pColValues.get(i));
      if (colIndex == -1)
      {
        rowValues.add(pColValues.get(i));
      } else
      {
        ArrayList r = (ArrayList) rows.get(rowIndex);
         rowValues.add(r.get(colIndex));       
      }
    }
    return rowValues;
  }

  /**
   * Check for true condition. If the condition is false, a stack trace with the given
   * explanation is printed. Useful for debugging.
   *
   * @param expression
   *            The boolean expression to be evaluated.
   * @param why
   *            Why the assertion occurred - a brief explanation.
   */
  public static void check(final boolean expression, final String why)
  {
    if (!expression)
    {
      Throwable t = new Throwable(why);
      t.printStackTrace();
    }
  }
  
  /**
   * Writes every reportable dashboard component into one PDF whose viewer opens with the bookmark
   * panel shown. Components with parameters defined or excluded from reporting are skipped; Qlets
   * go through the drill export and Glets draw themselves. The loop checks stopExport before each
   * component.
   */
  public static void exportAllQlets2Pdf(String pFileName, List<Plet> pParamList)
  {
     File outFile = new File(outputPath + getOutFileName(pFileName) + ".pdf");     
     try
     {
      Document document = new Document(PageSize.A4.rotate());
      PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(outFile));
      writer.setViewerPreferences(PdfWriter.PageModeUseOutlines);
      document.open();
      document.add(linkText("Dashboards", Global.pHome + "?key=" + Global.userKey ));
      if(Global.thisData.v() == 0)
      	document.add(demoText("You are using a demo version. This document contains only a sample data-set.",
        	  "Please Register", Color.RED));                                
          Vector qletList =Global.superParent.getCurrentQletList(); // List of all Qlets in the dashboard
          // The dashboard's list is copied before sorting, so its own order is left unchanged;
          // sorting uses the elements' natural order.
          Vector pList = new Vector();
         
          for(int i =0; i< qletList.size(); i++)
           pList.add(qletList.get(i));
          Collections.sort(pList);
          int numOfQlets = pList.size();
          log.put("Export Qlet -< number of portlets -> " + numOfQlets); 
          
          for(int i =0; i < numOfQlets && ! stopExport; i++)
          {
            log.put( ((PortletInterface)pList.get(i)).toString());
            if(! ((PortletInterface)pList.get(i)).hasParametersDefined())
            {
              if(((PortletInterface)pList.get(i)).includeInReporting())
              {
                if(pList.get(i)instanceof Qlet)
            	    exportQletWithDrills(writer, document,(Qlet)pList.get(i), null);
                else if(pList.get(i)instanceof Glet)
            	    exportGlet2PDF(writer,document,(Glet)pList.get(i), null);
              }
            }
          }
      document.add(linkText("Dashboards",Global.pHome));
      document.close();
      Runtime.getRuntime().exec("cmd.exe /C \"" +outFile.getAbsolutePath()+ "\"");
     } catch (java.io.FileNotFoundException fx)
      {
        JOptionPane.showMessageDialog(Global.superParent, "This File " + outFile.getAbsolutePath() + " is open or cannot be created. Please make sure that the file is closed or suggest an\n" + "alternative file name in the Edit -> Preferences -> Export File Options", "File cannot be written!", JOptionPane.ERROR_MESSAGE);
      } catch (Exception e) {
           exportComplete();
           e.printStackTrace();
         ExportQlet.displayCriticalMessage(e.getMessage());
      }
     ExportQlet.exportComplete();
  }
  
  /**
   * Creates a single directory level under outputPath; false means it already existed or could not
   * be made.
   */
  public static boolean createSubDirectory(String pName)
  {
    return (new File(outputPath + pName)).mkdir();
  }

  /**
   * Writes all reportable components as HTML pages plus their support files, in this order: reset
   * maps and outline, write the first page (prefix + 0), export each component, then the footer,
   * the CSS (which needs every cell style collected on the way), mktree.js, the menu, the three
   * tree images and the frameset index. Example: "Sales Summary" gives the prefix "sales_summary"
   * unless the export options name a file.
   */
  public static void exportAllQlets2Html(String pFileName, List<Plet> pParamList)
   {
      String filePrefix;
      try
      {

       ExportQlet.initMaps();
       ExportQlet.initHtmlOutline();
       ExportQlet.fileCount = 0;
       log.put("current output dir  -" + outputPath);
       filePrefix = getOutFileName(pFileName.replace(" ","_").toLowerCase()) ;

       ExportQlet.currFileName = filePrefix;
       ExportQlet.cssFileName = filePrefix + ".css";
       ExportQlet.currFile = new File(outputPath + filePrefix + ExportQlet.fileCount + ".html");
       ExportQlet.fWriter = new FileWriter(ExportQlet.currFile);
          ExportQlet.fWriter.write(ExportQlet.getHtmlHeader(pFileName));
             if(Global.thisData.v() == 0)
            	 ExportQlet.fWriter.write(ExportQlet.getHtmlText("You are using a demo version. This document contains only partial information.",
                 	  "Upgrade your version to generate a Html document with no restrictions", Global.pBuyUrl + "?key=" + Global.userKey));
        // With splitting on, the first page links ahead to page 1 of the same prefix.
        if(ExportQlet.splitHtmlFiles)
        ExportQlet.fWriter.write("<p><a href=\"" + ExportQlet.currFileName + (ExportQlet.fileCount + 1) + ".html"  + "\">Next Page</a></p>");

       Vector qletList =Global.superParent.getCurrentQletList(); // List of all Qlets in the dashboard
       Vector pList = new Vector();
       for(int i =0; i< qletList.size(); i++)
            pList.add(qletList.get(i));

       Collections.sort(pList);
       int numOfQlets = pList.size();
       for(int i =0; i < numOfQlets && ! stopExport; i++)
        {
               if(! ((PortletInterface)pList.get(i)).hasParametersDefined()) // export only those qlets which do not have parameters defined
               {
                 if(((PortletInterface)pList.get(i)).includeInReporting())
                    {
                      if(pList.get(i) instanceof Qlet)
                         exportQlet2HtmlWithDrills((Qlet)pList.get(i), null);
                       else if(pList.get(i) instanceof Glet)
                    	   exportGlet2Html((Glet)pList.get(i));

                    }
               }
        }
       ExportQlet.fWriter.write(ExportQlet.getHtmlFooter());
       ExportQlet.fWriter.close();
       ExportQlet.exportCSS(filePrefix);
       ExportQlet.writeMenuJavaScript("default");
       ExportQlet.buildMenu(filePrefix);
       //copy the images
       Global.superParent.writeImageFile(outputPath, "plus.gif");
       Global.superParent.writeImageFile(outputPath,"minus.gif");
       Global.superParent.writeImageFile(outputPath,"bullet.gif");

       File launchFile = ExportQlet.buildIndexFile(filePrefix,filePrefix,pFileName);              
        // While auto refresh is running the index is written but not opened.
        if(! Global.autoRefreshStarted)
         Runtime.getRuntime().exec("cmd.exe /C \"" +launchFile.getAbsolutePath()+ "\"");

      } catch (Exception e)
      {
        ExportQlet.exportComplete();
         e.printStackTrace();
         ExportQlet.displayCriticalMessage(e.getMessage());
      }
      ExportQlet.exportComplete();
   }
  
  /**
   * Adds a chart as a top-level outline entry: lastHtmlNode is reset to the root so
   * buildHtmlOutline takes its depth-2 branch, then an img tag points at the image file the Glet
   * writes into outputPath.
   */
  public static void exportGlet2Html(Glet pGlet) 
   {
           
     ExportQlet.lastHtmlNode = ExportQlet.htmlRoot;
     ExportQlet.buildHtmlOutline(2,pGlet.toString(),pGlet.toString());
     String imgFileName = pGlet.getChartAsFile(outputPath);          
     try
      {
         ExportQlet.fWriter.write("<img src=\"" + imgFileName + "\">" );
      }catch(Exception ex)
      {
         ex.printStackTrace();
      }
        
            
  } 
  /**
   * Same sequence as exportAllQlets2Pdf for a single Qlet and its drills, with a header link and,
   * when Global.thisData.v() is 0, a notice. The drill export starts with no parameter values.
   */
  public static void exportSingleQlet2Pdf(Qlet pQlet, Vector paramValues)
  {
     // set the file names
     File pdfFile = new File(outputPath + getOutFileName(pQlet.toString()) + ".pdf");
     
     try
     {
      Document document = new Document(PageSize.A4.rotate());
      
      PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
      writer.setViewerPreferences(PdfWriter.PageModeUseOutlines);
      document.open();
      document.add(linkText("Dashboard Software", Global.pHome ));
      
      if(Global.thisData.v() == 0)
      	document.add(demoText("You are using a demo version. This document contains only a sample data-set.",
        	  "Get the basic version for free and generate PDF documents with no restrictions", Color.RED));                                
      
       exportQletWithDrills(writer, document,pQlet, null);      
      document.add(linkText("Dashboards", Global.pHome));
      document.close();
      Runtime.getRuntime().exec("cmd.exe /C \"" +pdfFile.getAbsolutePath()+ "\"");
      
    } catch (java.io.FileNotFoundException fx)
     {
         JOptionPane.showMessageDialog(Global.superParent, "This File " + pdfFile.getAbsolutePath() + " is open or cannot be created. Please make sure that the file is closed or suggest an\n" + "alternative file name in the Edit -> Preferences -> Export File Options", "File cannot be written!", JOptionPane.ERROR_MESSAGE);
      } catch (Exception e) {
           exportComplete();
           e.printStackTrace();
      }
     exportComplete();
  } 

  public static void setDrillFlag(boolean pFlag)
  {
    enableDrillReport = pFlag;
  }
  
  /**
   * Depth-first drill export to PDF using a stack. Each entry is a Vector [qletID, refValue,
   * depth, params...]. Each pass pops one, substitutes the params into that Qlet's SQL, exports
   * it, and then, when drills are enabled, pushes one entry per row and per drill defined on the
   * first column. Pushing rows and drills in reverse makes them pop in forward order: for rows r0,
   * r1 and drills a, b the pushes are (r1,b), (r1,a), (r0,b), (r0,a), so (r0,a) comes out first.
   */
  public static void exportQletWithDrills(PdfWriter pWriter, Document pDocument, Qlet pQlet, Vector paramValues)
  {
    try
    {
      int depth = 1 ;
      String pQletID = pQlet.getQletID();
      PdfContentByte cb = pWriter.getDirectContent();
      PdfOutline root = cb.getRootOutline();
     
      // Starting at the root sends the first export into the top-level branch of
      // export2PdfWithFormat.
      lastNode = root;
      log.put("EQ root level is " + root.level());
      Stack qStack = new Stack();
      nodeStack = new Stack();
      nodeLevelStack = new Stack();
      if(paramValues == null) paramValues = new Vector();
      // The three header values are inserted into the Vector that was passed in, ahead of any
      // parameter values.
      paramValues.add(0,pQletID); // add the qletID as the first element of vector
      String refValue = "#";
      paramValues.add(1,refValue);
      paramValues.add(2,depth);
      qStack.push(paramValues);
      log.put("eqd pushed -" + pQletID);
      Vector currValues = null;
      while (! qStack.isEmpty())
      {
        currValues = (Vector) qStack.pop();
        log.put("EQ - qlet+values vector size " + currValues.size());
        log.put(currValues.get(0).toString());
        Qlet currQlet = Global.getQletObject(currValues.get(0).toString()); // find the java object
        log.put("eqd popped -" + currQlet.getQletID());
        refValue = currValues.get(1).toString();
        depth = Integer.valueOf(currValues.get(2).toString());
        // Removing the first element three times leaves only the parameter values that the SQL
        // substitution expects.
        currValues.remove(0);
        currValues.remove(0);
        currValues.remove(0);
        if(currValues != null || currValues.size() != 0)
        {
          // perform the replacement
          TextParser.getSqlMatchList(currQlet.getQueryStr());
          // TextParser replaces the query's parameter markers with these values, and the Qlet runs
          // the altered SQL through setAlternateQuery.
          String modifiedSql = TextParser.getSqlMatchReplace(currQlet.getQueryStr(), currValues);
          currQlet.setAlternateQuery(modifiedSql);
          log.put("EQ modified sql - " + modifiedSql);
        }
        export2PdfWithFormat(currQlet,pDocument, refValue,depth,pWriter);
        log.put("eq: export done for " + currQlet.toString());
        depth++;
        Vector currDrillList = null;
        // Drills are looked up on the first column of the query just exported, because
        // origColumnNames now holds its labels.
        if(enableDrillReport)
        currDrillList = currQlet.getColumnDrills(origColumnNames[0]);
        
        if(currDrillList != null)
         {
          // rows is read for every child now, before the next pop runs an export that overwrites
          // it.
          int numOfRows = rows.size();
            for(int ri =numOfRows -1; ri >=0 && ! stopExport; ri--)
             {
                 for(int di = currDrillList.size() -1; di >= 0 ; di--)
                 {
                   log.put("eq drill# " + di);
                   DrillSettings currDrill = (DrillSettings)currDrillList.get(di);
                   log.put("EQ: 2 - > " + di);
                      Vector currParamValues = ExportQlet.getRowValues(ri, currDrill.getDrillColumns());
                      log.put("EQ: 3 - " + ri);                      
                      currParamValues.add(0, currDrill.getDrillQletID());                      
                      ArrayList r = (ArrayList) rows.get(ri);
                      // The child's refValue is "FirstColumnTitle=value", which later becomes the
                      // child's group heading and bookmark title.
                      currParamValues.add(1, columnNames[0] + "=" +  r.get(0).toString());
                      currParamValues.add(2, depth);
                      qStack.push(currParamValues);
                      log.put("EQd pushed -" + currDrill.getDrillQletID());
                      log.put("EQ: 4 - " + ri);
                                        
                 }
              }
         }else
            {
              log.put("eq: no drills found on the first column -" + columnNames[0]);
            }
      }
    }catch(Exception e)
    {
       e.printStackTrace();
       ExportQlet.displayCriticalMessage(e.getMessage());
    }
      
  }

  /**
   * Writes the CSS file: the tree-menu rules, fixed rules for the body, links, tables, #p1
   * (top-level titles) and #p2 (drill titles), then one td.cN rule per collected cell style. The
   * map key is already the declaration block, e.g. index "3" becomes "td.c3 { background: ...;
   * color: ...; ... }". It must run after the last cell is written because styles are collected as
   * cells are written.
   */
  public static void exportCSS(String pFileName)
  {
   try{
    FileWriter cssWriter  = new FileWriter ( new File( outputPath + pFileName + ".css")); 
    cssWriter.write(getMenuCSS());
    cssWriter.write("body{\nfont-family: Arial; font-weight: plain; font-size: 10pt;\n\n}\n" +
    		            "a {\n      text-decoration: none;\n      color:blue;\n      }\n\n" +
    		            "a:hover {\n      border-bottom:1px dotted blue;\n}\n" +
    		            "table {\n border:1px solid gray;\n border-collapse:collapse;\n margin-left:5px;\n margin-top:10px;\n margin-bottom:10px;\n}\n"+
    		            "#p1\n" +
    		            "{\n" +
    		            "font-family: Arial; font-weight: plain; font-size: 12pt;\n" +
    		            "border-top:thin solid red; \n" +
    		            " color:blue;\n" +
  		              "clear:both;\n" +
                    "padding-top:10px;\n"  +   
                    "padding-bottom:5px;\n"  +            		              		 
    		            "}\n\n"+
    		            "#p2\n" +
    		            "{\n" +
    		            "font-family: Arial; font-weight: bold; font-size: 10pt;\n" +    		           
    		            " color:rgb(64,64,64); \n" +
  		              "clear:both;\n" +
                    "padding-top:2px;\n" +
                    "\n" +  
                    "padding-left:10px;\n"  +        
    		            "}\n"
    		     );
    Enumeration e = ExportQlet.htmlCellMap.keys();
    while(e.hasMoreElements())
    {
      String objectKey = (String)e.nextElement();
      String cIndex = (String)ExportQlet.htmlCellMap.get(objectKey);
      cssWriter.write("td.c" + cIndex + "\n{\n" + objectKey + "\n}\n\n");
      log.put(" cell style ->" + cIndex + "  -- " + objectKey);
    }
    cssWriter.close();
  } catch(Exception e)
  {
    log.put("error in exporting css file");
    e.printStackTrace();
    displayCriticalMessage(e.getMessage());
  } 
      
  }

  /**
   * Writes prefix_index.html as a two-frame page: the menu file on the left 20% and the first
   * content page (prefix + 0.html) on the right, named "content" so menu links load into it. It
   * returns null when the file cannot be written.
   */
  public static File  buildIndexFile(String pFilePrefix, String pContentFileName, String pTitle)
  {
    try
     {
          File iFile = new File(outputPath + pFilePrefix + "_index.html");
          FileWriter fw = new FileWriter(iFile);
          fw.write("<! Generated using Dashboard Exporter - http://www.exporter.example , Example Vendor >\n" +
                   " <HTML> \n" +
                   "   <HEAD> \n" +
                   "        <TITLE>" + pTitle + "</TITLE> \n" +
            		   "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + pContentFileName + ".css\">  \n" +
                   "<SCRIPT SRC=\"mktree.js\" LANGUAGE=\"JavaScript\"></SCRIPT>  \n" +  
                   " </HEAD> \n" +
                   "<FRAMESET border=\"1\" frameborder=\"1\" framespacing=\"1\" cols=\"20%,*\"> \n" +
                   "       <FRAME name=\"menu\" src=\"" + pContentFileName + "_menu.html" + "\">\n" +
                   "       <FRAME name=\"content\" src=\"" + pContentFileName + "0.html" + "\">\n" +
                   "</FRAMESET>\n" +
                   " </html>\n"
            );                                              
            fw.close();

            return iFile;
      } catch(Exception ex)
      {
          ex.printStackTrace();
          ExportQlet.displayCriticalMessage(ex.getMessage());
          return null;
      }
    
  }
  
  /**
   * Same page, CSS, script, menu and index sequence as exportAllQlets2Html, for one Qlet and its
   * drills.
   */
  public static void exportSingleQlet2Html(Qlet pQlet,Vector paramValues)
  {
    try
    {
      ExportQlet.fileCount = 0;
      ExportQlet.initMaps();
      ExportQlet.initHtmlOutline();             
      String filePrefix = getOutFileName(pQlet.toString().replace(" ","_").toLowerCase());
      ExportQlet.cssFileName = filePrefix + ".css";
      ExportQlet.currFileName = filePrefix;
      ExportQlet.currFile = new File(outputPath + filePrefix +  ExportQlet.fileCount + ".html");
      ExportQlet.fWriter = new FileWriter(ExportQlet.currFile);

      ExportQlet.fWriter.write(ExportQlet.getHtmlHeader(pQlet.toString()));
      if(Global.thisData.v() == 0)
     	 	  ExportQlet.fWriter.write(ExportQlet.getHtmlText("You are using a demo version. This document contains only partial information.",
           	  "Upgrade your version to generate a Html document with no restrictions", Global.pBuyUrl + "?key=" + Global.userKey));                    
      if(ExportQlet.splitHtmlFiles)
       ExportQlet.fWriter.write("<p><a href=\"" + ExportQlet.currFileName + (ExportQlet.fileCount + 1) + ".html"  + "\">Next Page</a></p>");
      ExportQlet.exportQlet2HtmlWithDrills(pQlet, null);
      ExportQlet.fWriter.write(ExportQlet.getHtmlFooter());
      ExportQlet.fWriter.close();
      ExportQlet.exportCSS(filePrefix);
      ExportQlet.writeMenuJavaScript("default");
      ExportQlet.buildMenu(filePrefix);
      //copy the images
      Global.superParent.writeImageFile(outputPath,"plus.gif");
      Global.superParent.writeImageFile(outputPath,"minus.gif");
      Global.superParent.writeImageFile(outputPath,"bullet.gif");

      File launchFile = ExportQlet.buildIndexFile(filePrefix,filePrefix,pQlet.toString());
      if(! Global.autoRefreshStarted)
       Runtime.getRuntime().exec("cmd.exe /C \"" +launchFile.getAbsolutePath()+ "\"");
    } catch(Exception e)
     {
       ExportQlet.exportComplete();
       e.printStackTrace();
       ExportQlet.displayCriticalMessage(e.getMessage());
     }
    ExportQlet.exportComplete();

  }

  /**
   * Turns the HTML outline into nested lists for the menu frame. The preorder walk skips the root;
   * a drop in level writes one closing tag per level, e.g. going from level 4 back to level 2
   * writes two. A node with children opens an li and a nested ul, a leaf writes a complete li, and
   * each link targets the node's page file and anchor in the content frame.
   */
  public static void buildMenu(String pTargetFileName )
  {
    try
    {
          Enumeration nodeList = (Enumeration)ExportQlet.htmlRoot.preorderEnumeration();   
          log.put(" pre Order ---");
          int prevLevel=0;
          nodeList.nextElement(); // skip the root node
          HtmlNode n;
          FileWriter menuWriter = new FileWriter( new File(ExportQlet.outputPath + pTargetFileName + "_menu.html"));
          String target;
          int currLevel=0;
          StringBuffer sb = new StringBuffer();
          sb.append("<! Generated using Dashboard Exporter - http://www.exporter.example , Example Vendor >\n" +
          		      " <HTML> \n" +
          		      "   <HEAD> \n" +
          		      "        <TITLE>menu</TITLE> \n" +
          		      "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + ExportQlet.cssFileName + "\">  \n" +
          		      "<SCRIPT SRC=\"mktree.js\" LANGUAGE=\"JavaScript\"></SCRIPT>  \n" + 
          		      " </HEAD> \n" +
          		      " <BODY> \n"
          		    );
          menuWriter.write(sb.toString());
          
          menuWriter.write("<ul class=\"mktree\" id=\"tree1\">\n");
          while(nodeList.hasMoreElements())
           {
            n = (HtmlNode) nodeList.nextElement();

            currLevel = n.getCustomLevel();

            if(currLevel < prevLevel)
             {
               for(int i=0;i<(prevLevel - currLevel);i++)
                menuWriter.write("</ul>");
             } 
             target =   "<a href=\"" + n.getFileName()  + "#" + n.getAnchor() + "\" target=\"content\">";    
             if(! n.isLeaf())
              {
                 menuWriter.write("<li>" + target + n.toString() + "</a>");
                 menuWriter.write("<ul>");
               
              } else
                  menuWriter.write("<li>" + target + n.toString() + "</a></li>");

                   prevLevel = currLevel;
           }

          menuWriter.write("</body> \n </html>");
          menuWriter.close();
     } catch(Exception ex)
    {
      log.put("error in writing the menu file");
      ex.printStackTrace();
      displayCriticalMessage(ex.getMessage());
    }   
    
        
  }

  /**
   * HTML counterpart of exportQletWithDrills with the same stack entries and push order; it starts
   * from the HTML root and checks stopExport in both the row and the drill loop.
   */
  public static void exportQlet2HtmlWithDrills(Qlet pQlet, Vector paramValues)
  {
    try
    {
      int depth = 1 ;
      String pQletID = pQlet.getQletID();
        
      ExportQlet.lastHtmlNode = ExportQlet.htmlRoot;
      Stack qStack = new Stack();
      nodeStack = new Stack();
      if(paramValues == null) paramValues = new Vector();
      paramValues.add(0,pQletID); // add the qletID as the first element of vector
      String refValue = "#";
      paramValues.add(1,refValue);
      paramValues.add(2,depth);
      qStack.push(paramValues);
      Vector currValues = null;
      while (! qStack.isEmpty() )
      {
        currValues = (Vector) qStack.pop();        
        Qlet currQlet = Global.getQletObject(currValues.get(0).toString()); // find the java object
        refValue = currValues.get(1).toString();
        depth = Integer.valueOf(currValues.get(2).toString());
        currValues.remove(0);
        currValues.remove(0);
        currValues.remove(0);
        if(currValues != null || currValues.size() != 0)
        {
          TextParser.getSqlMatchList(currQlet.getQueryStr());
          String modifiedSql = TextParser.getSqlMatchReplace(currQlet.getQueryStr(), currValues);
          currQlet.setAlternateQuery(modifiedSql);
        }
        export2HtmlWithFormat(currQlet, refValue,depth);
        depth++;
        
        Vector currDrillList = null;
        if(enableDrillReport)
        currDrillList = currQlet.getColumnDrills(origColumnNames[0]);
        if(currDrillList != null)
         {
          int numOfRows = rows.size();
          for(int ri =numOfRows -1; ri >=0 && ! stopExport; ri--)
           {
               for(int di = currDrillList.size() -1; di >= 0 && ! stopExport; di--)
               {
                   DrillSettings currDrill = (DrillSettings)currDrillList.get(di);
                  Vector currParamValues = ExportQlet.getRowValues(ri, currDrill.getDrillColumns());                                   
                  currParamValues.add(0, currDrill.getDrillQletID());                   
                  ArrayList r = (ArrayList) rows.get(ri);
                  currParamValues.add(1, columnNames[0] + "=" +  r.get(0).toString());
                  currParamValues.add(2, depth);
                  qStack.push(currParamValues);               
              }
           }
         }else
            {
              log.put("eq: no drills found on the first column -" + columnNames[0]);
            }
      }//while
    }catch(Exception e)
     {
       e.printStackTrace();
       ExportQlet.displayCriticalMessage(e.getMessage());
     }
    
      
  }

  /**
   * Writes a plain, unstyled HTML table to its own file named after the Qlet, and fills rows on
   * the way. With pFetchAll false only the header row is written.
   */
  public static void export2Html(Qlet pQlet, boolean pFetchAll)
   {
    try
    {
      getResultSetAndColumns(pQlet,pFetchAll);
      
      tempCnt++;
      FileWriter fw = new FileWriter(new File(outputPath + getOutFileName(pQlet.toString()) + ".html"));
      fw.write(getHtmlHeader(pQlet.toString()));
      
      fw.write(getHtmlTableBegin(pQlet.toString(),"300"));
      fw.write(getHtmlTableRowBegin());
      for (int column = 0; column < columnCount; column++)
         {
            try
            {
                fw.write(getHtmlTableCell(columnNames[column]));
            } catch (Exception eix)
             {
               eix.printStackTrace();
             }
          }

      fw.write(getHtmlTableRowEnd());
      rows.clear();
      rowCount = 0;     
      log.put("EQ : now fetch cell values");
      if(pFetchAll)
      {
          log.put("EQ: fetching via resultset");
          if (resultSet == null)  log.put("EQ: result set is null?");
          while (resultSet.next() && ! stopExport)
           {
            try
            {
                ArrayList newRow = new ArrayList(columnCount);
                rowCount++;
                fw.write(getHtmlTableRowBegin());
                for (int i = 1; i <= columnCount; i++)
                {
                  String cellValue;
                  if(resultSet.getObject(i) != null)
                   cellValue = resultSet.getObject(i).toString();
                  else
                      cellValue = " ";
                  newRow.add(cellValue);
                  fw.write(getHtmlTableCell(cellValue));
                }
                fw.write(getHtmlTableRowEnd());
                rows.add(newRow);

            } catch (SQLException erx)
            {
              log.put("EQ : erx printstack");
              erx.printStackTrace();
            }
           }
              resultSet.close();
              statement.close();

       fw.write(getHtmlTableEnd());
       fw.write(getHtmlFooter());
      }

      fw.close();

    } catch (SQLException ex)
    {
      log.put("EQ : ex2 printstack");
      ex.printStackTrace();
    } catch (IOException ex)
    {
      log.put("EQ : ex3 printstack");
      ex.printStackTrace();
      ExportQlet.displayCriticalMessage(ex.getMessage());
    }
    exportComplete();
  }

  /**
   * The div ids p1 and p2 match the title rules written by exportCSS.
   */
  public static String getHtmlTitle(String pStr, String pDiv)
  {
    return "<div id=\"" + pDiv + "\">" + pStr + "</div>";
  }

  public static String getHtmlParagraph(String pStr, com.lowagie.text.Font pFont, Color pColor)
  {
    return "<p>" + pStr + "</p>";
  }

  /**
   * Page head that links the current cssFileName and mktree.js, followed by the header HTML from
   * the export options and a right-aligned link.
   */
  public static String getHtmlHeader(String pTitle)
  {
    StringBuffer sb = new StringBuffer();
    sb.append("<! Generated using Dashboard Exporter - http://www.exporter.example , Example Vendor >\n");
    sb.append(" <HTML> \n" +
          		      "   <HEAD> \n" +
          		      "        <TITLE>" + pTitle +"</TITLE> \n" +
          		      "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + ExportQlet.cssFileName + "\">  \n" +
          		      "<SCRIPT SRC=\"mktree.js\" LANGUAGE=\"JavaScript\"></SCRIPT>  \n" + 
          		      " </HEAD> \n" +
          		      " <BODY> \n" + Global.superParent.getExportOptions().getHtmlHeader() + "<p align=\"right\"><a href=\"" + Global.pHome + "?key=" + Global.userKey + "\">Dashboards</a></p><br>\n");
    return sb.toString();
  }
  /**
   * Returns the same fixed opening tag whatever the arguments.
   */
  public static String getHtmlTableBegin(String pTableName, String pWidth)
  {
    return "<table width=\"80%\" align=\"Left\" cellpadding=\"0.0\" cellspacing=\"0.0\" border=\"1.0\">  \n";
  }

  public static String getHtmlTableEnd()
  {
    return "</table> \n";
  }

  public static String getHtmlTableRowBegin()
  {
    return "<tr>";
  }

  public static String getHtmlTableRowEnd()
  {
    return "</tr>\n";
  }
  
  public static String getHtmlTableCell(String pCellValue)
  {
    return "<td>" + pCellValue + "</td>";
  }

  /**
   * Closes a page: the export options' footer inside a p1 div, then the body and html end tags.
   */
  public static String getHtmlFooter()
  {
    return "<div id=\"p1\">" + Global.superParent.getExportOptions().getHtmlFooter() + "</div>  \n</body> \n </html>";
  }
  
  /**
   * Writes one Qlet into the current HTML page: an outline entry with title and anchor, a header
   * row, and one styled cell per value; it fills rows for the drill loop. When the Qlet has drills
   * on its first column and pages are not split, each first-column cell links to the anchor of its
   * drill group.
   */
  public static void export2HtmlWithFormat(Qlet pQlet, String pRefValue, int depth)
  {
    int newDepth;
    try
    {
    	if(! pQlet.includeInReporting())
    		return;
      getResultSetAndColumns(pQlet,true);
      Vector currDrillList = pQlet.getColumnDrills(origColumnNames[0]);
      boolean isParent = false;
      if(currDrillList != null && currDrillList.size() > 0)
     	 isParent = true;
       else isParent = false;
      // Same depth doubling as the PDF export, so HTML node levels match the PDF tags: 2 for top
      // level, odd for value groups.
      newDepth = depth * 2;
      buildHtmlOutline(newDepth,pQlet.toString(),pRefValue);
      // Writing data
      CellSettings qletCS = new CellSettings(
            pQlet.getBackgroundColor(),
            pQlet.getRowColor(),
            pQlet.getDataFontColor(),
            pQlet.getRowFontColor(),
            pQlet.getDataFont(),
            pQlet.getRowFont(),
            pQlet.getRowFreq(),
            75,
            pQlet.getPropertyValue("DefaultNumberFormat").toString(),
            pQlet.getPropertyValue("DefaultDateFormat").toString(),
            true
      );
      tempCnt++;
      fWriter.write( getHtmlTableBegin(pQlet.toString(),"800"));
      fWriter.write(getHtmlTableRowBegin());
      exportQletHeader2Html(pQlet);
      fWriter.write(getHtmlTableRowEnd());
      // Data population begins here
      rows.clear();
      rowCount = 0;
     
      log.put("EQ: fetching via resultset");
      if (resultSet == null)
      {
        log.put("EQ: result set is null?");
      }
      String cValueStr = "";
      while (resultSet.next() && ! stopExport)
      {
        try
        {
          ArrayList newRow = new ArrayList(columnCount);         
          rowCount++;
          fWriter.write(getHtmlTableRowBegin());
          for (int i = 1; i <= columnCount; i++)
          {
            Object cellValueObj = resultSet.getObject(i);
            String cellValue;
            if (cellValueObj != null)
            {
              // For display, spaces become &nbsp; and carriage returns become <br />, e.g. "New
              // York" becomes "New&nbsp;York"; numbers and dates are formatted from the raw object
              // instead.
              cellValue = cellValueObj.toString().replaceAll(" ", "&nbsp;").replace("\r", "<br />"); // replace spaces
            } else
            {
              cellValue = " ";
            }
            newRow.add(cellValueObj != null ? cellValueObj.toString() : cellValue); // drills and titles take the value as it is
            CellSettings cs = getColumnSettings(pQlet, origColumnNames[i - 1], qletCS);
            try
            {
              if (cellValueObj != null)
              {
                if (cellValueObj instanceof BigDecimal)
                {
                  DecimalFormat numberFormat = new DecimalFormat(cs.getNumberFormat());
                  cValueStr = numberFormat.format(cellValueObj);

                }else if(cellValueObj instanceof Date)
                   {
                        SimpleDateFormat dateFormat = new SimpleDateFormat(cs.getDateFormat());
                        cValueStr = dateFormat.format(cellValueObj);

                   }else
                     {
                       cValueStr = cellValue;
                     }
              } else
              {
                cValueStr = cellValue;
              }
            } catch (Exception ex)
            {
              cValueStr = cellValue;
              log.put("This value cannot be formatted ->" + cellValue + " for format number-" + cs.getNumberFormat() + " -Date ->" + cs.getDateFormat());
              ex.printStackTrace();
            }
            String cellMapIndex;

            // Same row striping as the PDF export; the chosen colours and font are turned into a
            // shared CSS class instead of inline styles.
            if ((rowCount - 1) % (cs.getColor2Frequency()+1) == 0)
            {
              cellMapIndex = ExportQlet.getHtmlCellStyleIndex(cs.getColor2(), cs.getDataColor2(), cs.getRowFont(), (String) pQlet.getPropertyValue("RowHeight"));
            } else
            {
              cellMapIndex = ExportQlet.getHtmlCellStyleIndex(cs.getColor1(), cs.getDataColor1(), cs.getBackgroundFont(), (String) pQlet.getPropertyValue("RowHeight"));
            }
             // The link works because buildHtmlOutline later anchors the drill group at
             // getAnchorIndex of the same value: a first cell "East" and a child refValue
             // "Region=East" both resolve the name "East" to one anchor number. Split pages are
             // excluded because the group may land in another file.
             if(i==1  && isParent && ! splitHtmlFiles)
             fWriter.write("<td class=\"c" + cellMapIndex + "\">" + "<a href=\"#" + ExportQlet.getAnchorIndex(newRow.get(0).toString()) + "\">" + cValueStr + "</a>" + "</td>");
             else
                fWriter.write("<td class=\"c" + cellMapIndex + "\">" + cValueStr + "</td>");


          }
          rows.add(newRow);

        } catch (SQLException erx)
        {
          log.put("EQ : erx printstack");
          erx.printStackTrace();
        }
      }

      resultSet.close();
      statement.close();
      fWriter.write(getHtmlTableEnd());
      if (rowCount == 0) // no rows found
      {
       
      }

    } catch (SQLException ex)
    {
      log.put("EQ : ex2 printstack");
      ex.printStackTrace();
    } catch(Exception e)
    {
      e.printStackTrace();
      ExportQlet.displayCriticalMessage(e.getMessage());
    }
  }
  
  /**
   * Bold wins over italic, so a bold-italic font is written as bold only; the size is 2 points
   * smaller, e.g. a 12-point font gives font-size: 10pt.
   */
  public static String getFontString(Font pF)
  {
    String style;        
        
    if(pF.isBold())
     style="font-weight: bold";
     else if(pF.isItalic())
      style="font-style: italic";
      else
        style="font-weight: plain";
    
    return "font-family: " + pF.getName() + "; " + style + "; font-size: " + (pF.getSize() -2) + "pt;";
  }
  
  /**
   * Writes only the red, green and blue parts, e.g. Color(255,0,0) gives "rgb(255,0,0);"; any
   * alpha is dropped.
   */
  public static String getColorString(Color pC)
  {
    return "rgb("+ pC.getRed() + ","+pC.getGreen() + "," + pC.getBlue() +");" ;
  }
  
  /**
   * Gives each distinct combination of background, text colour, font and row height a numeric
   * class name; the key is the CSS declaration text itself. After initMaps the first new style
   * gets "1", a different one "2", and a repeat of the first returns "1" again. htmlCellMap must
   * have been created by initMaps.
   */
  public static String getHtmlCellStyleIndex(Color pBgColor, Color pFgColor, Font pFont, String pRowHeight)
  {
    // CELL STYLE
      
    String cellIndex ;
        
        String keyStr = "background: " + getColorString(pBgColor) + " \n color: " + getColorString(pFgColor) + " \n" + 
                        getFontString(pFont) + " \n" + "height:" + pRowHeight + "px;";
                    
        cellIndex = (String)htmlCellMap.get(keyStr);
        if(cellIndex == null)
        {
          cellStyleCnt++;
          htmlCellMap.put(keyStr, String.valueOf(cellStyleCnt));
          return String.valueOf(cellStyleCnt);
        }else
        {
         return cellIndex;
        }

  }
  
  /**
   * Same numbering scheme as the cell styles, with its own counter: a name seen before gets its
   * earlier anchor number back.
   */
  public static String getAnchorIndex(String pAnchorName)
  {
    String aIndex;
    aIndex = (String)htmlAnchorMap.get(pAnchorName);
    if(aIndex == null)
    {
      anchorCnt++;
      htmlAnchorMap.put(pAnchorName, String.valueOf(anchorCnt));
       return String.valueOf(anchorCnt);
    } else
     {
       return aIndex;
     }
      
  }
  /**
   * Resets both counters and empties or creates both maps, so class and anchor numbers start at 1
   * in each HTML export.
   */
  private static void initMaps()
  {
    cellStyleCnt = 0;
    anchorCnt = 0;
    if(htmlCellMap == null)
       htmlCellMap = new Hashtable();
       else
         htmlCellMap.clear();

    if(htmlAnchorMap == null)
      htmlAnchorMap = new Hashtable();
    else
      htmlAnchorMap.clear();
    
  }
  
  /**
   * Rules for the collapsible menu list: the liOpen, liClosed and liBullet classes set by
   * mktree.js show the minus, plus and bullet images that the HTML exports copy into outputPath.
   */
  private static String getMenuCSS()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("/* Put this inside a @media qualifier so Netscape 4 ignores it */\n" +
        "/* CSS */\n" +
                "@media screen, print { \n" +

                "       /* Turn off list bullets */\n" +
                        "       ul.mktree  li { list-style: none; } \n" +

                        "       /* Control how \"spaced out\" the tree is */\n" +
                        "       ul.mktree, ul.mktree ul , ul.mktree li { margin-left:10px; padding:0px; clear:both }\n" +

                "       /* Provide space for our own \"bullet\" inside the LI */\n" +
                "       ul.mktree  li           .bullet { padding-left: 15px; clear:both }\n" +

                "       /* Show \"bullets\" in the links, depending on the class of the LI that the link's in */\n" +
                 "       ul.mktree  li.liOpen    .bullet { cursor: pointer; background: url(minus.gif)  center left no-repeat; }\n" +
                 "       ul.mktree  li.liClosed  .bullet { cursor: pointer; background: url(plus.gif)   center left no-repeat; }\n" +
                 "       ul.mktree  li.liBullet  .bullet { cursor: default; background: url(bullet.gif) center left no-repeat; }\n" +

                 "       /* Sublists are visible or not based on class of parent LI */\n" +
                 "       ul.mktree  li.liOpen    ul { display: block; clear:both }\n" +
                 "       ul.mktree  li.liClosed  ul { display: none; clear:both  }\n" +

                "       /* Format menu items differently depending on what level of the tree they are in */\n" +
                  "}\n");
   return sb.toString(); 
  }


  /**
   * Writes a fixed script to outputPath/mktree.js; on page load it turns every ul with class
   * mktree into a collapsible tree by giving each li a clickable span and an open, closed or
   * bullet class.
   */
  private static void writeMenuJavaScript(String pFileName)
  {
    StringBuffer sb = new StringBuffer();
    sb.append("// ===================================================================\n" +
"// Author: Jane Roe <jane@author.example>\n" +
"// WWW: http://www.author.example/\n" +
"//\n" +
"// NOTICE: You may use this code for any purpose, commercial or\n" +
"// private, without any further permission from the author. You may\n" +
"// remove this notice from your final code if you wish, however it is\n" +
"// appreciated by the author if at least my web site address is kept.\n" +
"//\n" +
"// You may *NOT* re-distribute this code in any way except through its\n" +
"// use. That means, you can include it in your product, or your web\n" +
"// site, or any other form where the code is actually being used. You\n" +
"// may not put the plain javascript up on your site for download or\n" +
"// include it in your javascript libraries for download. " +
"// If you wish to share this code with others, please just point them\n" +
"// to the URL instead.\n" +
"// Please DO NOT link directly to my .js files from your site. Copy\n" +
"// the files to your server and use them there. Thank you.\n" +
"// ===================================================================\n" +
"// HISTORY\n" +
"// ------------------------------------------------------------------\n" +
"// December 9, 2003: Added script to the Javascript Toolbox\n" +
"// December 10, 2003: Added the preProcessTrees variable to allow user\n" +
"//      to turn off automatic conversion of UL's onLoad\n" +
"// March 1, 2004: Changed it so if a <li> has a class already attached\n" +
"//      to it, that class won't be erased when initialized. This allows\n" +
"//      you to set the state of the tree when painting the page simply\n" +
"//      by setting some <li>'s class name as being \"liOpen\" (see example)\n" +
"/*\n" +
"This code is inspired by and extended from John Doe's aqlist code:\n" +
"               http://www.lists.example/code/browser/aqlists/\n" +
"               John Doe, November 2002\n" +
"               john@lists.example\n" +
"               Inspired by Sam Poe's labels.js (http://www.labels.example/demos/labels/)" +
"                and Max Moe's menuDropDown.js (http://www.menus.example/dhtml/?id=109)\n" +
"*/\n" +
"\n" +
"// Automatically attach a listener to the window onload, to convert the trees\n" +
"addEvent(window,\"load\",convertTrees);\n" +
"\n" +
"// Utility function to add an event listener\n" +
"function addEvent(o,e,f){" +
"       if (o.addEventListener){ o.addEventListener(e,f,true); return true; }\n" +
"       else if (o.attachEvent){ return o.attachEvent(\"on\"+e,f); }\n" +
"       else { return false; }\n" +
"}\n" +
"\n" +
"// utility function to set a global variable if it is not already set\n" +
"function setDefault(name,val) {" +
"       if (typeof(window[name])==\"undefined\" || window[name]==null) {" +
"               window[name]=val;\n" +
"       }\n" +
"}\n" +
"\n" +
"// Full expands a tree with a given ID\n" +
"function expandTree(treeId) {" +
"       var ul = document.getElementById(treeId);\n" +
"       if (ul == null) { return false; }\n" +
"       expandCollapseList(ul,nodeOpenClass);\n" +
"}\n" +
"\n" +
"// Fully collapses a tree with a given ID\n" +
"function collapseTree(treeId) {" +
"       var ul = document.getElementById(treeId);\n" +
"       if (ul == null) { return false; }\n" +
"       expandCollapseList(ul,nodeClosedClass);\n" +
"}\n" +
"\n" +
"// Expands enough nodes to expose an LI with a given ID\n" +
"function expandToItem(treeId,itemId) {" +
"       var ul = document.getElementById(treeId);\n" +
"       if (ul == null) { return false; }\n" +
"       var ret = expandCollapseList(ul,nodeOpenClass,itemId);\n" +
"       if (ret) {" +
"               var o = document.getElementById(itemId);\n" +
"               if (o.scrollIntoView) {" +
"                       o.scrollIntoView(false);\n" +
"               }\n" +
"       }\n" +
"}\n" +
"\n" +
"// Performs 3 functions:\n" +
"// a) Expand all nodes\n" +
"// b) Collapse all nodes\n" +
"// c) Expand all nodes to reach a certain ID\n" +
"function expandCollapseList(ul,cName,itemId) {" +
"       if (!ul.childNodes || ul.childNodes.length==0) { return false; }\n" +
"       // Iterate LIs\n" +
"       for (var itemi=0;itemi<ul.childNodes.length;itemi++) {" +
"               var item = ul.childNodes[itemi];\n" +
"               if (itemId!=null && item.id==itemId) { return true; }\n" +
"               if (item.nodeName == \"LI\") {" +
"                       // Iterate things in this LI\n" +
"                       var subLists = false;\n" +
"                       for (var sitemi=0;sitemi<item.childNodes.length;sitemi++) {" +
"                               var sitem = item.childNodes[sitemi];\n" +
"                               if (sitem.nodeName==\"UL\") {" +
"                                       subLists = true;\n" +
"                                       var ret = expandCollapseList(sitem,cName,itemId);\n" +
"                                       if (itemId!=null && ret) {" +
"                                               item.className=cName;\n" +
"                                               return true;\n" +
"                                       }\n" +
"                               }\n" +
"                       }\n" +
"                       if (subLists && itemId==null) {" +
"                               item.className = cName;\n" +
"                       }\n" +
"               }\n" +
"       }\n" +
"}\n" +
"\n" +
"// Search the document for UL elements with the correct CLASS name, then process them\n" +
"function convertTrees() {" +
"       setDefault(\"treeClass\",\"mktree\");\n" +
"       setDefault(\"nodeClosedClass\",\"liClosed\");\n" +
"       setDefault(\"nodeOpenClass\",\"liOpen\");\n" +
"       setDefault(\"nodeBulletClass\",\"liBullet\");\n" +
"       setDefault(\"nodeLinkClass\",\"bullet\");\n" +
"       setDefault(\"preProcessTrees\",true);\n" +
"       if (preProcessTrees) {" +
"               if (!document.createElement) { return; } // Without createElement, we can't do anything\n" +
"               uls = document.getElementsByTagName(\"ul\");\n" +
"               for (var uli=0;uli<uls.length;uli++) {" +
"                       var ul=uls[uli];\n" +
"                       if (ul.nodeName==\"UL\" && ul.className==treeClass) {" +
"                               processList(ul);\n" +
"                       }\n" +
"               }\n" +
"       }\n" +
"}\n" +
"\n" +
"// Process a UL tag and all its children, to convert to a tree\n" +
"function processList(ul) {" +
"       if (!ul.childNodes || ul.childNodes.length==0) { return; }\n" +
"       // Iterate LIs\n" +
"       for (var itemi=0;itemi<ul.childNodes.length;itemi++) {" +
"               var item = ul.childNodes[itemi];\n" +
"               if (item.nodeName == \"LI\") {" +
"                       // Iterate things in this LI\n" +
"                       var subLists = false;\n" +
"                       for (var sitemi=0;sitemi<item.childNodes.length;sitemi++) {" +
"                               var sitem = item.childNodes[sitemi];\n" +
"                               if (sitem.nodeName==\"UL\") {" +
"                                       subLists = true;\n" +
"                                       processList(sitem);\n" +
"                               }\n" +
"                       }\n" +
"                       var s= document.createElement(\"SPAN\");\n" +
"                       var t= '\u00a0'; // &nbsp;\n" +
"                       s.className = nodeLinkClass;\n" +
"                       if (subLists) {" +
"                               // This LI has UL's in it, so it's a +/- node\n" +
"                               if (item.className==null || item.className==\"\") {" +
"                                       item.className = nodeClosedClass;\n" +
"                               }\n" +
"                               // If it's just text, make the text work as the link also\n" +
"                               if (item.firstChild.nodeName==\"#text\") {" +
"                                       t = t+item.firstChild.nodeValue;\n" +
"                                       item.removeChild(item.firstChild);\n" +
"                               }\n" +
"                               s.onclick = function () {" +
"                                       this.parentNode.className = (this.parentNode.className==nodeOpenClass) ? nodeClosedClass : nodeOpenClass;\n" +
"                                       return false;\n" +
"                               }\n" +
"                       }\n" +
"                       else {" +
"                               // No sublists, so it's just a bullet node\n" +
"                               item.className = nodeBulletClass;\n" +
"                               s.onclick = function () { return false; }\n" +
"                       }\n" +
"                       s.appendChild(document.createTextNode(t));\n" +
"                       item.insertBefore(s,item.firstChild);\n" +
"               }\n" +
"       }\n" +
"}\n");
    try
    {
      FileWriter jsWriter = new FileWriter (new File(outputPath + "mktree.js"));
      jsWriter.write(sb.toString());
      jsWriter.close();
    }catch(Exception ex)
    {
       log.put("exception at writing mktree.js");
       ex.printStackTrace();
       ExportQlet.displayCriticalMessage(ex.getMessage());
    }
    
  }


  /**
   * A new root at level 0; buildHtmlOutline starts from it and buildMenu skips it.
   */
  public static void initHtmlOutline()
  {
      ExportQlet.htmlRoot = new HtmlNode("root",0);
      ExportQlet.lastHtmlNode = ExportQlet.htmlRoot;
  }

  /**
   * HTML counterpart of the PDF outline logic: a top-level Qlet becomes a p1 title under the root;
   * a drill child gets a group node for the value (level pNewDepth-1, p1 title) and a node for the
   * Qlet (p2 title), or only the Qlet node when findLowerHtmlParent finds its group. Each node
   * records its anchor and the page file it is written to, so menu links reach the right page.
   */
  public static void buildHtmlOutline(int pNewDepth,  String pName, String pRefValue)
  {
    HtmlNode n1,n2,tempNode;
    String[ ] titleStr;
    try
     {
         int currLevel = ExportQlet.lastHtmlNode.getCustomLevel();
         if(pNewDepth == 2 || currLevel == 0)
         {
              n1 = new HtmlNode(pName,pNewDepth);
              String anchor = ExportQlet.getAnchorIndex(pName);
              n1.setAnchor(anchor);
              n1.setFileName(currFileName + fileCount + ".html");
              lastHtmlNode.add(n1); // first child of the root node
              
              lastHtmlNode = n1;
              fWriter.write(ExportQlet.getHtmlTitle("<a name=\"" + anchor + "\">" + pName + "</a>","p1"));
         }else
         {
             titleStr = pRefValue.split("=", 2);
             if(pNewDepth > currLevel )
              {
                // With splitting on, a new drill group closes the current page with a footer and
                // opens the next numbered file with Previous and Next links.
                if(ExportQlet.splitHtmlFiles)
                 {
                    fWriter.write(getHtmlFooter());
                    fWriter.close();
                    fileCount++;
                    File x = new File( outputPath + currFileName + fileCount + ".html");
                    fWriter = new FileWriter( x);
                    fWriter.write(ExportQlet.getHtmlHeader(pRefValue));
                    fWriter.write("<p><a href=\"" + currFileName + (fileCount-1) + ".html" + "\">Previous Page</a>&nbsp&nbsp&nbsp" + "<a href=\"" + currFileName + (fileCount + 1)  + ".html" + "\">Next Page</a></p>");
                 }
                 n1 = new HtmlNode(titleStr[1],pNewDepth - 1);
                 String anchor = ExportQlet.getAnchorIndex(titleStr[1]);
                 n1.setAnchor(anchor);
                 n1.setFileName(currFileName + fileCount + ".html");
                 lastHtmlNode.add(n1);
                 lastHtmlNode = n1;
                 fWriter.write(ExportQlet.getHtmlTitle("<a name=\"" + anchor + "\">" + titleStr[1] + "</a>","p1"));
                 n2 = new HtmlNode(pName,pNewDepth);
                 // The Qlet node's anchor is keyed on name plus refValue, so the same Qlet under
                 // "Region=East" and "Region=West" gets two separate anchors.
                 anchor = ExportQlet.getAnchorIndex(pName + pRefValue);
                 n2.setAnchor(anchor);
                 n2.setFileName(currFileName + fileCount + ".html");
                 lastHtmlNode.add(n2);
                 lastHtmlNode = n2;
                 fWriter.write(ExportQlet.getHtmlTitle("<a name=\"" + anchor + "\">" + pName + "</a>","p2"));
               }else if (pNewDepth<= currLevel)
                {
                     ExportQlet.titleMatchFound = false;
                     tempNode = ExportQlet.findLowerHtmlParent(ExportQlet.lastHtmlNode,pNewDepth, titleStr[1]);
                     if(tempNode == null)
                        tempNode = ExportQlet.htmlRoot;

                    if(ExportQlet.titleMatchFound)
                     {
                       log.put("eq title match found");
                       // parent title matched. Just add a child
                       n2 = new HtmlNode(pName, pNewDepth);
                       String anchor = ExportQlet.getAnchorIndex(pName + pRefValue);
                       n2.setAnchor(anchor);
                       n2.setFileName(currFileName + fileCount + ".html");
                       tempNode.add(n2);
                       lastHtmlNode = n2;
                       fWriter.write(ExportQlet.getHtmlTitle("<a name=\"" + anchor + "\">" + pName + "</a>","p2"));
                     } else //title match not found
                      {
                        if(ExportQlet.splitHtmlFiles)
                          {
                            fWriter.write(getHtmlFooter());
                            fWriter.close();
                            fileCount++;
                            File x = new File( outputPath + currFileName + fileCount + ".html");
                            fWriter = new FileWriter( x);
                            fWriter.write(ExportQlet.getHtmlHeader(pRefValue));
                            fWriter.write("<p><a href=\"" + currFileName + (fileCount-1) + ".html" + "\">Previous Page</a>&nbsp&nbsp&nbsp" + "<a href=\"" + currFileName + (fileCount + 1)  + ".html" + "\">Next Page</a></p>");
                          }
                        
                         n1 = new HtmlNode(titleStr[1],pNewDepth - 1);
                         String anchor = ExportQlet.getAnchorIndex(titleStr[1]);
                         n1.setAnchor(anchor);
                         n1.setFileName(currFileName + fileCount + ".html");
                         tempNode.add(n1);
                         lastHtmlNode = n1;
                         fWriter.write(ExportQlet.getHtmlTitle("<a name=\"" + anchor + "\">" + titleStr[1] + "</a>","p1"));
                         n2 = new HtmlNode(pName,pNewDepth);
                         anchor = ExportQlet.getAnchorIndex(pName + pRefValue);
                         n2.setAnchor(anchor);
                         n2.setFileName(currFileName + fileCount + ".html");
                         lastHtmlNode.add(n2);
                         lastHtmlNode = n2;
                         fWriter.write(ExportQlet.getHtmlTitle("<a name=\"" + anchor + "\">" + pName + "</a>", "p2"));
                      }
                }//else
            }
     }catch(Exception e)
      {
        log.put("EQ failed in the buildhtml outline");
        e.printStackTrace();
        displayCriticalMessage(e.getMessage());
      }
  }
  
  /**
   * Writes every cell of a Swing table as a quoted CSV value, with no header line; string
   * concatenation turns a null cell into "null". The name is used as given, without
   * getOutFileName.
   */
  public static void exportTableToCsv(JTableR pTable, String pFileName)
  {
      try
      {
          File csvFile = new File(outputPath + pFileName + ".csv");
          FileWriter fw = new FileWriter(csvFile);
          int rowCnt = pTable.getRowCount();
          int colCnt = pTable.getColumnCount();
          for(int ri = 0; ri < rowCnt && ! stopExport; ri++)
            {
              StringBuffer sb = new StringBuffer();
              for(int ci = 0; ci < colCnt; ci++)
               {
                sb.append("\"" + pTable.getValueAt(ri, ci) + "\"");
                if(ci != colCnt - 1)
                  sb.append(",");
                else
                  sb.append("\r\n");
               }
                fw.write(sb.toString());
            }
          fw.close();
          Runtime.getRuntime().exec("cmd.exe /C \"" +csvFile.getAbsolutePath()+ "\"");
      }catch(Exception e)
      {
         exportComplete();
         e.printStackTrace();
         ExportQlet.displayCriticalMessage(e.getMessage());
      }
      ExportQlet.exportComplete();
  }
  
  /**
   * Starts an export session: sets the output directory, clears the stop flag, shows the progress
   * bar that doubles as the stop button, and takes the file-name override and split flag from the
   * current export options. The notice counter restarts too.
   */
  public static void setOutputPath(String pPath)
  {
    outputPath = pPath;
    stopExport = false;
    Global.superParent.showProgressbar("Click to Stop Export", true);
    indicatedFileName = Global.superParent.getExportOptions().getExportFileName();                
    resetDemoMsgCount();       
    setSplitHtmlFilesFlag(Global.superParent.getExportOptions().splitHtmlFiles());
    
  }
  
  public static String getOutputPath()
  {
    return outputPath;
  }

  public static void setSplitHtmlFilesFlag(boolean pFlag)
   {
     splitHtmlFiles = pFlag;
   }

  /**
   * Centered paragraph with three blank lines above and below, a fixed prompt and an underlined
   * link in pColor to Global.pHome carrying the user key.
   */
  public static Paragraph demoText(String pText, String pAnchorText, Color pColor)
  {
  	Paragraph p = new Paragraph();
  	p.add(Chunk.NEWLINE);
  	p.add(Chunk.NEWLINE);
  	p.add(Chunk.NEWLINE);
  	p.add("Please Register...");
  	com.lowagie.text.Anchor anchor1 = new com.lowagie.text.Anchor(pAnchorText, FontFactory.getFont("Helvetica", 12, com.lowagie.text.Font.UNDERLINE, pColor));
  	anchor1.setReference(Global.pHome + "?key=" + Global.userKey);
  	p.add(anchor1);
  	p.setAlignment(Paragraph.ALIGN_CENTER);
  	p.add(Chunk.NEWLINE);
  	p.add(Chunk.NEWLINE);
  	p.add(Chunk.NEWLINE);
  	return p;

  }
  
  /**
   * One HTML paragraph holding the text followed by a link.
   */
  public static String getHtmlText(String pText, String pAnchorText, String pLink)
  {  
  	String s = "<p>" + pText + " &nbsp<a href=\"" + pLink + "\">" + pAnchorText + "</a></p><br>\n";
  	return s;

  }

  /**
   * Right-aligned, underlined blue link between two line breaks.
   */
  public static Paragraph linkText(String pText, String pLink)
   {
   	Paragraph p = new Paragraph();
   	p.add(Chunk.NEWLINE);
   	com.lowagie.text.Anchor anchor1 = new com.lowagie.text.Anchor(pText, FontFactory.getFont("Helvetica", 12, com.lowagie.text.Font.UNDERLINE, Color.BLUE));
   	anchor1.setReference(pLink);
   	p.add(anchor1);
   	p.setAlignment(Paragraph.ALIGN_RIGHT);
   	p.add(Chunk.NEWLINE);
   	return p;
   }
  public static void resetDemoMsgCount()
  {
  	demoMsgCount = 0;
  }
    
  /**
   * Only writes the message to the log; no dialog is shown.
   */
  public static void displayCriticalMessage(String pMesg)
  {    
    log.put(pMesg);
   
  }
  
  /**
   * Hides the progress bar that setOutputPath showed.
   */
  public static void exportComplete()
  {
  	Global.superParent.showProgressbar(null, false);
  }
  /**
   * The loops check the flag only between rows or components, so the current one finishes before
   * the export stops.
   */
  public static void requestStopExport()
  {
      ExportQlet.stopExport = true;
  }

  /**
   * The override replaces every default name, including the lowercased, underscored prefixes that
   * the HTML exports would build.
   */
  public static String getOutFileName(String pDefaultFileName)
  {
    if(indicatedFileName == null)
      return pDefaultFileName;
    else
      return indicatedFileName;
  }
 
 
  /* Creating an image based on current state of arbitrary component
  *  
  *  - Useful for chart export 
  */  
     public static BufferedImage createImage(JComponent component,String fileName)
       throws IOException
     {
         // A component that was never laid out has width 0; it is resized to its preferred size so
         // there is something to paint.
         Dimension d = component.getSize();
         if (d.width == 0)
         {
             d = component.getPreferredSize();
             component.setSize( d );
         }
 
         Rectangle region = new Rectangle(0, 0, d.width, d.height);
         return createImage(component, region,fileName);
     }
     
     /*
      * 	Create an image using the current state of the component
      * 	- use the provided Rectangle to define the clip area
      */
         public static BufferedImage createImageClip(JComponent component, Rectangle clipRegion, String fileName)
           throws IOException
         {
             // Paints the whole component, then crops to clipRegion. getSubimage shares pixel data
             // with the full image, so text drawn later through g2d, which paints on the full
             // image, shows in the cropped image wherever it falls inside the clip. A clip outside
             // the component's bounds makes getSubimage throw.
             boolean opaqueValue = component.isOpaque();
             // Set opaque so the background is painted rather than left black, then restored once
             // painting is done.
             component.setOpaque( true );
     
             //  Set size of component if has not been done
     
             Dimension d = component.getSize();
             if (d.width == 0)
             {
                 d = component.getPreferredSize();
                 component.setSize( d );
             }
     
             //  Create the image for the given region
     
             Rectangle region = new Rectangle(0, 0, d.width, d.height);
             BufferedImage image = new BufferedImage(region.width, region.height, BufferedImage.TYPE_INT_RGB);
     
             //  Paint the image
     
             Graphics2D g2d = image.createGraphics();
             g2d.setClip( region );
             component.paint(g2d);
     
             //  Now get the actual image based on the clip Rectangle			
     
             image = image.getSubimage(
                 (int)clipRegion.getX(), (int)clipRegion.getY(), clipRegion.width, clipRegion.height);
             
	    	// When Global.thisData.v() is 0, semi-transparent text is drawn near the centre of the
	    	// clip's size.
	    	if(Global.thisData.v() == 0)
	        {
	        	g2d.setComposite( AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
	        	g2d.setFont(new Font("Arial",Font.BOLD | Font.ITALIC, 35));
	          g2d.setColor(Color.blue);
	          g2d.drawString("Unregistered version", (int)(clipRegion.getWidth()/2.0)-40, (int)(clipRegion.getHeight()/2.0));
	       
	        } 	    
             g2d.dispose();
             component.setOpaque( opaqueValue );
     
             //  Write the image to a file
     
            writeImage(image, fileName);
            return image;
        }
        
     /*
      * 	Create an image using the current state of the component
      * 	- paint only the provided Rectangle
      */
     public static BufferedImage createImage(JComponent component, Rectangle region, String fileName)
       throws IOException
     {
         // The image has the region's width and height; the component paints from the image origin
         // with the region as its clip, and its opaque setting is restored after painting.
         boolean opaqueValue = component.isOpaque();
         component.setOpaque( true );
 
         //  Create the image for the given region
 
         BufferedImage image = new BufferedImage(region.width, region.height, BufferedImage.TYPE_INT_RGB);
 
         //  Paint the image
 
         Graphics2D g2d = image.createGraphics();
         g2d.setClip( region );
         component.paint(g2d);
         g2d.dispose();
         component.setOpaque( opaqueValue );
 
         //  Write the image to a file
 
        writeImage(image, fileName);
        return image;
    }
 
     /*
      *  Create an image of the entire area of a Component.
      *  Will include a border if the component has one.
      */
      public static BufferedImage createImage(Component component, String fileName)
           throws AWTException, IOException
      {
          // Converts the component's origin to screen coordinates and captures that part of the
          // screen, so the component must be showing and not covered by another window.
          Point p = new Point(0, 0);
          SwingUtilities.convertPointToScreen(p, component);
          Rectangle region = component.getBounds();
         region.x = p.x;
          region.y = p.y;
 
          return createImage(region,fileName);
      }
 
      /*
      *  Create an Image of the desktop
      */
      public static BufferedImage createDesktopImage(String fileName)
          throws AWTException, IOException
      {
         // The region covers the whole default screen.
         Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
         Rectangle region = new Rectangle(0, 0, d.width, d.height);
          return createImage(region,fileName);
      }
 
      /*
      *	Create an image using a portion of the current screen
      */
      public static BufferedImage createImage(Rectangle region, String fileName)
          throws AWTException, IOException
      {
         // Robot copies screen pixels; creating it throws AWTException where the platform does not
         // allow screen capture.
         BufferedImage image = new Robot().createScreenCapture(region);
         writeImage(image, fileName);
         return image;
     }
 
 /*
      *  Write the BufferedImage to the file
      *  Use the suffix of the fileName to determine image format.
      *  
      *  Typical formats jpg, png, gif
      */
      public static void writeImage(BufferedImage image, String fileName) throws IOException
      {
         // A null name writes nothing; the format is the text after the last dot, e.g. "chart.png"
         // gives png and a name without a dot gives jpg. ImageIO.write returns false without
         // writing when no writer exists for that format.
         if (fileName == null) return;
         int offset = fileName.lastIndexOf( "." );
         String type = offset == -1 ? "jpg" : fileName.substring(offset + 1);
         ImageIO.write(image, type, new File(fileName));
     }

     /**
      * Hands the PDF writer and document to the Glet, which draws itself into them.
      */
     public static void exportGlet2PDF(PdfWriter pWriter, Document pDocument, Glet pGlet, Vector paramValues)
     {
    	 pGlet.exportGlet2PDF(pWriter, pDocument, null);
     } 
}
