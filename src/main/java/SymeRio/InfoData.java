/*
 * Holds a serializable record of user settings and registration state, and checks a registration
 * key by reading characters at fixed positions, mapping them through TextParser.getOrigChar and
 * comparing the results. setRegKey drives the check: it uppercases the key and strips its dashes,
 * fills a to e from a() through e(), then sets valid, m, v and maxuse, calls checkTimePeriod and
 * finally blanks the key if valid is 0. geta through gete, m(), userm() and v() read those shared
 * fields, so they reflect only the latest setRegKey call. The same object also carries paths, the
 * repository URL, the dashboard base path and the Excel cache days.
 */
package SymeRio;

import dbUtil.TextParser;
import dbUtil.log;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class InfoData implements Serializable {
	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable; changing it makes them
	 * fail to deserialize.
	 */
	static final long serialVersionUID = 999999999999990300L;

	private String userName, userKey, regKey, storedRegKey;

	/**
	 * Defaults to 30 days after construction, and getExpiryDate returns this field as is.
	 */
	private Date firstUseDate = TextParser.getAddedDate(30);

	private int noOfUse = 0;

	/* field names are part of the serialized form */
	private String a = "a";

	private String b = "b";

	private String c = "c";

	private String d = "d";

	private String e = "e";

	private String m = "m";

	private String v = "v";

	private String mnth;

	private String yr;

	private String dStr;

	/**
	 * 1 when the latest key check passed, 0 otherwise; v() exposes it.
	 */
	private int valid = 0;

	/**
	 * -1 when e is "Z", otherwise (e.charAt(0) - 64) * 10, so "C" (67) gives 30.
	 */
	private int maxuse;

	private int agreed;

	private String lastSavedPath;

	private String exportPath;

	private String repositoryUrl;

	private String dashboardBasePath;

	private int excelCacheDays;

	public InfoData() {
		regKey = "";
		userKey = "";
		userName = "";
		storedRegKey = "";
		a = "a";
		b = "b";
		c = "c";
		d = "d";
		e = "e";
		m = "m";
		v = "v";
		valid = 0;
		lastSavedPath = "";
		exportPath = "";
		excelCacheDays = 5;
	}

	/**
	 * Any parse failure, including null, sets 0 rather than keeping the old value: "7" gives 7,
	 * "abc" gives 0.
	 */
	public void setExcelCacheDays(String pDays) {
		try {
			excelCacheDays = Integer.parseInt(pDays);
		} catch (Exception ex) {
			excelCacheDays = 0;
		}
	}

	public int getExcelCacheDays() {
		return excelCacheDays;
	}

	public void setExportPath(String pPath) {
		exportPath = pPath;
	}

	public String getExportPath() {
		return exportPath;
	}

	public String getOperationMode() {
		int len = regKey.length();
		if (regKey == null || len <= 20)
			return "DEMO";

		if (len > 20 && regKey.substring(19, 20).equals("C"))
			return "DEMO";
		else
			return "DEMO";

	}

	public void setUser(String pUser) {
		// The name is stored uppercase, so the prefix test in setRegKey compares uppercase text.
		userName = pUser.toUpperCase();
	}

	public String getUser() {
		return userName;
	}

	public void setUserKey(String pKey) {
		userKey = pKey;
	}

	public String getUserKey() {
		return userKey;
	}

	/**
	 * Replaces the key only while the current one is shorter than 20 characters; a rejected key is
	 * blanked to " ", so a new key is accepted after a failure.
	 */
	public void checkRegKey(String pRegKey) {
		if (regKey == null || regKey.length() < 20)
			setRegKey(pRegKey);
	}

	public void setRegKey(String pRegKey) {
		boolean firstTimer = false;
		if (storedRegKey.equals("0000-0000-000m-mm00-000-000"))
			firstTimer = true;

		// From here on, positions index the key without dashes: in the layout comment below, 10
		// and 11 are A and B, 12 is C, 14 is E, 15 is F, and 16 to 18 are G, H and I. The key
		// needs at least 19 characters after stripping, or c() through e() throw.
		regKey = pRegKey.toUpperCase().replaceAll("-", "");

		a = a();

		b = b();

		c = c();

		d = d();

		e = e();

		// the last three characters must repeat the type, flag and use codes
		int len = regKey.length();

		// The last three characters (J, K, L in the layout) must equal the decoded c, d and e
		// joined together.
		if (regKey.substring(len - 3, len).equals(c + d + e)) {
			valid = 1;
			log.put("this: l3 good");
		} else
			valid = 0;

		// When d is "X", the key also requires the user name to start with the prefix decoded by
		// a().
		if (valid > 0 && d.equalsIgnoreCase("X")) {
			/* the user name must start with the encoded prefix */
			log.put("this :" + userName + " , a: " + a);
			if (userName.toUpperCase().startsWith(a))
				valid = 1;
			else {
				valid = 0;
				log.put(userName + " <> " + a);
			}
		}

		// Maps the type code c to a mode name; a code not listed leaves m as it was.
		if (valid == 1) {

			if (c.equals("A"))
				m = "ADMIN_FULL";

			if (c.equals("B"))
				m = "VIEW_FULL";
			if (c.equals("C"))
				m = "DEMO";

			if (c.equals("D"))
				m = "BASIC";

			if (c.equals("E"))
				m = "BETA";

			if (c.equals("Z"))
				m = "SUPER";

			if (c.equals("F"))
				m = "RESTRICTED";

			if (c.equals("T"))
				m = "Limited Time";

			if (firstTimer)
				noOfUse = 0;

		}

		// 0123-4567-89AB-CDEF-GHI-JKL

		v = "*";
		// Decodes position 14 into the version marker v and keeps the key only if it equals
		// Global.major; a key that fails earlier leaves v as "*".
		if (valid == 1) {
			String dummy = "";

			dummy = dummy + TextParser.getOrigChar(regKey.charAt(14), 1);

			v = dummy;

			log.put("id: version ->" + dummy + " ->" + Global.major);

			if (dummy.equalsIgnoreCase(String.valueOf(Global.major)))
				valid = 1;
			else
				valid = 0;
		}

		// maxuse is set whether or not the key passed.
		if (e.equalsIgnoreCase("Z"))
			maxuse = -1;
		else
			maxuse = (e.charAt(0) - 64) * 10;

		// Runs after the other checks and, for a time licence, overwrites valid with the result of
		// the date check.
		checkTimePeriod();

		// Keeps the dashed key as given in storedRegKey only when valid; otherwise both keys
		// become " ".
		if (valid == 0) {
			regKey = " ";
			storedRegKey = " ";
		} else
			storedRegKey = pRegKey;

	}

	/**
	 * For a time licence (c "T", d "Y"), builds the end date as month/28/year: the month comes
	 * from b's second character minus 64, the year from position 15, padded to two digits, so
	 * values 3 and 7 give "3/28/07". valid becomes 1 while x + 3 >= 0, and a parse failure leaves
	 * valid unchanged.
	 */
	public void checkTimePeriod() {
		if (c.equals("T") && d.equals("Y")) {
			/* time period license - check validity */
			mnth = "";
			mnth = mnth + (b.charAt(1) - 64);

			yr = "";
			yr = yr + (TextParser.getOrigChar(regKey.charAt(15), 2) - 64);

			if (yr.length() < 2)
				yr = "0" + yr;

			dStr = mnth + "/28/" + yr;
			log.put("d str - " + dStr);
			m = m + " expires on " + dStr;
			try {
				java.util.Date date = new java.text.SimpleDateFormat("MM/dd/yy").parse(dStr);
				log.put("converted - " + date.toString());

				int x = 0;
				x = TextParser.getDaysBetween(date, TextParser.getAddedDate(0));

				if (x + 3 >= 0)
					valid = 1;
				else {
					valid = 0;
					log.put("Time period expired");
				}

			} catch (Exception e) {
				/* invalid date */
				log.put("date error");
			}
		}
	}

	/**
	 * Repeats the date check using the dStr stored by checkTimePeriod. For any other licence it
	 * compares v with Global.major, and a null v gives 0.
	 */
	public void checkVersion() {
		log.put("checking time period");
		if (c.equals("T") && d.equals("Y")) {
			/* time period license - check validity */
			try {
				java.util.Date date = new java.text.SimpleDateFormat("MM/dd/yy").parse(dStr);
				log.put("converted - " + date.toString());

				int x = 0;
				x = TextParser.getDaysBetween(date, TextParser.getAddedDate(0));

				if (x + 3 >= 0)
					valid = 1;
				else {
					valid = 0;
					log.put("Time period expired");
				}

			} catch (Exception e) {
				/* invalid date */
				log.put("date error");
			}
		} else {
			if (v == null)
				valid = 0;
			else if (v.equalsIgnoreCase(String.valueOf(Global.major)))
				valid = 1;
			else
				valid = 0;
		}
	}

	public boolean expired() {
		boolean b = false;

		return b;
	}

	public String licState() {
		String s = "Valid";
		if (expired())
			s = "Expired";

		return s;
	}

	public int v() {
		return valid;
	}

	public String getStoredRegKey() {
		return storedRegKey;
	}

	public String getRegKey() {
		return regKey;
	}

	public String geta() {
		return a;
	}

	/**
	 * The prefix length is the character at position 12, decoded, minus 65; for example, a decoded
	 * 'E' (69) gives 4. The first len characters are then copied, with characters below 'A' (code
	 * 65) kept as they are and letters decoded with mode 0.
	 */
	public String a() {
		// 0123-4567-89AB-CDEF-GHI-JKL

		char keyChar[] = regKey.toCharArray();
		int len = TextParser.getOrigChar(keyChar[12], 1) - 65;
		String dummy = "";
		int ascii = 0;
		log.put("length " + len);
		for (int i = 0; i < len; i++) {
			ascii = (int) keyChar[i];
			if (ascii < 65) {
				dummy = dummy + keyChar[i];
			} else {
				dummy = dummy + (TextParser.getOrigChar(keyChar[i], 0));
			}
		}
		return dummy;
	}

	/**
	 * Decodes positions 10 and 11 with mode 1; characters below 'A' pass through unchanged.
	 */
	public String b() {
		// 0123-4567-89AB-CDEF-GHI-JKL

		char keyChar[] = regKey.toCharArray();
		String dummy = "";
		int ascii = 0;
		for (int i = 10; i < 12; i++) {
			ascii = (int) keyChar[i];
			if (ascii < 65) {
				dummy = dummy + keyChar[i];
			} else {
				dummy = dummy + (TextParser.getOrigChar(keyChar[i], 1));
			}
		}
		return dummy;
	}

	public String c() {
		String dummy = "";
		dummy = dummy + (TextParser.getOrigChar(regKey.charAt(16), 2));
		return dummy;
	}

	public String d() {
		String dummy = "";
		dummy = dummy + (TextParser.getOrigChar(regKey.charAt(17), 2));
		return dummy;
	}

	public String e() {
		String dummy = "";
		dummy = dummy + (TextParser.getOrigChar(regKey.charAt(18), 2));
		return dummy;
	}

	/**
	 * Logs the whole key decoded with mode 0 for positions 0-9, mode 1 for 10-14 and mode 2 from
	 * 15 on; no field changes.
	 */
	public void x() {
		String dummy = "";
		int ascii;

		char keyChar[] = regKey.toCharArray();

		for (int i = 0; i < keyChar.length; i++) {
			// 0123-4567-89AB-CDEF-GHI-JKL
			ascii = (int) keyChar[i];

			if (ascii < 65)
				dummy = dummy + keyChar[i];
			else if (i >= 0 && i <= 9)
				dummy = dummy + TextParser.getOrigChar(keyChar[i], 0);
			else if (i >= 10 && i <= 14)
				dummy = dummy + TextParser.getOrigChar(keyChar[i], 1);
			else if (i >= 15)
				dummy = dummy + TextParser.getOrigChar(keyChar[i], 2);

		}
		log.put("Orig Str = " + dummy);
	}

	public int getUseCount() {
		return noOfUse;
	}

	public void incrementUseCount() {
		noOfUse++;
	}

	public String getb() {
		return b;
	}

	public String getc() {
		return c;
	}

	public String getd() {
		return d;
	}

	public String gete() {
		return e;
	}

	public String m() {
		return m;
	}

	/**
	 * Turns the mode into a display name; RESTRICTED also uses e, and any unmatched combination
	 * returns m itself.
	 */
	public String userm() {
		if (m.equals("ADMIN_FULL"))
			return "Professional Designer Edition";

		if (m.equals("VIEW_FULL"))
			return "Advanced Viewer Edition";

		else if (m.equals("BASIC"))
			return "Basic Edition";

		else if (m.equals("RESTRICTED")) {
			if (e.equals("A"))
				return "MySQL Documentor";
			if (e.equals("B"))
				return "Oracle Documentor";
			if (e.equals("C"))
				return "DB2 Documentor";
			if (e.equals("D"))
				return "Discoverer Documentor";
			if (e.equals("E"))
				return "SQL Server Documentor";
			if (e.equals("F"))
				return "PostgreSQL Documentor";
		} else if (m.equals("SUPER"))
			return "Super Dooper Access";

		return m;
	}

	public void setAgreed(int flag) {
		agreed = flag;
	}

	public int getAgreed() {
		return agreed;
	}

	public Date getExpiryDate() {
		return firstUseDate;
	}

	public int getDaysLeft() {
		int x = TextParser.getDaysBetween(Global.thisData.getExpiryDate(), TextParser.getAddedDate(0));

		return x;
	}

	public String getLastSavedPath() {
		return lastSavedPath;
	}

	public void setLastSavedPath(String pPath) {
		lastSavedPath = pPath;
	}

	public void setRepositoryUrl(String pUrl) {
		repositoryUrl = pUrl;
	}

	public String getRepositoryUrl() {
		return repositoryUrl;
	}

	/**
	 * False for a null or empty URL.
	 */
	public boolean repositoryExists() {
		if (repositoryUrl == null || repositoryUrl.length() == 0)
			return false;
		return true;
	}

	public void setDashboardBasePath(String pUrl) {
		dashboardBasePath = pUrl;
	}

	public String getDashboardBasePath() {
		return dashboardBasePath;
	}

	/**
	 * False for a null or empty path.
	 */
	public boolean dashboardBasePathExists() {
		if (dashboardBasePath == null || dashboardBasePath.length() == 0)
			return false;
		return true;
	}
}
