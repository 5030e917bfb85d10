package dbUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 *  Captures standard output and error into an in-memory log buffer.
 */

public class log
{
	public static PrintStream origOut   = System.out;
	public static PrintStream origErr   = System.err;
	public static boolean     displayLog;
	public static ByteArrayOutputStream slog;
	public static PrintStream plog;

	public log()
	{
		displayLog = true;
		init();
	}

	public  log(boolean pFlag)
	{
		displayLog = pFlag;
		init();
	}

    /**
     *  redirects System.out and System.err into the log buffer
     */ 
	public static void init()
	{
		if (slog == null)
		{
			origOut   = System.out;
			origErr   = System.err;

			slog =  new ByteArrayOutputStream();
			plog =  new PrintStream(slog);
		}

		// Output and error are redirected on every call, not only the first, so each call takes
		// the streams over again.
		System.setErr(plog);
		System.setOut(plog);

		// This marker line goes into the buffer, not to the original console.
		System.out.println("  -->  ");
	}

	public static void setLogStatus(boolean pFlag)
	{
		displayLog = pFlag;
		init();
	}

	public static boolean getLogStatus()
	{
		return displayLog;
	}

	public static void displayLogBuffer()
	{
		// The buffer is printed to the original output, not into its own stream.
		origOut.println((slog.toString()));

		plog.flush();

		origOut.println((slog.toString()));
	}

	public static void put(Exception pEx)
	{
		StackTraceElement[] st = pEx.getStackTrace();
		// Only the top stack frame is logged; an exception with an empty stack trace logs itself.
		System.out.println(new StringBuffer()
                 .append("Error ------------------------------------->")
		         .append(st.length > 0 ? st[0].toString() : pEx.toString()).toString()
		         );
	}

    /**
     *  put a message into the log
     */ 
	public static void put(String pString)
	{
		// Only string messages honour displayLog; exception entries are always written.
		if (!displayLog)
		{
			return;
		}

		System.out.println(pString);
	}


}
