package dbUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;

/**
 * Utility class to set global values that can be use by different classes.
 * <p>
 * Date format is set to MMM-yy.<br>
 *
 */

public final class dbGlobal
  {
    public static boolean 				autoRefreshRunning;
    public static boolean 				parallelExecution     = true;
    public static String 				dateFormat  	 			  = "MMM-yy";
    /**
     * One shared formatter. SimpleDateFormat is not thread-safe, so concurrent date2Str calls
     * share its state.
     */
    public static SimpleDateFormat 	dateFormatter 			= new SimpleDateFormat(dateFormat);
    public static int 					rowNum	              = 0;
    /**
     * A single permit with fair ordering, so at most one holder uses the database at a time and
     * waiters are served in arrival order.
     */
    public static Semaphore 			dbAvailable						= new Semaphore(1, true);
  	public static boolean 				printDashboard				= false;

    /**
     * Returns the date in string format in the specified date format.
     * @param  pDate  	Date value to be convert to string.
     * @param  pFormat 	Date format.
     * @return String 	Converted date in string format.
     */

    public static String date2Str (Date pDate, String pFormat)
      { if (!pFormat.equals(dateFormat))
          { dateFormat = pFormat;
            dateFormatter = new SimpleDateFormat(dateFormat);
          }

        return dateFormatter.format(pDate);
      }

    /**
     * Set the auto refresh running flag.
     * @param  pFlag 	Flag to set auto refresh.
     * @return void
     */

    public static void setAutoRefreshIndicator (boolean pFlag)
      { autoRefreshRunning = pFlag;
      }

    /**
     * Return the auto refresh running flag.
     * @return boolean 	the flag value.
     */

    public static boolean isAutoRefreshRunning()
      { return autoRefreshRunning;
      }

    /**
     * Converts an object into a Double value.
     * @param  pObj 		Object to convert.
     * @return Double
     */

    public static Double Object2Double (Object pObj)
      { if 			(pObj instanceof BigDecimal) 	return ((BigDecimal)pObj).doubleValue();
        else if (pObj instanceof BigInteger) 	return ((BigInteger)pObj).doubleValue();
        else if (pObj instanceof Double) 			return (Double) pObj;
        else if 	(pObj instanceof Integer) 	return ((Integer)pObj).doubleValue();
        else if (pObj instanceof Float) 			return ((Float)pObj).doubleValue();
        else if (pObj instanceof Long) 				return ((Long)pObj).doubleValue();
        else if (pObj instanceof Short) 			return ((Short)pObj).doubleValue();
        else if (pObj instanceof Byte) 				return ((Byte)pObj).doubleValue();

        // -919.919 marks an unsupported type, null included. Callers must compare against it,
        // since no exception is raised.
        return -919.919;
      }

    /**
     * Add number of days from today.
     * @param  int No of days after today.
     * @return Date.
     */

    public static Date getAddedDate (int pDaysAfter)
   	  {  java.util.Date today = new java.util.Date();

       	GregorianCalendar cal = new GregorianCalendar();
       	cal.setTime(today);
       	cal.add(GregorianCalendar.DAY_OF_YEAR, pDaysAfter);
       	// The result is converted to java.sql.Date, keeping the time of day in its milliseconds.
       	return new Date (cal.getTime().getTime());
   	  }

    /**
     * Add some units added to the existing date. The unit type is define by pType
     * (e.g. MONTH, DAY, WEEK, YEAR).
     * @param  pDate 		A date.
     * @param  pType 		A unit of time.
     * @param  pUnits 	Added value.
     * @return Date			New date value.
     */

    public static Date getNewDate (Date pDate, String pType, int pUnits)
   		{	int type = 0;

   			// An unrecognised pType leaves type at 0, which is Calendar.ERA.
   			if (pType.equals("MONTH")) 					type = GregorianCalendar.MONTH;
   			else if	(pType.equals("YEAR")) 			type = GregorianCalendar.YEAR;
   			else if (pType.equals("DAY")) 			type = GregorianCalendar.DAY_OF_YEAR;
   			else if (pType.equals("WEEK")) 			type = GregorianCalendar.WEEK_OF_YEAR;
   			else if (pType.equals("WEEK_OF_MONTH")) type = GregorianCalendar.WEEK_OF_MONTH;
   			else if (pType.equals("WEEK_OF_YEAR")) 	type = GregorianCalendar.WEEK_OF_YEAR;

       		GregorianCalendar cal = new GregorianCalendar();
       		cal.setTime(pDate);

       		cal.add(type, pUnits);
       		return new Date(cal.getTime().getTime());
   		}

    /**
     * Returns the number of days between the two dates.
     * @param  pEndDate 		Date used.
     * @param  pBeginDate 	Date used.
     * @return int	Number of days between the two dates.
     */

    public static int getDaysBetween (Date pEndDate, Date pBeginDate)
      { // Each time is taken in local time, so a daylight-saving change does not cut a day short.
        TimeZone tz = TimeZone.getDefault();
       	return (int)((pEndDate.getTime() + tz.getOffset(pEndDate.getTime()) - pBeginDate.getTime() - tz.getOffset(pBeginDate.getTime())) / (1000 * 60 * 60 * 24));
      }


    /**
     * Holds the row number.
     * @return int		Row number.
     */

    public static int getRowNum (String pType)
      { if (pType.equals("RESET"))  rowNum = 0;
        else                        rowNum = rowNum + 1;

       	return rowNum;
      }

    /**
     * Holds the dashboard print flag to be used on all printing
     * @param pFlag 								The value of the flag
     */

    public static void setPrintDashboard(boolean pFlag)
   		{ printDashboard = pFlag;
   		}

    /**
     * Get the print dashboard flag value
     * @return boolean						The value of the flag
     */

    public static boolean getPrintDashboardFlag()
   		{ return printDashboard;
   		}

  }
