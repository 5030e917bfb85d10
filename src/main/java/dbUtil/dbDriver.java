package dbUtil;

public class dbDriver
{
	protected 	String 		DriverName;
	protected 	boolean 	DriverRegistered;

	/**
	 * A driver class that cannot be found does not throw here. Callers must check getStatus.
	 */
	public dbDriver(String pDriver) throws Exception
		{ 	DriverName 				= pDriver;
			DriverRegistered 	= false;
			RegisterDriver();
		}

	/**
	 * Method to test if driver is registered..
	 * @return	True if driver is registered, false otherwise.
	 */
	public boolean getStatus()
  	{ return DriverRegistered;
	}

	/**
	 *  Method to register the specified JDBC driver using Class.forName (.).
	 */
	public void RegisterDriver()
   	{	try
 	   	{ 	Class.forName (DriverName);
 	   			log.put("dbDriver : Driver registered.....");
 	   			DriverRegistered = true;
  		}
      catch (ClassNotFoundException s)
  	   	{	DriverRegistered = false;
  	   	  log.put("dbDriver : Error in registering driver.....");
  	   	  System.err.println(s);
  	   	}
  }

	/**
	 * Method to return the driver to be used..
	 * @return	Driver string used.
	 */
	public String getDriverName()
	  {return DriverName;
	  }
}
