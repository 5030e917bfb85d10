/*
 * Covers dbGlobal's date arithmetic and number conversion, and log's message buffer. Tests that
 * change the default time zone or the standard streams put them back in finally blocks, because
 * both are JVM-wide.
 */
package dbUtil;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.TimeZone;

import org.junit.Test;

public class GlobalLogTest
{
	@Test
	public void dateArithmetic()
	{
		Date d = Date.valueOf("2024-01-31");
		// Adding a month to January 31 lands on the last day of February, the 29th in a leap year.
		assertEquals("2024-02-29", dbGlobal.getNewDate(d, "MONTH", 1).toString());
		assertEquals("2024-02-10", dbGlobal.getNewDate(d, "DAY", 10).toString());
		assertEquals("2025-01-31", dbGlobal.getNewDate(d, "YEAR", 1).toString());
		// The later date comes first: 2024-02-29 minus 2024-01-31 is 29 days.
		assertEquals(29, dbGlobal.getDaysBetween(Date.valueOf("2024-02-29"), d));
	}

	@Test
	public void daysBetweenAcrossTheSpringChange()
	{
		TimeZone tz = TimeZone.getDefault();
		try
		{
			TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
			// In this zone, the 10th to the 11th spans the spring clock change, a 23-hour day, yet
			// it still counts as one day.
			assertEquals(1, dbGlobal.getDaysBetween(Date.valueOf("2024-03-11"), Date.valueOf("2024-03-10")));
		}
		finally
		{
			TimeZone.setDefault(tz);
		}
	}

	@Test
	public void displayLogBufferLeavesTheBufferAsItIs()
	{
		try
		{
			log.init();
			int n = log.slog.size();
			log.displayLogBuffer();
			assertEquals(n, log.slog.size());
		}
		finally
		{
			System.setOut(log.origOut);
			System.setErr(log.origErr);
		}
	}

	@Test
	public void numbersBecomeDoublesAndOthersTheMarker()
	{
		assertEquals(2.5, dbGlobal.Object2Double(new BigDecimal("2.5")), 0);
		assertEquals(7.0, dbGlobal.Object2Double(Long.valueOf(7)), 0);
		// Anything that is not a Number, including a numeric string or null, gives the marker
		// value -919.919.
		assertEquals(-919.919, dbGlobal.Object2Double("7"), 0);
		assertEquals(-919.919, dbGlobal.Object2Double(null), 0);
	}

	@Test
	public void logCapturesMessagesWhileDisplayIsOn()
	{
		try
		{
			log.setLogStatus(true);
			log.put("shown message");
			// With displayLog off, the next message must not reach slog.
			log.displayLog = false;
			log.put("hidden message");
			log.put(new Exception("x"));
		}
		finally
		{
			System.setOut(log.origOut);
			System.setErr(log.origErr);
			log.displayLog = false;
		}
		String s = log.slog.toString();
		assertTrue(s, s.contains("shown message") && s.contains("Error ---"));
		assertFalse(s.contains("hidden message"));
	}
}
