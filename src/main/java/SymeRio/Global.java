/*
 * Holds application-wide static state for the dashboard tool and offers static helpers that act on
 * the main frame's current portlet and Plet lists. This state includes the editor dialogs,
 * platform properties, the persisted InfoData record, query parameter lists and cached cell
 * renderers. Startup goes through getSystemProperties, which reads platform properties, loads or
 * creates the InfoData file through getThisData, picks the dashboard ID prefix and may show the
 * trial reminder. Most later helpers dereference superParent and the editor fields, so those must
 * be set first. Query text is handled in three paths: getParamList for a query's own parameters,
 * processGlobalParam for G_PARAM references to Plets, and processDrill for drill-down rewriting of
 * a target portlet's SQL. Connection lists are saved and loaded as one encrypted serialized
 * Vector.
 */
package SymeRio;

import dbUtil.DateRenderer;
import dbUtil.MultiLineRenderer;
import dbUtil.NumberRenderer;
import dbUtil.TextParser;
import dbUtil.dbInstance;
import dbUtil.log;

import java.awt.AWTException;
import java.awt.Font;
import java.awt.Robot;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * Every member is static; callers use the class directly and share one copy of each field across
 * the whole application.
 */
public class Global
{
    public static MainFrame 		    superParent;
    public static QletDialog 		    qletEditor;
    public static ColumnPropertyEditor	cpEditor;
    public static DrillColumnMapping	drillEditor;
    public static ParameterEditor 	    paramEditor;
    public static PletDialog            pletEditor;
    public static GletDialog            gletEditor;

    public static Vector 	paramList;
    /**
     * Replaced by getParamList on each new SQL text; when that SQL has no parameters it becomes
     * the same object as noValueList.
     */
    public static Vector    paramValueList  = new Vector();
    /**
     * Filled once with the single entry "No Parameters" and reused by every parameterless query
     * after that.
     */
    public static Vector    noValueList     = new Vector();
    /**
     * Last SQL text parsed by getParamList; the initial value only has to differ from real SQL so
     * that the first call parses.
     */
    public static String 	oldSql 		    = "DUMMY";
    public static DashboardDialog 	    dashboardEditor;
    public static String	fileSeparator;
    public static String	classPath;
    public static String 	javaClassVersion;
    public static String	javaHome;
    public static String	lineSeparator;
    public static String	osArch;
    public static String	osName;
    public static String	osVersion;
    public static String	pathSeparator;
    public static String	userDir;
    public static String	userHome;
    public static String	userName;
    public static String    userKey;
    public static JFileChooser fileChooser;
	public static int  version		        = 6;
    public static char major		      	= 'C';
    public static char minor		      	= 'D';
    public static String release            = "0.0";

    public static int 		register_constant = 2;
    public static RegisterDialog 	    rd;
    public static int 		defaultRowHeight = 18;

    /**
     * Prefix for generated dashboard IDs; getSystemProperties replaces it with one of two values
     * chosen from thisData.m().
     */
    public static String    dbIDPrefix      = "XX";
    public static InfoData  thisData;

    public static String pBuyUrl            = "http://www.vendor.example/pricing";
    public static String pHelpUrl           = "http://www.vendor.example/dashboard-tutorial.php";
    public static String pHome              = "http://www.vendor.example";
    public static String pFeedback 	        = "http://www.vendor.example/feedback";
    public static String pUpdates 		    = "http://www.vendor.example/dashboard/dashboard-updates";
    public static String pAskQuestion 		= "http://dashboard.vendor.example/?new=1";
    public static MainFrame_AboutBoxPanel1 aboutDialog;


    public static String trialMsg           = "****Not all rows are exported**** Registered version exports all rows. Please upgrade or Register to support the development costs.";
    public static int    trialLimit         = 15;
    public static int    maxObjectDemoLimit = 20;

    public static boolean viewMode                  = false;
    public static Robot   robot;
    public static boolean upgradeNeeded;
    public static boolean upgradeCancelled;
    public static LicenseDisplay licenseDialog;
    public static boolean licenseAccepted           = true;
    public static int internalFrameHeight            = 20;
    public static int stage;
    public static JLabel viewModeMessage    = new JLabel("<html>You are about to switch into <b>VIEW ONLY MODE</b> of Operation. <br> Do you want to save all the open Dashboards in their current State</html>");
    public static JLabel registerMessage    = new JLabel("<html>You have exceeded the evaluation period.<br> <b>Please support the product development</b> by Registering the full version.<br><br> Click <b><font color=green>'Yes'</font></b> for Purchase and Registration Now \n and <b><font color=red>'No'</font></b> for registering later</html>");
    public static JLabel demoMessage        = new JLabel("<html>Since you are new, Do you want to launch a <b>Demo Dashboard?</b> <br> <br> You can always run the demo dashboard at any time by going to the menu <b>Run -> Open Sample Dashboard</b></html>");



    /**
     * Cache of renderers keyed only by the format string; getNumberRenderer and getDateRenderer
     * both read and fill this one map.
     */
    public static Hashtable formatMap   = new Hashtable();
    public static MultiLineRenderer headerRenderer = new MultiLineRenderer();
    public static Hashtable cArgMap            = new Hashtable();

    public static boolean stopAutoRefresh      = true;
    /**
     * While true, setQletFocus returns at once and does not raise or select any frame.
     */
    public static boolean autoRefreshStarted   = false;
    public static int refreshRate              = 300;

    public static String loginName             = "none";
    public static boolean resizeMode           = false;

    public static Qlet2GletDialog qlet2chartEditor       = new Qlet2GletDialog();
    /**
     * Built once at class initialisation, so a later change to maxObjectDemoLimit does not change
     * this text.
     */
    public static String maxObjectLimitMessage = "In the evaluation mode, you are allowed a maximum of " + maxObjectDemoLimit + " objects (including dashboards, Qlets, Parameters and Graphs).\n To remove this restriction Please register this product at http://www.vendor.example";

	/**
	 * Startup sequence: each property defaults to "/" when unset, the user name is reduced to
	 * letters before it is used in the data file path, then InfoData is loaded, the ID prefix is
	 * chosen, and the trial reminder may be shown.
	 */
	public static void getSystemProperties()
	{
		fileSeparator       = System.getProperty("file.separator", "/");
		classPath           = System.getProperty("java.class.path", "/");
		javaClassVersion    = System.getProperty("java.class.version", "/");
		javaHome            = System.getProperty("java.home", "/");
		lineSeparator       = System.getProperty("line.separator", "/");
		osArch              = System.getProperty("os.arch", "/");
		osName              = System.getProperty("os.name", "/");
		osVersion           = System.getProperty("os.version", "/");
		pathSeparator       = System.getProperty("path.separator", "/");
		userDir             = System.getProperty("user.dir", "/");
		userHome            = System.getProperty("user.home", "/");
		// The cleaned name is part of the InfoData file name, so it must be set before getThisData
		// runs below.
		userName 	        = getCleanUserName(System.getProperty("user.name","nononouser"));

		log.put("global : fileseperator" + fileSeparator);
		log.put("global : classpath" + classPath);
		log.put("global : " + javaClassVersion);
		log.put("global : javahome" + javaHome);
		log.put("global : linesepertr" + lineSeparator);
		log.put("global : osarch" + osArch);
		log.put("global : os" + osName);
		log.put("global : v" + osVersion);
		log.put("global : path-sepetr" + pathSeparator);
		log.put("global : userDir " + userDir);
		log.put("global : userHome" + userHome.replaceAll("\\\\","/"));
		log.put("global : name" + userName);
		log.put("global : ext directory : " + System.getProperty("java.ext.dirs"));
		log.put("global : java.library.path" + System.getProperty("java.library.path"));
		log.put("global : proxyhost " + System.getProperty("proxyHost"));
		log.put("global : proxyhost " + System.getProperty("proxyPort"));


		//allocate this data;
		getThisData();

            // Reads thisData, so it depends on getThisData having filled it; "SUPER" selects one
            // prefix, any other value the other.
            if(thisData.m().equals("SUPER"))
            {
                dbIDPrefix = "XY";
            }
            else
            {
                dbIDPrefix = "UU";
            }
        TextParser.setDiffChar();

        // If the constructor throws AWTException the exception is ignored and robot keeps its
        // previous value, null on first run.
        try
        {
            robot = new Robot();
        }
        catch (AWTException ae){}

        showTrialReminder();
	}


    public static void setMessageFont()
    {
        viewModeMessage.setFont(new Font("Arial", Font.PLAIN, 12));
    }

    /**
     * Keeps only ASCII letters and digits and turns each digit into a letter, so the result
     * contains letters only. Example: "j.doe_42" drops '.' and '_', then '4' becomes 'e' and '2'
     * becomes 'c', giving "jdoeec". An input with none of these characters gives an empty string;
     * pUser must not be null.
     */
    public static String getCleanUserName(String pUser)
    {
        String reg = "[.,;{}|?/_=+~`!@#$%^&*()\\s]";
        char[] cArray = pUser.toCharArray();
        StringBuffer cleanUser = new StringBuffer();
        int ascii = 0;


        for(int i = 0; i < cArray.length; i++)
        {
            ascii =  cArray[i];

            if( (ascii >= 48 && ascii <= 57) || // 0-9
                (ascii >= 65 && ascii <= 90) || //A-Z
                (ascii >= 97 && ascii <= 122))//a-z
            {
                    if(ascii >= 48 && ascii <= 57) //if 0-9
                    {
                        // Shifts '0' (48) to 'a' (97) through '9' (57) to 'j' (106).
                        ascii = 97 + ascii - 48;  //make it a to j
                    }
                cleanUser.append((char)ascii);
            }
        }
        return cleanUser.toString();

    }


	/**
	 * Serializes the current thisData over the file named by getThisDataFile. Failures are printed
	 * and not passed on, so callers cannot tell whether the write happened.
	 */
	public static void writeThisData()
	{

		try
		{


			// Get a file to write to.
			// Requires a FileOutputStream.
			FileOutputStream f_out = new FileOutputStream(getThisDataFile());

			// Wrap the FileOutputStream with
			// an ObjectOutputStream.
			ObjectOutputStream obj_out = new ObjectOutputStream(f_out);

			// Write object out to disk
			obj_out.writeObject( thisData );

            obj_out.close();
            f_out.close();


		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}



	/**
	 * Builds the data file path as userHome + fileSeparator + userName + "icdata", adding "_view"
	 * when the system property "mode" is present with any value. Example: userHome "/home/x",
	 * separator "/", userName "jdoe" gives "/home/x/jdoeicdata". It depends on getSystemProperties
	 * having set those fields.
	 */
	public static String getThisDataFile()
	{
        // This local shadows the static viewMode field and only tests whether the property exists,
        // not its value.
        String viewMode = System.getProperty("mode");

        if(viewMode == null)
        {
            log.put(userHome + fileSeparator + userName + "icdata");
            return  userHome + fileSeparator + userName + "icdata";
        }
        else
        {
            log.put(userHome + fileSeparator + userName + "icdata_view");
            return  userHome + fileSeparator + userName + "icdata_view";
        }
	}

	/**
	 * Starts a fresh record for the current user with one use counted and writes it at once, so
	 * the file exists from the first run on.
	 */
	public static void getNewThisData()
	{
		thisData = new InfoData();
		thisData.setUser(userName);
        thisData.incrementUseCount();
		writeThisData();
	}


	/**
	 * Loads InfoData from its file when the file exists and increments its use count; otherwise a
	 * new record is created. A FileNotFoundException also leads to a new record. Other I/O or
	 * class errors are printed, and thisData keeps its previous value.
	 */
	public static void getThisData()			// get the object InfoData
	{
		try
		{

			File x = new File(getThisDataFile());


			if(x.exists())
			{
				FileInputStream fin = new FileInputStream(x);
				ObjectInputStream ois = new ObjectInputStream(fin);
				thisData = (InfoData) ois.readObject();

				ois.close();
				fin.close();
                // The counter is raised in memory here, and writeThisData below stores it, so each
                // successful load counts one use.
                thisData.incrementUseCount();
			    thisData.checkRegKey("0000-0000-000m-mm00-000-000");
				thisData.checkVersion();

                log.put("g: version valid" + thisData.v());
				log.put("g: lt > a-" + thisData.geta() + " b-" + thisData.getb() + "c-" + thisData.getc() + "d-" + thisData.getd() + "e-" + thisData.gete());
                log.put("No of use# " + thisData.getUseCount());
			}
			else
			{
			getNewThisData();
			}
		    if(thisData.getAgreed() == 9)
		    {
                licenseAccepted = true;
		    }
		    else
            {
                licenseAccepted = true;
                thisData.setAgreed(9);
            }
            // Runs on every load, so the incremented use count and the agreed flag of 9 reach
            // disk.
            writeThisData();

		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
			getNewThisData();

		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

		catch(ClassNotFoundException e)
		{
			e.printStackTrace();
		}


	}

	/**
	 * Sets logging from the flag and then switches into view mode. Like setViewMode, this needs
	 * superParent and all editor fields to be set.
	 */
	public static void serverViewMode(boolean pSetDebugFlag)
	{
		//set the logger status
		log.setLogStatus(pSetDebugFlag);
		log.put("global: setting view mode");

		setViewMode(true);
		superParent.removeViewOption(true);

	}

	/**
	 * Forces view mode when thisData.m() is "VIEW_FULL" or "BASIC". It passes false to
	 * removeRegisterButton when v() is 0 and true otherwise.
	 */
	public static void checkLType()
	{
			if(thisData.m().equals("VIEW_FULL") || thisData.m().equals("BASIC"))
			{
				setViewMode(true);
			    superParent.removeViewOption(true);
			}



        if(thisData.v() == 0)
		{
			superParent.removeRegisterButton(false);
		}
		else
		{
			superParent.removeRegisterButton(true);
		}

	}


	public static void setSuperParent(MainFrame pFrame)
	{
		superParent = pFrame;
	}
	public static MainFrame getSuperParent()
	{
		return superParent;
	}

	public static void setDrillEditor(DrillColumnMapping pEditor)
	{
		drillEditor = pEditor;
	}

	public static DrillColumnMapping getDrillEditor()
	{
		return drillEditor;
	}


	public static void setParameterEditor(ParameterEditor pEditor)
	{
		paramEditor = pEditor;
	}

	public static ParameterEditor getParameterEditor()
	{
		return paramEditor;
	}

	/**
	 * Gives a dashboard a real ID while it still has the placeholder "XXDBNAME". The ID is
	 * dbIDPrefix plus the upper-cased name with spaces turned into underscores: prefix "UU" and
	 * name "Sales report" give "UUSALES_REPORT". It then copies the dashboard's title and
	 * background colour to the tab and desktop.
	 */
	public static void setTabPaneSettings(int tabIndex, Qlet qletData)
	{


		if( ((String)qletData.getPropertyValue("dbID")).equals("XXDBNAME"))
        {
            log.put("setting the dashboard ID");
		    qletData.setPropertyValue("dbID", dbIDPrefix + qletData.getQletName().toUpperCase().replaceAll(" ", "_"));
        }

		getSuperParent().getTabbedPane().setTitleAt(tabIndex, qletData.toString());
		getSuperParent().getParentDesktop().setTabTitle(qletData.toString());
		getSuperParent().getParentDesktop().setBackground(qletData.getdbBackgroundColor());

	}


	public static void setQletEditor(QletDialog pEditor)
	{
		qletEditor = pEditor;
	}

	public static QletDialog getQletEditor()
	{
		return qletEditor;
	}

	/**
	 * Delegates to the main frame, so superParent must already be set.
	 */
	public static Vector getCurrentQletList()
	{
		if(superParent == null)
		{
			log.put("Parent variable is null");
		}

		return superParent.getCurrentQletList();
	}

	/**
	 * Copies selected dashboard properties onto every Qlet in the current list. A property index
	 * is used only when its QletSettings.dpCheckbox entry reads "true" and its dpDisplay entry is
	 * "EDIT"; qpNames at that index gives the property name. The three lists are read by the same
	 * index, so dpDisplay and qpNames need at least as many entries as dpCheckbox. The loop starts
	 * at index 1, so the entry at index 0 is never applied. Glets enter the loop but receive
	 * nothing, and other entry types are skipped.
	 */
	public static void applyDashboardSettings(Qlet dbData)
	{
		//get the current position of the list
		Vector qList = null;
		try
		{
            qList = superParent.getCurrentQletList();

			if(qList == null)
			{
				return ;
			}
		}
		catch(ClassCastException e)
		{
            e.printStackTrace();
			return;
		}


		Qlet qi = null;
        boolean qletModified = false;
        String dName    	 = "";
        Object dValue   	 = null;
        Object oi            = null;


		for(int j=0; j< qList.size(); j++)
		{

            oi = qList.get(j);
            // Reset on each pass so that a Glet does not reuse the Qlet from the previous entry.
            qi = null;      // a Glet has no settings of its own

            if(oi instanceof Qlet)
            {
                qi = (Qlet)oi;
            }
            else if( !(oi instanceof Glet))
            {
                continue;
            }

            // apply the dashboard settings to each Qlet in the list
            for(int i = 1; i < QletSettings.dpCheckbox.size(); i++)
            {
                if(QletSettings.dpCheckbox.get(i).toString().equals("true"))
                {
                    if( ((String)QletSettings.dpDisplay.get(i)).equals("EDIT"))
                    {
                        if(!qletModified)
                            qletModified = true;

                        dName       = (String)QletSettings.qpNames.get(i);
                        dValue      = dbData.getPropertyValue(dName);

                        // A property the dashboard does not hold comes back null and leaves the
                        // Qlet's own value as it is.
                        if( (dValue != null) && (dName != null) && (qi != null))
                            qi.setPropertyValue(dName, dValue);       // update the qlet with the new settings

                    }
                }

            }

            // Runs for every Qlet even when no property was copied, pushing its settings down to
            // its columns.
            if(qi != null)
                qi.applyQlet2AllColumnsSettings();
            //inherent the settings to the qlets

		}

	}

    /**
     * Linear search returning the first Plet whose ID equals pId, or null when none matches; every
     * list entry is cast to Plet.
     */
    public static Plet getPletObject(String pId)
    {
        Vector pList = superParent.getCurrentPletList();
        if(pList == null)
        {
            log.put("Global plet list is still null");
        }

        for(int i = 0; i < pList.size(); i++)
        {
             if( (((Plet)pList.get(i)).getPletID()).equals(pId))
             {
                 return  (Plet)pList.get(i);
             }
        }
        return null;
    }

    /**
     * Skips entries that are not Qlets and returns the first Qlet with a matching ID, or null.
     */
    public static Qlet getQletObject(String pId)
    {
		Vector qList = getCurrentQletList();
		for(int i = 0; i < qList.size(); i++)
		{
            //getting qlet objects
            Object qi = qList.get(i);

            if(qi instanceof Qlet)
            {
                if( ((Qlet)qList.get(i)).getQletID().equals(pId) )
                {
                    return  (Qlet)qList.get(i);
                }
            }
		}
		return null;
    }

    /**
     * Returns null for a null ID. Every entry is cast to PortletInterface, so all entries in the
     * current list must implement it.
     */
    public static PortletInterface getPortletObject(String pId)
    {
        if(pId == null)
        {
            return null;
        }

		Vector qList = getCurrentQletList();
		for(int i = 0; i < qList.size(); i++)
		{
            //getting qlet objects
            if( ((PortletInterface)qList.get(i)).getPortletID().equals(pId) )
            {
                return  (PortletInterface)qList.get(i);
            }
		}
		return null;

    }

	/**
	 * Pairs the i-th parameter name with the i-th value. The name is the text before the first '='
	 * with colons removed: ":region=EU" with value "US" gives "region=US, ". The trailing ", " is
	 * kept, and paramValueList needs at least as many entries as paramList.
	 */
	public static String getParameterStr(Vector paramList, Vector paramValueList)
	{
		// String returned is of the format --> param1=value, param2=value2,...
		String parameterStr ="";
		String tempParam ="";


    	for(int i = 0; i < paramList.size(); i++)
        {
			tempParam = (String)paramList.get(i);
			String[] paramPair = tempParam.split("=", 2);
			parameterStr += paramPair[0].replaceAll(":","") + "=" + paramValueList.get(i) + ", ";
		}
		return parameterStr;
    }

    /**
     * Drill-down: finds the target portlet and extracts the parameters from its base query. It
     * stores a readable parameter summary and runs the query with pParamValues substituted as its
     * alternate query, then labels, refreshes and focuses the portlet. When the query has no
     * parameters the query is left unchanged, but the portlet is still refreshed.
     */
    public static void processDrill(String pQletID, Vector pParamValues, String drillInfo)
    {
        // fetch the Qlet
        PortletInterface drillQlet = getPortletObject(pQletID);

        Vector pList = TextParser.getSqlMatchList( drillQlet.getQueryStr() );

        if(pList != null)
        {
        	drillQlet.setMoreDetails(getParameterStr(pList, pParamValues));
        	String modifiedSql = TextParser.getSqlMatchReplace(drillQlet.getQueryStr(), pParamValues);
			log.put("Global : processDrill : modified sql -> " + modifiedSql);

			drillQlet.setAlternateQuery(modifiedSql);

        }


        drillQlet.setRuntimeDisplay("( " + drillInfo + " )");
        drillQlet.refreshPortlet(true);
        setQletFocus(drillQlet);

    }

    /**
     * Same rewriting as processDrill, but afterwards the target frame is placed directly below the
     * parent portlet's frame. It is de-iconified and shown but not passed to setQletFocus, so it
     * is not selected.
     */
    public static void chartProcessDrill(String pQletID, Vector pParamValues, String drillInfo, PortletInterface parentPortlet)
    {
        // fetch the Qlet
        PortletInterface drillQlet = getPortletObject(pQletID);

        Vector pList = TextParser.getSqlMatchList( drillQlet.getQueryStr() );

        if(pList != null)
        {
            drillQlet.setMoreDetails(getParameterStr(pList, pParamValues));
            String modifiedSql = TextParser.getSqlMatchReplace(drillQlet.getQueryStr(), pParamValues);
            log.put("Global : processDrill : modified sql -> " + modifiedSql);

            drillQlet.setAlternateQuery(modifiedSql);

        }


        drillQlet.setRuntimeDisplay("( " + drillInfo + " )");
        drillQlet.refreshPortlet(true);


       //get the current Position of the parent frame

        int newX = parentPortlet.getDisplayFrame().getX();
        // Example: a parent frame at (10, 40) that is 200 high puts the drill frame at (10, 240).
        int newY = parentPortlet.getDisplayFrame().getY() + parentPortlet.getDisplayFrame().getHeight() ;


        drillQlet.getDisplayFrame().setLocation(newX, newY);

        try
        {
            drillQlet.getDisplayFrame().setIcon(false);

            if( drillQlet.getDisplayFrame().isVisible() == false  )
            {
                drillQlet.getDisplayFrame().setVisible(true);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }


	/**
	 * De-iconifies, shows and selects the portlet's frame. If setIcon or setSelected is vetoed,
	 * the rest of the steps are skipped and only a log line is written.
	 */
	public static void setQletFocus(PortletInterface pQi)
	{
		//set focus only if autorefresh not played
		if(autoRefreshStarted)
        {
            return;
        }

		try
		{
			pQi.getDisplayFrame().setIcon(false);

            if( pQi.getDisplayFrame().isVisible() == false )
            {
                pQi.getDisplayFrame().setVisible(true);
            }
			pQi.getDisplayFrame().setSelected(true);
		}
		catch(PropertyVetoException e)
		{
			log.put("Global: error in maximizing the frame");
		}
	}

	/**
	 * Hides every portlet frame rather than iconifying it. An exception stops the loop where it
	 * occurs, leaving later frames visible, and is only logged.
	 */
	public static void mimimizeAllPortlets()
	{
        try
        {
            Vector qList = superParent.getCurrentQletList();

            for(int i = 0; i < qList.size(); i++)
            {
                //getting qlet objects
                PortletInterface pi = (PortletInterface)qList.get(i);
                pi.getDisplayFrame().setVisible(false);
            }

        }
        catch(Exception e)
        {
            log.put("error at.....Global: minimize all portlets");
        }

	}




	/**
	 * Parses the SQL only when its text differs from the last call; otherwise the cached paramList
	 * is returned unchanged. With no parameters, both paramList and paramValueList become
	 * noValueList, one shared list holding "No Parameters". Otherwise a new value list is built,
	 * and seperateParamList rewrites the names in paramList in place.
	 */
	public static Vector getParamList(String pSql)
	{
		//The paramlist is updated only when if the sql is if and only if the sql changes

		if(oldSql.equals(pSql))
		{
			log.put("Global: parameter list not changed");
			return paramList;
		}
		else
		{
            oldSql = (String)ObjectClone.copy(pSql);
		}

		//generate the paramlist from sql
		paramList 	= TextParser.getSqlMatchList(pSql);
		if(paramList == null)
		{
			log.put("G: no parameters");

			if (noValueList.size() == 0)
				noValueList.add("No Parameters");


			paramList      = noValueList;
			paramValueList = paramList;
			return paramList ;
		}
		else
		{
			paramValueList  = new Vector();
			seperateParamList(paramList, paramValueList);
			return paramList;
		}
	}


	/**
	 * Splits each raw parameter match into a name and a default value. The text is split on the
	 * first comma, or on the first '=' when there is no comma. If the matched text is "region, EU"
	 * or "region=EU", the name becomes "region" and the value "EU"; a bare "region" gets "%" as
	 * its value. Names replace the entries of pList, and values are appended to pValueList, so
	 * pValueList must start empty to keep indexes aligned.
	 */
	public static void seperateParamList(Vector pList, Vector pValueList )
	{

    	for(int i = 0; i < pList.size(); i++)
        {

		  String tempParam 	= TextParser.getMatch(TextParser.paramPattern, (String)pList.get(i));
		  String[] paramPair	= tempParam.split(",", 2);

		  if( paramPair.length < 2 )
		  {
			  paramPair		= tempParam.split("=", 2);
		  }

			pList.set(i, paramPair[0].trim());

			if(paramPair.length == 2)
				pValueList.add( paramPair[1].trim());
			else
				pValueList.add( "%" );

		}
	}


	public static Vector getParamValueList()
	{
		return paramValueList;
	}


	/**
	 * Stores the flag and pushes it to the qlet, dashboard and plet editors and to the main frame;
	 * all four must be non-null.
	 */
	public static void setViewMode(boolean flag)
	{
		viewMode = flag;
		log.put("Global: setting view mode >" + viewMode);
		qletEditor.setViewMode(flag);
		dashboardEditor.setViewMode(flag);
        pletEditor.setViewMode(flag);
		superParent.setViewMode(flag);
		Vector qList = superParent.getCurrentQletList();

		if(qList == null)
		{
		   return;
		}
	}

	/**
	 * Opens the buy page through the Windows rundll32 URL handler, with days left and use count
	 * appended. Example: 12 days and 3 uses add "-glsu=-d~12-u~3". If the command cannot be run, a
	 * dialog shows the same address instead.
	 */
	public static void launchStoreURL( )
	{
        String pURLPath = Global.pBuyUrl;

        try
        {
                Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + pURLPath + "-glsu=" + "-d~" + Global.thisData.getDaysLeft() + "-u~" + Global.thisData.getUseCount());
        }
        catch (IOException e1)
        {
            e1.printStackTrace();

		    JOptionPane.showMessageDialog(superParent, "To purchase a License Please visit the Online Store at " + pURLPath + "-glsue=" + "-d~" + Global.thisData.getDaysLeft() + "-u~" + Global.thisData.getUseCount(), "Purchase Information", JOptionPane.INFORMATION_MESSAGE );
        }
	}

	/**
	 * Opens any URL through the same Windows rundll32 handler; on IOException it shows an error
	 * dialog naming the URL.
	 */
	public static void launchURL(String pURL)
	{
        try
        {
                Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + pURL );

        }
        catch (IOException e1)
        {
            e1.printStackTrace();
		    JOptionPane.showMessageDialog(superParent, "Error Launching :- " + pURL, "Launching URL", JOptionPane.ERROR_MESSAGE );
        }
	}

	/**
	 * Shown only while v() is 0. x is the day count between the expiry date and today. A value
	 * from 1 to 24 asks whether to register; "Yes" opens the store and returns, and "No" falls
	 * through without further action. A negative x shows the expiry dialog, opens the store
	 * whatever the answer and disables the main frame. At 0 or 25 and above nothing is shown.
	 */
	public static void showTrialReminder()
	{
		//This function displays the trial left days

		if(thisData.v() != 0)
		{
			return;
		}

		// Example: an expiry date 10 days away gives x = 10, so the user sees "You have 10 days
		// left" and, on "Yes", the store opens with "-trialValid=-d~10-u~" and the use count.
		int x = TextParser.getDaysBetween(thisData.getExpiryDate(), TextParser.getAddedDate(0));
		int userValue = 0;


		if( (x > 0) && (x < 25) )
		{
            //show warning messages
			userValue = JOptionPane.showConfirmDialog(superParent, "You have " + x + " days left for evaluation.\n Do you want to register the product now? \n Click 'Yes' for registration and 'No' for registering later", "UnRegistered: Evaluation Mode", JOptionPane.YES_NO_OPTION);

			if(userValue == JOptionPane.YES_OPTION)
			{

				        try
						{
								Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + pBuyUrl + "-trialValid=" + "-d~" + x + "-u~" + Global.thisData.getUseCount() );
						}
						catch (IOException e1)
						{
							e1.printStackTrace();
						    JOptionPane.showMessageDialog(superParent, "To purchase a License Please visit the Online Store at " + pBuyUrl + "-trialValider=" + "-d~" + x + "-u~" + Global.thisData.getUseCount(), "Purchase Information", JOptionPane.INFORMATION_MESSAGE );
						}

				return;
			}

		}


		if(x < 0)
		{
			//show warning message
			userValue = JOptionPane.showConfirmDialog(superParent, registerMessage, "UnRegistered: Evaluation Expired" , JOptionPane.YES_NO_OPTION);

			try
			{
					Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + pBuyUrl + "-trialEx=" + "-d~" + x + "-u~" + Global.thisData.getUseCount());
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			    JOptionPane.showMessageDialog(superParent, "To purchase a License Please visit the Online Store at " + pBuyUrl +"-trialExer=" + "-d~" + x + "-u~" + Global.thisData.getUseCount(), "Purchase Information", JOptionPane.INFORMATION_MESSAGE );
			}

			superParent.disableEverything();
		}


	}

	/**
	 * Closes every connection first and then writes the whole list as one encrypted serialized
	 * object, overwriting pFile. Every entry must be a dbInstance. The key string must match the
	 * one in readAllConnections for the file to be read back. Errors are printed, not passed on.
	 */
	public static void closeAllConnections(Vector pList, String pFile)
	{
		log.put("driver: list size " + pList.size());
		for(int i=0; i < pList.size(); i++)
        {
            dbInstance di = (dbInstance)pList.get(i);
            di.closeConnection();
        }

		FileOutputStream f_out = null;
		try
		{
			DesEncrypter encrypter = new DesEncrypter("CHANGE_ME_KEY");

			f_out 		= new FileOutputStream(pFile);
			ObjectOutputStream obj_out 	= new ObjectOutputStream(f_out);
			obj_out.writeObject(encrypter.ObjectEncrypt(pList));

	        obj_out.close();
	        f_out.close();
	        encrypter = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try { if(f_out != null) f_out.close(); } catch(IOException ce) { ce.printStackTrace(); }
		}
    }

    /**
     * Reverses closeAllConnections: it reads one object, decrypts it with the same key string and
     * casts it to a Vector. Any failure, including a missing file, is printed and gives null.
     */
    public static Vector readAllConnections( String pFile)
    {
    	log.put("driver reading from " + pFile);
		FileInputStream fin = null;
		try
		{
			DesEncrypter encrypter = new DesEncrypter("CHANGE_ME_KEY");
			fin 		= new FileInputStream(pFile);
			ObjectInputStream ois 		= new ObjectInputStream(fin);
			Vector pList	   	 		= (Vector) encrypter.ObjectDecrypt(ois.readObject());

        	ois.close();
        	fin.close();
       		encrypter=null;
			return pList;

		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			try { if(fin != null) fin.close(); } catch(IOException ce) { ce.printStackTrace(); }
		}
    }

	/**
	 * Returns null for null input. It first replaces SYS_PROP_ICLOGIN with the iclogin system
	 * property, or "NULL" when that is unset. Each G_PARAM<id:column> token is then replaced by
	 * the value of the Plet with that ID. A NullPointerException for one token, for example an
	 * unknown Plet ID, leaves that token in the text and moves on to the next. stg only marks
	 * progress for the outer error log.
	 */
	public static String processGlobalParam(String pStr)
	{
        int stg = 0;

        if(pStr == null)
        {
            return pStr;
        }

        pStr = pStr.replaceAll("SYS_PROP_ICLOGIN", TextParser.strNull( System.getProperty("iclogin"), "NULL") );

        try
        {
            Vector v = TextParser.getSqlGlobalMatchList(pStr);

            String gp = null;
            String[] gpPair = null;
            String pValue = null;

            if(v != null)
            {
                for(int i = 0 ; i < v.size(); i++ )
                {
                    gp = v.get(i).toString();
                    // Example: "G_PARAM<P1:ID1>" splits on the first ':' into "G_PARAM<P1" and
                    // "ID1>", which are trimmed below to "P1" and "ID1".
                    gpPair = gp.split(":",2);

                    gpPair[0] = gpPair[0].replaceAll("G_PARAM<", "");
                    gpPair[1] = gpPair[1].replaceAll(">", "");

                    Plet refPlet = getPletObject(gpPair[0]);
                    stg = 1;

                    stg = 4;
                    try
                    {
                        if( refPlet.getDataType().equals("DATE") )
                        {
                            pValue = refPlet.getDateValue();
                        }
                        else if (refPlet.getDataType().equals("FIELD") )
                        {
                            pValue = refPlet.getFieldValue();
                        }
						else if (refPlet.getDataType().equals("STATIC") )
                        {

                            pValue = refPlet.getQueryStr();
						}

						// For PLET and STATIC types, the value computed above is replaced here. On
						// a loaded dashboard it comes from the current selection: "ALL Values"
						// expands to all values, quoted or not, depending on EnableAllValue.
						// Otherwise the selected item's column value is used, quoted when
						// EnableAllValue is "INCLUDE_ALL_AS_CHAR": a selection "EU" then gives
						// "'EU'". While loading, the stored LastSavedValue is used instead.
						if( (refPlet.getDataType().equals("PLET")) || (refPlet.getDataType().equals("STATIC")))
                        {
                            if( superParent.getCurrentDashboard().isLoaded() )
                            {

                                String allValueType = (String)refPlet.getPropertyValue("EnableAllValue");

				                if( (refPlet.getDisplayValue().equals("ALL Values") && (allValueType.equals("INCLUDE_ALL_AS_CHAR")) ))
				                {
                                    pValue = refPlet.getAllValues(gpPair[1], true);
                                }
                                else if( (refPlet.getDisplayValue().equals("ALL Values") && (allValueType.equals("INCLUDE_ALL_AS_NUM")) ))
                                {
                                    pValue = refPlet.getAllValues(gpPair[1], false);
                                }
                                else if( (allValueType.equals("INCLUDE_ALL_AS_CHAR") ))
                                {
                                    pValue = "'" + ((PletValue)(refPlet.getComboBox().getSelectedItem())).getValue(gpPair[1]) + "'";
                                }

                                else
                                {
                                    pValue = ((PletValue)(refPlet.getComboBox().getSelectedItem())).getValue(gpPair[1]);
                                }

                		    }
                            else
                            {
                                log.put("Global : dashboard not completely loaded");
                                pValue = ((PletValue)(refPlet.getPropertyValue("LastSavedValue"))).getValue(gpPair[1]);
                            }

                            // '$' marks a group reference in replaceAll's replacement text, so it
                            // is swapped for "#9#" here and restored after all tokens are
                            // replaced.
                            pValue = pValue.replaceAll("\\$", "#9#");
                            log.put(pValue);
                        }
                        pStr = pStr.replaceAll(gp, pValue);
                    }
                    catch(NullPointerException nex)
                    {
						stg = 5;
                        log.put("Global caught null exception, the parameter is left in the query");
                    }
                }
            }
			else
			{
				log.put("Global no global params detected");
			}
            log.put("Plet, returning the modified query");
            // In a replacement string "\\$" yields a literal '$', turning each "#9#" back into the
            // original character.
            pStr = pStr.replaceAll("#9#", "\\$");
        }
        catch(NullPointerException nex)
        {
            log.put("Global : null pointer process Global Param -> error at stage ->" + stg);
            nex.printStackTrace();
        }
        return pStr;
	}

	/**
	 * Rebuilds the popup with one submenu per Plet. Each submenu holds six items, Display and ID1
	 * to ID5, labelled with the Plet ID and the configured column name, and all six share
	 * menuListener. When there are no Plets the method returns before clearing, so the popup keeps
	 * its earlier items.
	 */
	public static void buildGlobalParamMenu(JPopupMenu popup, ActionListener menuListener)
	{
		Vector pletList = getSuperParent().getCurrentPletList();
		if( pletList.size() <= 0)
		{
			return;
		}

		log.put("plet size " + pletList.size());
		popup.removeAll();
		popup.add(new JLabel("Pick a Global Parameter"));
		popup.addSeparator();


		for(int i = 0; i < pletList.size(); i++ )
		{
			Plet pi = (Plet)pletList.get(i);

			JMenu ji = new JMenu( pi.toString() + "( "+ pi.getPletID() +" )");

			JMenuItem jmi = new JMenuItem(pi.getPletID()+ ": Get Display >/* "+ ((String)pi.getPropertyValue("ValueColumn")) + " */");
			jmi.addActionListener(menuListener);
			ji.add(jmi);

			jmi = new JMenuItem(pi.getPletID()+ ": Get ID1 >/* "+ ((String)pi.getPropertyValue("IDColumn1")) + " */");
			jmi.addActionListener(menuListener);
			ji.add(jmi);

			jmi = new JMenuItem(pi.getPletID()+ ": Get ID2 >/* "+ ((String)pi.getPropertyValue("IDColumn2")) + " */");
			jmi.addActionListener(menuListener);
			ji.add(jmi);

			jmi = new JMenuItem(pi.getPletID()+ ": Get ID3 >/* "+ ((String)pi.getPropertyValue("IDColumn3")) + " */");
			jmi.addActionListener(menuListener);
			ji.add(jmi);

			jmi = new JMenuItem(pi.getPletID()+ ": Get ID4 >/* "+ ((String)pi.getPropertyValue("IDColumn4")) + " */");
			jmi.addActionListener(menuListener);
			ji.add(jmi);

			jmi = new JMenuItem(pi.getPletID()+ ": Get ID5 >/* "+ ((String)pi.getPropertyValue("IDColumn5")) + " */");

			jmi.addActionListener(menuListener);
			ji.add(jmi);

			popup.add(ji);
		}

	}

    /**
     * Returns the cached renderer for this format, or creates and caches one, so equal format
     * strings share one instance.
     */
    public static NumberRenderer getNumberRenderer(String pFormat)
    {
        NumberRenderer numberUI = (NumberRenderer)formatMap.get(pFormat);

        if(numberUI == null)
        {
            numberUI = new NumberRenderer(pFormat);
            formatMap.put(pFormat, numberUI);
        }

        return numberUI;
    }

    /**
     * Same lazy caching as getNumberRenderer, in the same map and under the same format key.
     */
    public static DateRenderer getDateRenderer(String pFormat)
    {
        DateRenderer dateUI = (DateRenderer)formatMap.get(pFormat);

        if(dateUI == null)
        {
            dateUI = new DateRenderer(pFormat);
            formatMap.put(pFormat, dateUI);
        }

        return dateUI;
    }

    /**
     * Converts the eight standard numeric types (BigDecimal, BigInteger, Double, Integer, Float,
     * Long, Short, Byte) to a Double. A Double is returned as the same object. Null, strings and
     * any other type give -919191.91, so callers must test for that value rather than expect an
     * exception.
     */
    public static Double Object2Double(Object pObj)
    {
        try
        {

            if(pObj instanceof BigDecimal)
            {
                return ((BigDecimal)pObj).doubleValue();
            }
            else if(pObj instanceof BigInteger)
            {
                return  ((BigInteger)pObj).doubleValue();
            }
            else if (pObj instanceof Double)
            {
                return (Double) pObj;
            }
            else if (pObj instanceof Integer)
            {
                return ((Integer)pObj).doubleValue();
            }
            else if (pObj instanceof Float)
            {
                return  ((Float)pObj).doubleValue() ;
            }
            else if (pObj instanceof Long)
            {
                return ((Long)pObj).doubleValue();
            }
            else if (pObj instanceof Short)
            {
                return  ((Short)pObj).doubleValue();
            }
            else if (pObj instanceof Byte)
            {
                return  ((Byte)pObj).doubleValue();
            }
            else
            {
                return -919191.91;
            }
        }
        catch(Exception ex)
        {
            return -919191.91;
        }
    }

    /**
     * Sets the export path on the calling thread, then exports every Qlet of the current dashboard
     * to PDF on a new thread; the method returns without waiting.
     */
    public static void getPDFOutput()
    {



		ExportQlet.setOutputPath(Global.thisData.getExportPath() + Global.fileSeparator);

		new Thread()
		{
			@Override
			public void run()
			{
				// Unlike getHTMLOutput, the drill flag is set inside the new thread, so it is set
				// only once the thread starts.
				ExportQlet.setDrillFlag(true);
				ExportQlet.exportAllQlets2Pdf(superParent.getCurrentDashboard().getName(), null);
			}
		}.start();

    }

    /**
     * Sets the export path and drill flag on the calling thread, then writes the full dashboard
     * HTML on a new thread without waiting for it.
     */
    public static void getHTMLOutput()
    {
		// export the current Dashboard as HTML in a background thread

		ExportQlet.setOutputPath(Global.thisData.getExportPath() + Global.fileSeparator);
		ExportQlet.setDrillFlag(true);

		new Thread()
		{
			@Override
			public void run()
			{
				superParent.getCurrentDashboard().exportFullDashboardHTML();
			}
		}.start();
    }

    /**
     * True for exactly the eight types that Object2Double converts, and false for null or anything
     * else. Callers can use it to tell a real result from the -919191.91 fallback.
     */
    public static boolean isObjectNumberType(Object pObj)
    {

        try
        {
            if( (pObj instanceof BigDecimal) ||
                (pObj instanceof BigInteger) ||
                (pObj instanceof Double) ||
                (pObj instanceof Integer)||
                (pObj instanceof Float) ||
                (pObj instanceof Long) ||
                (pObj instanceof Short) ||
                (pObj instanceof Byte) )
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch(Exception ex)
        {
            return false;
        }
    }

}
