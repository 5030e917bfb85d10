/*
 * Holds one database connection's settings (URL, user, driver, password, connect name, user type)
 * together with a live JDBC Connection, and builds readable labels from them. The Connection field
 * is transient, so after deserialization only the settings come back and getSession returns null
 * until setSession supplies a new one. getConnectName and getDisplayString together form toString,
 * which closeConnection writes to the log through log.put.
 */
package dbUtil;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;

/**
 *  dbInstance is a generic class for obtaining database information.
 */

public class dbInstance implements Serializable
{
	private String dbUser;
	private String dbURL;
	private String dbDriver;
	private String dbPassword;
	private String dbConnectName;
	
	private String userType;
	
	private transient Connection  dbConn;
	
	static final long serialVersionUID = 999999999999990000L;

    /**
     *  the Default Constructor
     */ 

	public dbInstance()
	{
		dbURL            = null;
		dbConn           = null;
		dbUser           = null;
		dbDriver         = null;
		dbPassword       = null;
		dbConnectName    = null;
		// Only this constructor sets userType; the others leave it null, and getUserType then
		// returns the same default.
		userType         = "DATABASE_USER";
	}
    /**
     *  the Value Constructor
     */ 

	public dbInstance(String pURL, Connection pSession)
	{
		dbUser           = null;
		dbURL            = pURL;
		dbConn           = pSession;
	}

    /**
     *  the Value Constructor
     */ 

	public dbInstance(String pURL, Connection pSession, String pUser)
	{
		dbURL            = pURL;
		dbConn           = pSession;
		dbUser           = pUser;
	}

    /**
     *  the Value Constructor
     */ 

	public dbInstance(String pName, String pURL, Connection pSession
	                             , String pUser, String pDriver, String pwd)
	{
		dbURL            = pURL;
		dbConn           = pSession;
		dbUser           = pUser;
		dbDriver         = pDriver;
		dbPassword       = pwd;
		dbConnectName    = pName;
	}

	public String getUserType()
	{
		if (userType == null)
		{
			return "DATABASE_USER";
		}
		else
		{
			return userType;
		}
	}

	public void setUserType(String pUserType)
	{
		userType = pUserType;
	}

    /**
     *  returns a simple representation of the database connection.
     */ 

	public String getDisplayString()
	{
		try
		{
	    	// Spreadsheet or Access file URLs are shown as they are, minus the "::" and "##"
	    	// markers; indexOf > 0 means a match at position 0 does not count.
	    	if (dbURL.toLowerCase().indexOf("xls") > 0
	    			|| 	dbURL.toLowerCase().indexOf(".mdb") > 0)
	    	{
	    		return dbURL.replaceAll("::", "").replaceAll("##", "");
	    	}
			// With limit 3, "host#schema#name" gives host, schema and name. Fewer than three
			// parts, or a null driver or URL, throws, and the catch below returns the raw URL.
			String[] dbVars = dbURL.split("#", 3);

			int driverIdx = dbDriver.indexOf("-");
			// The driver label stops at the first hyphen past position 0, so "oracle-thin" shows
			// as "oracle". With no hyphen, or one only at the start, the whole name is kept.
			driverIdx = (driverIdx > 0) ? driverIdx : dbDriver.length();

			return new StringBuffer()
			.append(dbVars[2])     // CONNECT_NAME
			.append(" - ")
			.append(dbUser)
			.append(" (")
			.append(dbDriver.substring(0, driverIdx))
			.append(")@")
			.append(dbVars[0])    // SERVER
			.append("#")
			.append(dbVars[1])    // SCHEMA
			.toString();
		}
		catch (Exception ex)
		{
			return dbURL;
		}
	}

	public String getConnectName()
	{
		if (dbConnectName == null)
		{
			// Without a connect name, the URL with every colon removed stands in for it.
			return dbURL.replaceAll(":","");
		}
		else
		{
			return dbConnectName;
		}
	}

    /**
     *  returns a String.
     */ 

	public String toString()
	{
		return new StringBuffer().append(getConnectName()).append(" - ").append(getDisplayString())
		      .toString();
	}

    /**
     *  Returns the database url in use
     */ 

	public String getDbUrl()
	{
		return this.dbURL;
	}

	public void setDbUrl(String pUrl)
	{
		this.dbURL = pUrl;
	}
    /**
     * Returns the database session (JDBC Driver connection)
     */ 

	public Connection getSession()
	{
		return this.dbConn;
	}

    /**
     * Writes a test message to the log
     */ 
	public void getTestMessage()
	{
		log.put("dbInstance : this is a test message for version testing");
	}
	
	public String getUser()
	{
		return this.dbUser;
	}

	public void setUser(String pUser)
	{
		this.dbUser=pUser ;
	}

	public String getPwd()
	{
		return this.dbPassword ;
	}

	public void setPwd(String pwd)
	{
		this.dbPassword = pwd;
	}

	public void setDriver(String pDriver)
	{
		this.dbDriver=pDriver ;
	}

	public String getDriver()
	{
		// A missing driver is reported as the text "null", not a null reference.
		if (this.dbDriver == null) return "null";
		else
			return this.dbDriver ;
	}

	public void setSession(Connection pConn)
	{
		this.dbConn=pConn ;
	}

	public boolean isLive()
	{
		try
		{
			if (dbConn == null) return false;
			else if (dbConn.isClosed()) return false;
		}
		catch (SQLException e2) { System.err.println(e2); }

		return true;
	}

	public void closeConnection()
	{
		try
		{
			// Returning early here means an already closed or absent connection is not logged as
			// closed again.
			if (dbConn == null || dbConn.isClosed()) return;
			dbConn.close();
			log.put(new StringBuffer()
			.append("dbInstance : ").append(this).append(" is Closed ")
			.toString());
		}
		catch (SQLException e2) { System.err.println(e2); }
	}

}
