package dbUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/**
 * Utility class to parse text information.
 * <p>
 * This class contain methods to parse string and extract value from it.
 * It contain regular expression methods for parsing and compiling text string.
 *
 */

public final class TextParser
  {
    /**
     * All match methods share these static fields, so the pattern set by a setter is the one the
     * next match call compiles.
     */
    private static String 		REGEX;
    private static String 		INPUT;
    private static Pattern 		pattern;
    private static Matcher 		matcher;
    private static boolean 		found;

    public static int 			version = 6;

    // encrpytion keys/chars
    private static char[] 	alphabet  		= {'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z'};
    private static char[] 	keyMap0   		= {'e','n','f','c','s','t','j','k','d','i','o','p','q','r','l','g','u','v','y','h','a','b','w','x','m','z'};
    private static char[] 	keyMap1    		= {'d','b','i','e','h','l','m','f','o','k','q','a','j','g','p','u','n','r','z','t','w','x','c','v','s','y'};
    private static char[] 	keyMap2    		= {'a','z','d','v','w','h','t','j','k','l','m','r','p','f','o','n','q','i','s','g','u','x','e','y','b','c'};
    private static char[] 	alternateMap    = {'a','z','d','v','w','h','t','j','k','l','m','q','a','j','g','p','u','n','r','z','t','w','x','c','v','s','y'};
    private static int[] 		shift0     		= new int[alphabet.length];
    private static int[] 		shift1     		= new int[alphabet.length];
    private static int[] 		shift2     		= new int[alphabet.length];

    private static String 		userProductID;
    public static String 		matchedString;

    /**
     * Matches a name and a value joined by ',' or '=', as inside the param<...> and :...: forms.
     */
    public static String 		paramPattern 	= "[^<|^:][[\\s][\\w]]*[,|=][\\s|\\w|%]*[^>|^:]";


   /**
    * Set regular expresion.
    * @param pRegex Regular expression patter string.
    */

    public static void 	setRegexPattern   (String pRegex)
      { REGEX = pRegex;
      }

   /**
    * Set parameter regular expression for SQL parsing.
    */

    public static void 	setSqlParameterPattern()
      { REGEX = "(param[\\s]*<[[\\s][\\w]]+,[[\\s][\\w][%]]+>)|(:[[\\s][\\w]]+=[[\\s][\\w][%]]+:)";
      }

    /**
     * Search an input for parameters that follows SQL parameter syntax/pattern.
     * @param  pInput 	Input string to search any matching pattern.
     * @return 				List of matched parameter strings.
     */

    public static Vector getSqlMatchList (String pInput)
      { setSqlParameterPattern();
        // Returns null, not an empty Vector, when the input holds no parameter.
        return getMatchList(pInput);
      }

    /**
     * Set global SQL parameter pattern.
     */

    public static void 	setSqlGlobalParamPattern()
      { REGEX = "G_PARAM<p[0-9]+:[0-9a-zA-Z]+>";
      }

   /**
    * Search an input for global parameters that follows SQL global parameter syntax/pattern (G_PARAM).
    * @param  pInput 	Input string to search any matching pattern.
    * @return 				List of matched parameter strings.
    */

    public static Vector getSqlGlobalMatchList (String pInput)
      { setSqlGlobalParamPattern();
        // Returns null, not an empty Vector, when no G_PARAM<pN:value> token is found.
        return getMatchList(pInput);
      }

    /**
     * Returns a matching pattern within an input string.
     * </p>
     * REGEX must be initialize (not null).
     * @param  pInput 	Input string to search any matching pattern.
     * @return 				First matched string, or null if none.
     */

    public static String getMatchingStr (String pInput)
      { INPUT 	 = pInput;
        found 	 = false;
        // The pattern is compiled again on every call, so a change to REGEX takes effect on the
        // next call.
        pattern  = Pattern.compile (REGEX);
        matcher	 = pattern.matcher (INPUT);

        if (matcher.find())
            return matcher.group();
        else
            return null;
      }

    /**
     * Returns a matching pattern within an input string.
     * </p>
     * REGEX must be initialize (not null).
     * @param  pInput 	Input string to search any matching pattern.
     * @param  pFlags Flags to specify pattern matching.
     * @return 				First matched string, or null if none.
     */

    public static String getMatchingStr (String pInput, int pFlags)
      { INPUT 	 = pInput;
        found 	 = false;
        pattern  = Pattern.compile (REGEX, pFlags);
        matcher	 = pattern.matcher (INPUT);

        if (matcher.find())
            return matcher.group();
        else
            return null;
      }

    /**
     * Returns a list of matching pattern within an input string.
     * </p>
     * REGEX must be initialize (not null).
     * @param  pInput 	Input string to search any matching pattern.
     * @return 				List of matched parameter strings.
     */

    public static Vector getMatchList (String pInput)
      { INPUT 	 = pInput;
        found 	 = false;
        pattern  = Pattern.compile (REGEX);
        matcher	 = pattern.matcher (INPUT);

        Vector matchList		= new Vector();

        // Collects every non-overlapping match in order of appearance.
        while (matcher.find())
          { matchList.add(matcher.group());
            found = true;
          }

        // No match gives null rather than an empty list, so callers must test for null.
        if (found)
          return matchList;
        else
          return null;
      }

    /**
     * Returns a list of matching pattern within an input string.
     * </p>
     * REGEX must be initialize (not null).
     * @param  pInput 	Input string to search any matching pattern.
     * @param  pFlags Flags to specify pattern matching.
     * @return 				List of matched parameter strings.
     */

    public static Vector getMatchList (String pInput, int pFlags)
      { INPUT 	 = pInput;
        found 	 = false;
        pattern  = Pattern.compile (REGEX, pFlags);
        matcher	 = pattern.matcher (INPUT);

        Vector matchList		= new Vector();

        while (matcher.find())
          { matchList.add(matcher.group());
            found = true;
          }

        if (found)
          return matchList;
        else
          return null;
      }

    /**
     * Match expression.
     * @param pRegex
     * @param pInput
     */

    public static String getMatch (String pRegex, String pInput)
      { pattern  = Pattern.compile (pRegex);
        matcher  = pattern.matcher (pInput);

        if (matcher.find())
            return matcher.group();

        // No match gives the literal string "NULL", not null.
        return "NULL";
      }

    /**
     * Replace all matching pattern expression with the string specified.
     * @param  pInput 			Input string to search any matching pattern.
     * @param  pValues 			Replacement string list.
     * @return 							String replaced with all the matching pattern and the string specified.
     */

    public static String getSqlMatchReplace (String pInput, Vector pValues)
      { setSqlParameterPattern();
        return getMatchReplace(pInput, pValues);
      }

    /**
     * Replace all matching pattern expression with the string specified.
     * @param  pInput 			Input string to search any matching pattern.
     * @param  pValues 			Replacement string list.
     * @return 							String replaced with all the matching pattern and the string specified.
     */

      public static String getMatchReplace (String pInput, Vector pValues)
        { try
            { StringBuffer sb 	  = new StringBuffer();
              found 	 						= false;
              int cnt  						= 0;
              INPUT 	 						= pInput;
              pattern  						= Pattern.compile (REGEX, Pattern.CASE_INSENSITIVE);
              matcher	 						= pattern.matcher (INPUT);

              while (matcher.find())
                { found = true;
                  // appendReplacement treats '$' as a group reference, so each '$' is swapped for
                  // "#9#" and restored at the end. For example, "a$1" is inserted as "a#9#1" and
                  // comes back as "a$1". The n-th match takes the n-th value. Fewer values than
                  // matches throws ArrayIndexOutOfBoundsException, and the input is then returned
                  // unchanged.
                  matcher.appendReplacement(sb, Matcher.quoteReplacement(pValues.get(cnt).toString().replaceAll("\\$", "#9#")));
                  cnt++;
                }

              if (!found)
                { log.put ("No match found.");
                  // With no match the input is returned as is, and the tail is not appended.
                  return pInput;
                }

              matcher.appendTail(sb);
              // This turns every "#9#" in the result back into '$', including text that came from
              // the input.
              return sb.toString().replaceAll("#9#", "\\$");
            }
          catch (ArrayIndexOutOfBoundsException e)  {  log.put("TP: getMatchedReplaced array index error: out of bounds"); return pInput; }
          catch (StringIndexOutOfBoundsException e) {  log.put("TP: getMatchedReplaced String index error: out of bounds"); return pInput; }
        }

    /**
     * Replace the first matching pattern expression with the string specified.
     * This is used if the replacement value is a null value or '' (blank).
     * @param  pInput 							Input string to search any matching pattern.
     * @param  pReplaceValue 				Replacement string.
     * @param  pFlags 							Flags to specify pattern matching.
     * @return 											String with the first matching pattern replaced by the string specified.
     */

      public static String getMatchReplaceAll (String pInput, String pReplaceValue, int pFlags)
        { try
            { StringBuffer sb 	  = new StringBuffer();
              found 	 						= false;
              INPUT 	 						= pInput;
              pattern  						= Pattern.compile (REGEX, pFlags);
              matcher	 						= pattern.matcher (INPUT);

              // Only the first match is replaced; appendTail copies the rest unchanged. The
              // matched text is kept in matchedString for the caller.
              if (matcher.find())
                { found = true;
                  matchedString = matcher.group();
                  matcher.appendReplacement(sb, Matcher.quoteReplacement(pReplaceValue));
                }

              if (!found)
                { log.put ("No match found.");
                  // matchedString is cleared so a stale match from an earlier call is not read.
                  matchedString = null;
                  return pInput;
                }

              matcher.appendTail(sb);
              return sb.toString();
            }
          catch (ArrayIndexOutOfBoundsException e)  {  log.put("TP: getMatchedReplaced array index error: out of bounds"); return pInput; }
          catch (StringIndexOutOfBoundsException e) {  log.put("TP: getMatchedReplaced String index error: out of bounds"); return pInput; }
        }

    /**
     * Convert input to title case.
     * @param  pString  String value to use.
     * @return 				 String value in title case.
     */

    public static String toTitleCase (String pString)
      { String s = pString.replaceAll("_", " ").toLowerCase();
        String token[] = s.split(" ");

        s = "";
        for (int i=0; i< token.length; i++)
          { int len = token[i].length();
            if (len > 0) s += token[i].substring(0, 1).toUpperCase() + token[i].substring(1, len);

            if (i!=token.length-1) s += " ";
          }
        return s;
      }

    /**
     * Returns the validation key for newly created database (unlocked database).
     * Description:
     * <p>
     * This method decrypt the user key for unlocking a newly created database
     * using the registration number.
     *
     * @param  userKey 			User key based on the registration number.
     * @return 							Validation key.
     */

  	public static String getLockdb(String userKey)
  		{	log.put(userKey);
  			// Dashes are dropped and letters upper-cased before decoding, so "g5-h2" and "G5H2"
  			// decode the same.
  			String sk = userKey.toUpperCase().replaceAll("-", "");
  			String origStr = "";

        log.put(sk);
  			char[] keyChar 	= sk.toCharArray();

       	// each pair (letter, digit) decodes to one character
       	for(int i=0; i < keyChar.length; i=i+2)
  				{ log.put(String.valueOf(i));
  					// Each letter and digit pair gives one char: (letter - 'A') * 10 + digit. For
  					// example "G5" gives 6*10+5 = 65, which is 'A'. An odd-length key throws on
  					// keyChar[i+1].
  					origStr += String.valueOf((char)((((int)keyChar[i]-65)*10)+((int)keyChar[i+1]-48)));
  				}

  			log.put(origStr);
       	log.put(String.valueOf(origStr.length()));

  			char[] oldChar = origStr.toCharArray();
  			// The decoded text must hold at least 13 chars. Char 12 minus 'A' gives the length of
  			// the prefix logged below, which must not exceed the text length.
  			int x = oldChar[12]-65;
       	log.put(origStr.substring(0, x));

  			userProductID = origStr;
  			return origStr;
  		}


    /**
     * This is the inverse of getLockdb. Each char code becomes a letter for code/10 and a digit
     * for code%10, with a dash after every second char. For example 'A' (65) gives "g5". Codes of
     * 260 and above run past the alphabet table.
     */
    public static String getdblockup(String sk)
      {
      	String dummy = "";
      	String keyword = sk;
      		int b = keyword.length();
      		String new_string = "";
      		char[] keyChar = keyword.toUpperCase().toCharArray();

      		for(int i=0; i < keyChar.length; i++){
      			int index = ((int)keyChar[i])/10;
      			new_string += String.valueOf(alphabet[index])+String.valueOf(((int)keyChar[i])%10);

      			if((i+1)%2 == 0)
      				new_string += "-";
      		}
          log.put("TP: User key: " + new_string);
      		return new_string;
      	}

    public static String getFinalkey(String sk)
		      {
		      	String dummy = "";
		      	String keyword = sk;
		      		int b = keyword.length();
		      		char[] keyChar = keyword.toUpperCase().toCharArray();
		      		int ascii = 0;
		      	for(int i=0; i < keyChar.length; i++){

		      		ascii = (int)keyChar[i];
		      		// Chars below 'A' (digits, '-') pass through. Other chars must be 'A'..'Z'
		      		// after upper-casing, or the index leaves the 26-entry tables. The table used
		      		// depends on the position: 0-9, 10-14, or 15 and up.
		      		if(ascii < 65)
		      			dummy = dummy + keyChar[i];

		      		else if(i >= 0 && i <= 9)
		                  dummy = dummy + keyMap0[ascii-65];

		      		else if(i >= 10 && i <= 14)
		      			dummy = dummy + keyMap1[ascii-65];

		      		else if(i >= 15)
		      			dummy = dummy + keyMap2[ascii-65];

		              		// i never equals the length inside the loop, so a dash follows every
		              		// fourth char. A key whose length is a multiple of 4 therefore ends
		              		// with '-'.
		              		if((i+1)%4 == 0 && i != keyChar.length){
		      			dummy = dummy + "-";
		      		}
		      	}
		      	System.out.println(dummy);
		      	return dummy;
	      }


    /**
     * Builds, for each key table, the offset that moves a mapped letter back to its plain letter.
     * It must run before getOrigChar, or every shift is 0.
     */
    public static void setDiffChar()
      { for (int i=0; i< alphabet.length; i++)
          { shift0[keyMap0[i]-97] = (int)alphabet[i] - (int)keyMap0[i];
        	  shift1[keyMap1[i]-97] = (int)alphabet[i] - (int)keyMap1[i];
        	  shift2[keyMap2[i]-97] = (int)alphabet[i] - (int)keyMap2[i];
          }
      }

    /**
     * Chars below 'A' and positions other than 0, 1 or 2 are returned unchanged.
     */
    public static char getOrigChar(char ch, int position)
      { if (ch < 65) return ch;

      	if (position == 0)
      		return (char)((int)ch + shift0[ch-65]);

      	else if (position ==1)
      		return (char)((int)ch + shift1[ch-65]);

      	else if (position ==2)
      		return (char)((int)ch + shift2[ch-65]);
      	else
      		return ch;
      }



	/**
	 * A missing or unreadable file is only printed, and the text read so far (possibly "") is
	 * returned. Every line, including the last, ends in "\n".
	 */
	public static String getTextFileContent(String pFileName)
	  { StringBuffer sb = new StringBuffer();
	    String lineInput  = "";

	    try (BufferedReader br = new BufferedReader(new FileReader(new File(pFileName))))
	      { while ((lineInput = br.readLine()) != null)
	         { sb.append(lineInput + "\n");
	         }
	      }
	    catch (FileNotFoundException e)
	      { e.printStackTrace();
	      }
	    catch (IOException e)
	      { e.printStackTrace();
	      }

	    return sb.toString();
 	  }

	public static String getTextFileContent(File pFile)
	  { StringBuffer sb = new StringBuffer();
	    String lineInput  = "";

	    try (BufferedReader br = new BufferedReader(new FileReader(pFile)))
	      { while ((lineInput = br.readLine()) != null)
	         { sb.append(lineInput + "\n");
	         }
	      }
	    catch (FileNotFoundException e)
	      { e.printStackTrace();
	      }
	    catch (IOException e)
	      { e.printStackTrace();
	      }

	    return sb.toString();
 	  }

	/**
	 * Lines are joined with ",~#" and split again. A line that itself contains ",~#" becomes
	 * several entries, trailing empty lines are dropped by split, and an empty file gives one
	 * empty string.
	 */
	public static String[] getTextFileContentArray(String pFileName)
	  { StringBuffer sb = new StringBuffer();
	    String lineInput  = "";

	    try (BufferedReader br = new BufferedReader(new FileReader(new File(pFileName))))
	      { while ((lineInput = br.readLine()) != null)
	         { sb.append(lineInput + ",~#");
	         }
	      }
	    catch (FileNotFoundException e)
	      { e.printStackTrace();
	      }
	    catch (IOException e)
	      { e.printStackTrace();
	      }

	    return sb.toString().split(",~#");
 	  }

	public static String[] getTextFileContentArray(File pFile)
	  { StringBuffer sb = new StringBuffer();
	    String lineInput  = "";

	    try (BufferedReader br = new BufferedReader(new FileReader(pFile)))
	      { while ((lineInput = br.readLine()) != null)
	         { sb.append(lineInput + ",~#");
	         }
	      }
	    catch (FileNotFoundException e)
	      { e.printStackTrace();
	      }
	    catch (IOException e)
	      { e.printStackTrace();
	      }

	    return sb.toString().split(",~#");
 	  }

	/**
     * <p>
     * Write text content to a file, showing an error dialog on failure.
     */

    public static void writeTextFileContent(String pFileName, String pContent, boolean pAppendMode)
      { try (FileWriter fw = new FileWriter (new File(pFileName), pAppendMode))
          { // With pAppendMode false the file is overwritten. Failures are shown in a dialog with
            // no parent and are not rethrown.
            fw.write(pContent);
          }

        catch (FileNotFoundException e)
          { e.printStackTrace();
            JOptionPane.showMessageDialog (null, e.getMessage(), "Warning/Error..", JOptionPane.ERROR_MESSAGE);
          }

        catch (IOException e)
                { e.printStackTrace();
                  JOptionPane.showMessageDialog (null, e.getMessage(), "Warning/Error..", JOptionPane.ERROR_MESSAGE);
                }

      }

    /**
     * Return SYSDATE in the specified format.
     * @param  String Date format to use.
     * @return String Date.
     */

    public static String get_sysdate(String format)
      { Date sysdate = new Date();
        SimpleDateFormat formatter  = new SimpleDateFormat (format);

        return formatter.format(sysdate);
      }

    /**
     * Return the given date in display format (dd-MMM-yyyy HH.mm.ss).
     * @param  pDate Date to format.
     * @return String Date.
     */

    public static String getDisplayDate(java.util.Date pDate)
      { SimpleDateFormat formatter  = new SimpleDateFormat ("dd-MMM-yyyy HH.mm.ss");
        return formatter.format(pDate);
      }

    /**
     * Add number of days from today.
     * @param  int No of days after today.
     * @return Date.
     */

    public static java.util.Date getAddedDate (int pDaysAfter)
   	  {  java.util.Date today = new java.util.Date();

       	GregorianCalendar cal = new GregorianCalendar();
       	cal.setTime(today);
       	cal.add(GregorianCalendar.DAY_OF_YEAR, pDaysAfter);
       	java.util.Date newDate = cal.getTime();
       	return newDate;
   	  }

    /**
     * Add some units added to the existing date. The unit type is define by pType
     * (e.g. MONTH, DAY, WEEK, YEAR).
     * @param  pDate 		A date.
     * @param  pType 		A unit of time.
     * @param  pUnits 	Added value.
     * @return Date			New date value.
     */

    public static java.util.Date getNewDate (java.util.Date pDate, String pType, int pUnits)
   		{	int type = 0;

   			// An unrecognised pType leaves type at 0, which is Calendar.ERA, so the units are
   			// added to the era.
   			if (pType.equals("MONTH")) 					type = GregorianCalendar.MONTH;
   			else if	(pType.equals("YEAR")) 			type = GregorianCalendar.YEAR;
   			else if (pType.equals("DAY")) 			type = GregorianCalendar.DAY_OF_YEAR;
   			else if (pType.equals("WEEK")) 			type = GregorianCalendar.WEEK_OF_YEAR;
   			else if (pType.equals("WEEK_OF_MONTH")) type = GregorianCalendar.WEEK_OF_MONTH;
   			else if (pType.equals("WEEK_OF_YEAR")) 	type = GregorianCalendar.WEEK_OF_YEAR;

       		GregorianCalendar cal = new GregorianCalendar();
       		cal.setTime(pDate);

       		cal.add(type, pUnits);
       		return cal.getTime();
   		}

    /**
     * Returns the number of days between the two dates.
     * @param  pEndDate 		Date used.
     * @param  pBeginDate 	Date used.
     * @return int	Number of days between the two dates.
     */

    public static int getDaysBetween (java.util.Date pEndDate, java.util.Date pBeginDate)
      { int difInDays  = (int)((pEndDate.getTime() - pBeginDate.getTime()) / (1000 * 60 * 60 * 24));
       	return difInDays;
      }


    /**
 	   * Returns the substitute value if a string is null.
 	   * @param  pStr String used.
 	   * @param  pSubstitute Replacement value.
 	   * @return String	Valid string value.
 	   */

    public static String strNull (String pStr, String pSubstitute)
      { if (pStr == null) return pSubstitute;
       	else              return pStr;
      }


    /**
     * Returns a file path with a double slashes for windows OS.
     * @param path 			Path to add the slashes.
     * @return String
     */

     public static String makeDoubleSlash(String path)
     	{
     		// Every backslash is doubled, for example C:\a becomes C:\\a.
     		StringBuffer sb = new StringBuffer();
     		char[] chars = new char[path.length()];
     		path.getChars(0, path.length(), chars, 0);

     		for (int i=0; i< chars.length; i++)
     			{ sb.append(chars[i]);
     				if (chars[i] == '\\')
     					sb.append('\\');
     			}
     		return sb.toString();
     	}

  }
