/*
 * Lets the user pick a TNSNAMES-style file in a dialog and turns it into a list of "host#port#sid"
 * strings, one per entry. parseTNS calls openTnsFile, which sets the shared static reader br, or
 * leaves it null when nothing is opened. It then scans the file line by line with three
 * case-insensitive patterns and closes the reader with closeTnsFile. The list returned by
 * getTnsList is one static Vector that each successful parse clears and refills, so callers
 * holding it see it change.
 */
package dbUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * Utility class to parse Oracle TNSNAMES.ORA file.
 * <p>
 *
 */

public final class TnsParser
  {

    /**
     * Each pattern takes the key, optional whitespace, '=' and everything up to the next ')'. For
     * example, "(HOST = db1)" matches "HOST = db1", which splits on '=' to " db1" and trims to
     * "db1".
     */
    private static String 				HOST_REGEX             = "HOST[\\s]*=[^\\)]*";
    private static String 				PORT_REGEX             = "PORT[\\s]*=[^\\)]*";
    /**
     * SID and SERVICE_NAME both count as the identifier; whichever the scan meets first for the
     * current entry is used.
     */
    private static String 				SID_REGEX              = "(SID[\\s]*=[^\\)]*)|(SERVICE_NAME[\\s]*=[^\\)]*)";

    private static Pattern				hostPattern;
    private static Pattern				portPattern;
    private static Pattern				sidPattern;

    private static Matcher 				hostMatcher;
    private static Matcher 				portMatcher;
    private static Matcher 				sidMatcher;

    private static BufferedReader			br;
    private static JFileChooser 		fileChooser;

    private static boolean 				found;
    /**
     * Created on first use by getTnsList and shared across all parses.
     */
    private static Vector 				tnsList;
    public static int 					version = 7;

    /**
     * br is left null when the dialog is cancelled or the selected file cannot be found.
     */
    public static void openTnsFile(JFrame parent)
	  { br = null;
	    try
            { if (fileChooser == null) fileChooser = new JFileChooser();
              fileChooser.setFileSelectionMode (JFileChooser.FILES_ONLY);

              // display dialog box
              int returnVal = fileChooser.showOpenDialog(parent);

              // Returning here leaves br null, which parseTNS treats as "keep the current list".
              if (returnVal == JFileChooser.CANCEL_OPTION || returnVal ==  JFileChooser.ERROR_OPTION) return;

              File pFile = fileChooser.getSelectedFile();
              br = new BufferedReader( new FileReader(pFile));
            }
          catch (FileNotFoundException fnfe)
            { System.out.println("Cannot locate input file! " + fnfe.getMessage());
            }
	  }

    /**
     * br must be non-null here; parseTNS only calls this after its null check has passed.
     */
    public static void closeTnsFile()
	  { try
            { br.close();
            }
          catch (IOException ioe){}
	  }

    public static Vector getTnsList()
     { if (tnsList == null) tnsList = new Vector();
       return tnsList;
     }

    public static Vector parseTNS(JFrame parent)
      { String lineInput    = "";
        String[] tokens;
        String url              = "";
        String port = "", sid = "";
        boolean hostFound =false;
        boolean portFound = false;
        boolean sidFound  = false;

		    openTnsFile(parent);

		    // br is null when no file was opened; the current list is then returned untouched.
		    if (br == null) return getTnsList();
		    // Makes sure the list exists before it is cleared, since tnsList may still be null on
		    // the first parse.
		    getTnsList();
		    tnsList.removeAllElements();

		    hostPattern = Pattern.compile(HOST_REGEX, Pattern.CASE_INSENSITIVE);

		    portPattern = Pattern.compile(PORT_REGEX, Pattern.CASE_INSENSITIVE);

		    sidPattern = Pattern.compile(SID_REGEX, Pattern.CASE_INSENSITIVE);

		    try
		      { while (true)
		          { // an entry is complete once host, port and SID/service name are found: host#port#sid
		            // This check sits before readLine so that an entry completed on the file's
		            // last line is still stored on the next pass, before the null line ends the
		            // loop.
		            if (hostFound && portFound && sidFound)
		            	{
		            	  url += "#" + port + "#" + sid;
		            	  log.put("TNSPARSER: " + url);

		            	  tnsList.add(url);
		            	  hostFound =false;
			              portFound = false;
			              sidFound  = false;
		            	}

		            lineInput = br.readLine();

		            if (lineInput == null) break;

		            // Only lines whose first character is '#' are skipped as comments.
		            if (lineInput.startsWith("#")) continue;

		            // One line is tested for all three keys, so "(HOST=a)(PORT=1521)(SID=x)" fills
		            // the whole entry at once.
		            if (!hostFound)
		              { hostMatcher = hostPattern.matcher(lineInput);
		                if (hostMatcher.find())
		                    { tokens = hostMatcher.group().split("=", -1);
		                      // A host value starts a new url; port and SID are added when the
		                      // entry is stored. tokens[1] is the text after the first '=', empty
		                      // when the value is on the next line.
		                      url = tokens[1].trim();
		                      hostFound = true;
		                    }
		              }

		              if (!portFound)
		                { portMatcher = portPattern.matcher(lineInput);

		                  if (portMatcher.find())
		                    { tokens = portMatcher.group().split("=", -1);
		                      port = tokens[1].trim();
		                      portFound = true;
		                    }
		                }

		              if (!sidFound)
		                { sidMatcher = sidPattern.matcher(lineInput);

		                  if (sidMatcher.find())
		                    { tokens = sidMatcher.group().split("=", -1);
		                      sid = tokens[1].trim();
		                      sidFound = true;
		                    }
		                }
		          }

		      }
		    catch (IOException ioe){}
			  catch (StringIndexOutOfBoundsException sioe) {sioe.printStackTrace();}

		    closeTnsFile();

		    return getTnsList();
      }
  }
