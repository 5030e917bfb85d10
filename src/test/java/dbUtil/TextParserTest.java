/*
 * Exercises TextParser's static helpers: finding and filling SQL parameters, matching global
 * parameters, regex replacement with its shared matchedString field, title casing, a key
 * encode/decode round trip, and writing, appending and reading text files. The regex test sets the
 * pattern through a static setter before calling getMatchReplaceAll.
 */
package dbUtil;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class TextParserTest
{
	/**
	 * Holds two parameter forms, param<...> and a colon-delimited :...:, which the tests expect to
	 * be found in that order.
	 */
	static final String SQL = "select * from t where d = param<dept,10> and n like :name=A%:";

	@Test
	public void sqlParametersAreFoundAndFilledInOrder()
	{
		assertEquals(Arrays.asList("param<dept,10>", ":name=A%:"), TextParser.getSqlMatchList(SQL));
		// SQL without parameters yields null, not an empty list.
		assertNull(TextParser.getSqlMatchList("select 1 from t"));
		// Values fill parameters by position; "$1" checks that a value goes in literally, not as a
		// regex group reference.
		Vector v = new Vector(Arrays.asList("20", "'B$1'"));
		assertEquals("select * from t where d = 20 and n like 'B$1'", TextParser.getSqlMatchReplace(SQL, v));
		// Java reads this as 'C:\a\', so trailing and inner backslashes must also survive
		// literally.
		v.set(1, "'C:\\a\\'");
		assertEquals("select * from t where d = 20 and n like 'C:\\a\\'", TextParser.getSqlMatchReplace(SQL, v));
	}

	@Test
	public void fewerValuesThanParametersLeavesTheSqlAsItIs()
	{
		// One value for two parameters substitutes nothing, not just the first.
		assertEquals(SQL, TextParser.getSqlMatchReplace(SQL, new Vector(Arrays.asList("20"))));
	}

	@Test
	public void globalParametersNeedPletNumberAndColumn()
	{
		String sql = "where a = G_PARAM<p1:Display> and b in (G_PARAM<p12:ID3>) and c = G_PARAM<x:ID1>";
		// G_PARAM<x:ID1> is skipped because a p-number must precede the colon.
		assertEquals(Arrays.asList("G_PARAM<p1:Display>", "G_PARAM<p12:ID3>"), TextParser.getSqlGlobalMatchList(sql));
		assertNull(TextParser.getSqlGlobalMatchList("where a = G_PARAM<p1>"));
	}

	@Test
	public void replaceAllReplacesTheFirstMatchAndKeepsIt()
	{
		TextParser.setRegexPattern("x[0-9]");
		// Only the first match, x1, is replaced even though the method is named ReplaceAll.
		assertEquals("a Y b x2", TextParser.getMatchReplaceAll("a x1 b x2", "Y", 0));
		assertEquals("x1", TextParser.matchedString);
		assertEquals("a b", TextParser.getMatchReplaceAll("a b", "Y", 0));
		// A failed match resets matchedString, so an earlier match never carries over.
		assertNull(TextParser.matchedString);
	}

	@Test
	public void titleCase()
	{
		assertEquals("First Name Of User", TextParser.toTitleCase("FIRST_NAME of user"));
		// Each underscore becomes one space, so a leading one gives a leading space and a double
		// gives two.
		assertEquals(" A  B", TextParser.toTitleCase("_a__b"));
	}

	@Test
	public void keyEncodingRoundTrip()
	{
		// char 12 is 'B': the decoder logs a prefix of length 'B'-'A' = 1
		String text = "SALES-2024-XBQ";
		String key = TextParser.getdblockup(text);
		// The key is pinned, so any change to the encoding fails here as well as in the round
		// trip.
		assertEquals("i3g5-h6g9-i3e5-f0e8-f0f2-e5i8-g6i1-", key);
		assertEquals(text, TextParser.getLockdb(key));
	}

	@Test
	public void textFilesAreWrittenAppendedAndRead()
	{
		String f = "textparser.txt";
		TextParser.writeTextFileContent(f, "old\n", false);
		// Writing with false overwrites the earlier "old" content.
		TextParser.writeTextFileContent(f, "a\nb\n", false);
		TextParser.writeTextFileContent(f, "c", true);
		// Each line read comes back with "\n", so the appended "c" gains one.
		assertEquals("a\nb\nc\n", TextParser.getTextFileContent(f));
		assertArrayEquals(new String[] {"a", "b", "c"}, TextParser.getTextFileContentArray(f));
	}
}
