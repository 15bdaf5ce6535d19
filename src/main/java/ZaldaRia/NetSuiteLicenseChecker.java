/*
 * Verifies that a license is installed, activated and unexpired, and turns it into a runtime key
 * or a descriptive exception. checkMachineKey looks for a license file beside the driver jar, then
 * in a dot-folder under the user's home, then as a class-path resource. It reads a registry-style
 * section from that file, decodes and verifies the license and its activation entry, and applies
 * the control-ID and expiration rules. Numeric statuses flow back up, and any nonzero status
 * becomes a thrown exception. checkRuntimeKey tries a supplied runtime key first and falls back to
 * this machine check.
 */
package ZaldaRia;

import cdata.jdbc.netsuite.netsuite2015LicenseInstaller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Hashtable;

public class NetSuiteLicenseChecker extends LicenseBase {

  // license string remembered by the first runtime key check that falls back to the machine key
  private static String machineKey = "";

  /**
   * Holds the absolute path of the last license file found. findLicenseFilePath reuses it only
   * while that file still exists, and sets it to null whenever a lookup fails.
   */
  private static String cachedLicensePath = null;

  /**
   * Names the section sought inside the license file. readLicenseFromRegistry wraps it as a
   * [HKEY_LOCAL_MACHINE\...] header, and checkLicenseForControl appends \controlID to it for
   * per-control sections.
   */
  private static final String REGISTRY_KEY_PATH = "SOFTWARE\\CData\\RT\\DNRAV";

  public static String GetMachineKey() {
    return machineKey;
  }

  /**
   * Maps statuses 9 and 8 to short placeholder texts; every other code yields null.
   */
  static String getErrorMessage(int errorcode) {
    if (errorcode == 9)
      return "<EXPIRED TRIAL KEY>";
    if (errorcode == 8)
      return "<LICENSE ACTIVATION REQUIRED>";
    return null;
  }

  public static void checkRuntimeKey(int v, Class clazz, String unused2, int[] errorvar) {
    // Appends a NUL before converting so the byte form ends in a terminator, as
    // verifyRuntimeKeyString also does. A null key stays null, and verifyRuntimeKeyBytes then
    // returns 18.
    checkRuntimeKey(v, clazz, unused2 != null ? getBytes(unused2 + '\0') : null, errorvar);
  }

  public static void checkRuntimeKey(int v, Class clazz, byte[] unused2, int[] errorvar) {
    // Only a nonzero result, meaning a missing or rejected key, triggers the machine-license
    // check. A valid runtime key returns without touching errorvar.
    if (verifyRuntimeKeyBytes(v, clazz, unused2) != 0) {
      try {
        String[] unused = { "" };
        // Passes errorvar in the expiration slot, so it gets -1 first and then the days left when
        // a license is valid. Status codes go to a throwaway array. unused[0] receives the license
        // string.
        checkMachineKey(v, clazz, new int[1], unused, true, errorvar);
        // Only the first successful fallback fills machineKey; later calls leave it unchanged.
        if (machineKey.equals(""))
          machineKey = unused[0];
      }
      catch (java.lang.Exception e) {
        // Outside a Dalvik VM any failure is rethrown unchecked with its message; on Dalvik, 10 is
        // written into errorvar instead.
        String name = System.getProperty("java.vm.name");
        if (!(name != null && name.equalsIgnoreCase("Dalvik")))
          throw new RuntimeException(e.getMessage());
        errorvar[0] = 10;
      }
    }
  }

  static int verifyRuntimeKeyString(int f, Class clazz, String key) {
    return verifyRuntimeKeyBytes(f, clazz, key != null ? getBytes(key + '\0') : null);
  }

  static int verifyRuntimeKeyBytes(int d, Class clazz, byte[] rep) {
    // A status of 18 means no runtime key was supplied.
    if (rep == null)
      return 18;
    // The verifier uses the transformed second key table; fillKeyTableB writes 16 bytes, leaving
    // the 17th byte zero.
    byte[] b = new byte[17];
    fillKeyTableBDefault(b);
    return LIC_VERIFY_RTKEY(rep, b, d);
  }

  /**
   * Writes a fixed 16-byte sequence into b, which must hold at least 16 bytes, and passes it
   * through transformKey with two fixed bytes when d is nonzero. fillKeyTableB differs only in the
   * last byte.
   */
  static void fillKeyTableA(byte[] b, int d) {
    int i = 0;
    b[i++] = 'K';
    b[i++] = 'E';
    b[i++] = 'Y';
    b[i++] = '_';
    b[i++] = 'P';
    b[i++] = 'L';
    b[i++] = 'A';
    b[i++] = 'C';
    b[i++] = 'E';
    b[i++] = 'H';
    b[i++] = 'O';
    b[i++] = 'L';
    b[i++] = 'D';
    b[i++] = 'E';
    b[i++] = 'R';
    b[i++] = '_';
    if(d != 0)
      transformKey(b, (byte)'R', (byte)'V');
  }
  /**
   * Every caller in this class uses the transformed form of both tables (d = 1).
   */
  static void fillKeyTableADefault(byte[] b) {
    fillKeyTableA( b, 1 );
  }
  static void fillKeyTableB(byte[] b, int d) {
    int i = 0;
    b[i++] = 'K';
    b[i++] = 'E';
    b[i++] = 'Y';
    b[i++] = '_';
    b[i++] = 'P';
    b[i++] = 'L';
    b[i++] = 'A';
    b[i++] = 'C';
    b[i++] = 'E';
    b[i++] = 'H';
    b[i++] = 'O';
    b[i++] = 'L';
    b[i++] = 'D';
    b[i++] = 'E';
    b[i++] = 'R';
    b[i++] = '2';
        if(d != 0)
            transformKey(b, (byte) 'R', (byte) 'V');
  }
    static void fillKeyTableBDefault(byte[] b) {
	    fillKeyTableB( b, 1 );
    }

  /**
   * Loads the license as a class-path resource through the installer class's loader, as a last
   * resort. It returns null when the loader or the resource is absent, which the caller turns into
   * status 6.
   */
  private static Reader openLicenseReader() {
    ClassLoader classLoader = new netsuite2015LicenseInstaller().getClass().getClassLoader();
    if (classLoader == null)
      return null;
    InputStream inputStream = classLoader.getResourceAsStream("cdata.jdbc.netsuite.lic");
    if (inputStream == null)
      return null;
    return new InputStreamReader(inputStream);
  }

  /**
   * Rebuilds the expected path beside the jar for error messages only. Unlike findLicenseFilePath,
   * it neither checks that the file exists nor converts backslashes, and it returns an empty
   * string when it cannot build a path.
   */
  private static String locateJarLicensePath() {
    String jarPath = "";
    try {
      Class c = new netsuite2015LicenseInstaller().getClass();
      String resourcePath = "/" + c.getName().replace('.', '/') + ".class";
      // If getResource returns null, the resulting exception is caught and the empty path is
      // returned.
      String localPath = c.getResource(resourcePath).getFile();
      int start = 0;
      if (localPath.startsWith("file:")) {
        start = 5;
      }
      // A class inside a jar has a URL file part like file:/dir/x.jar!/pkg/C.class, so text after
      // '!' is ignored when searching for the jar name.
      int end = localPath.indexOf("!");
      if (end < 0) {
        end = localPath.length();
      }
      int jarIndex = localPath.lastIndexOf("cdata.jdbc.netsuite.jar", end);
      if (jarIndex < 0) {
        jarIndex = localPath.lastIndexOf("deploy.jar", localPath.length());
      }
      if (jarIndex < 0) {
        jarIndex = localPath.lastIndexOf(resourcePath, localPath.length());
      }
      if (jarIndex < 0) {
        jarIndex = localPath.length();
      }
      int lastSlashIndex = localPath.lastIndexOf("/", jarIndex);
      if (lastSlashIndex >= 0) {
        String directory = localPath.substring(start, lastSlashIndex);
        jarPath = URLDecoder.decode(directory + "/cdata.jdbc.netsuite.lic");
        return jarPath;
      }
    }
    catch (Exception e) {
      return jarPath;
    }
    jarPath =  "";
    return "";
  }

  /**
   * Builds the home dot-folder license path for error messages without checking that it exists. It
   * is empty when user.home is unset.
   */
  private static String locateHomeLicensePath() {
    String home = System.getProperty("user.home");
    String homeLicensePath = "";
    try {
      if (home != null) {
        if (!home.endsWith(File.separator)) {
          home = home + File.separator;
        }
        homeLicensePath = URLDecoder.decode(home + ".CData" + File.separator + "cdata.jdbc.netsuite.lic");
      }
    }
    catch (Exception e) {
    }
    return homeLicensePath;
  }

  /**
   * Searches the cached path if it still exists, then the folder holding the driver jar (or
   * deploy.jar, or the class file's own folder), then the home dot-folder. A null result makes the
   * caller fall back to the class-path resource.
   */
  private static String findLicenseFilePath() {

    if (cachedLicensePath != null && new File(cachedLicensePath).exists()) {
      return cachedLicensePath;
    }

    Class tClass = new netsuite2015LicenseInstaller().getClass();
    String cString = "/" + tClass.getName().replace('.', '/') + ".class";
    URL tURL = tClass.getResource(cString);
    if (tURL == null) {
      cachedLicensePath = null;
      return cachedLicensePath;
    }

    String spPath = tURL.getFile();
    // On Windows, backslashes become slashes so the '/'-based searches below work.
    if (File.separator.equals("\\")) {
      spPath = spPath.replace('\\', '/');
    }

    int pIndex = 0;

    if (spPath.startsWith("file:")) {
      pIndex = 5; //'file:'
    }

    int eIndex = spPath.indexOf("!");
    if (eIndex < 0) {
      eIndex = spPath.length();
    }
    // Example: for file:/opt/lib/<jar>!/p/C.class with a matching jar name, pIndex is 5 and the
    // last '/' before the jar is at index 13, so filePath is /opt/lib.
    int jIndex = spPath.lastIndexOf("cdata.jdbc.netsuite.jar", eIndex);

    if (jIndex < 0) {
      // If the cdata.jdbc.netsuite.jar file is not present, we must be executing from the deploy.jar.
      jIndex = spPath.lastIndexOf("deploy.jar", spPath.length());
    }

    if (jIndex < 0) {
      // Some odd case where the path is not what we would normally expect, but the class exists.
      jIndex = spPath.lastIndexOf(cString, spPath.length());
    }

    if (jIndex < 0) {
      // Fall back to the end of the path.
      jIndex = spPath.length();
    }

    int ci = spPath.lastIndexOf("/", jIndex);

    if (ci < 0) {
      // The license is in some unexpected location, give up.
      cachedLicensePath = null;
      return cachedLicensePath;
    }

    String filePath = spPath.substring(pIndex, ci);

    // URLDecoder turns escapes such as %20 back into characters before the existence check.
    File tFile = new File(URLDecoder.decode(filePath + "/cdata.jdbc.netsuite.lic"));
    if (tFile.exists()) {
      cachedLicensePath = tFile.getAbsolutePath();
      return cachedLicensePath;
    }

    // Next, try their home directory in a .CData folder.
    String home = System.getProperty("user.home");
    if (home != null) {

      if (!home.endsWith(File.separator)) {
        home = home + File.separator;
      }

      File dirFile = new File(URLDecoder.decode(home + ".CData" + File.separator + "cdata.jdbc.netsuite.lic"));
      if (dirFile.exists()) {
        cachedLicensePath = dirFile.getAbsolutePath();
        return cachedLicensePath;
      }
    }

    // All else has failed. Let the error messages help with resolution.
    cachedLicensePath = null;
    return cachedLicensePath;
  }

  /**
   * Strips characters listed in toTrim from both ends, and returns the same instance when nothing
   * is removed. lastKept ends as the start index and firstKept as the end index. For example,
   * "abc" wrapped in quotes, with a quote as toTrim, gives substring(1,4), which is abc.
   */
  private static String trimChars(String value,String toTrim) {
    char[] valueChars = value.toCharArray();
    int firstKept = valueChars.length;
    int lastKept = 0;
    for (lastKept = 0; lastKept<firstKept && toTrim.indexOf(valueChars[lastKept])> -1; lastKept++)
      ;
    for(; firstKept > lastKept && toTrim.indexOf(valueChars[firstKept - 1]) > -1;firstKept--)
      ;
    return (lastKept > 0 || firstKept < valueChars.length)
           ? value.substring(lastKept,firstKept)
           : value;
  }

  /**
   * Treats the license file as registry-export text. It collects quoted key=value lines after the
   * section header, up to a blank line or the end of the file. The @ entry holds the license. The
   * entry named by the node ID, or * for licenses needing no activation, holds the activation key.
   * It returns 6 when the license is not found, 7 or 10 for a bad license, 8 when it is not
   * activated, and otherwise the expiration check result.
   */
  private static int readLicenseFromRegistry(String location, byte[] mak, String[] file, byte[][] lic) throws java.io.IOException {
    // s starts as the NUL-terminated '*' wildcard and is replaced by the machine node ID only for
    // licenses that require activation.
    byte[] s = new byte[20];
    s[0] = '*';
    s[1] = '\0';
    int i = 0;
    String filePath =  findLicenseFilePath();
    java.io.Reader stream = null;
    if (filePath == null)
      stream = openLicenseReader();
    else
      stream = new FileReader(filePath);
    if (stream == null)
      return 6;
    Hashtable t = new Hashtable();
    BufferedReader reader = new BufferedReader(stream);
    try {
      // The header comparison ignores case; reaching the end of the file without the header
      // returns 6.
      String line, subKey = "[HKEY_LOCAL_MACHINE\\" + location + "]";
      while ((line = reader.readLine()) != null && !line.equalsIgnoreCase(subKey));

	    if (line == null)
        return 6;

      String quote = "\"";
      while ((line = reader.readLine()) != null && line.length() != 0) {
        // Every line in the section must contain '=', since an index of -1 would make substring
        // throw StringIndexOutOfBoundsException.
        int index = line.indexOf("=");
        String key = line.substring(0, index);
        String value = line.substring(index + 1);
        // Quotes are stripped from keys and values; a duplicate key keeps the later value.
        t.put(trimChars(key, quote), trimChars(value, quote));
        }
    }
    finally {
      reader.close();
    }
    if (!t.containsKey("@"))
      return 6;
    file[0] = (String) t.get("@");
    lic[0] = getBytes(file[0] + '\0');
    // Decodes the license bytes in place. A zero first byte afterwards gives status 7, and byte 5
    // holds the license class tested next.
    decodeLicense(lic[0], 0);
    if (lic[0][0] == 0)
      return 7;
    if (!LIC_CLASS_VALID(lic[0][5]))
      return 10;
    if (LIC_CLASS_NOACTIVATION(lic[0][5])) {
      s[0] = '*';
      s[1] = '\0';
    }
    else
      s = getBytes(LIC_GETNODEID());
    String aid = null;
    String key = null;
    byte[] activationKey;
    try {
      // Only the first 8 bytes of the node ID name the activation entry; any ID starting with '*'
      // is looked up as just *.
      aid = getString(s, 0, 8);
      if (aid.charAt(0) == '*')
        aid = "*";
      if (t != null)
        key = (String) t.get(aid);
      if (key == null)
        return 8;
      activationKey = getBytes(key + '\0');
    }
    catch(java.lang.Exception e) {
      return 8;
    }
    int ret;
    // For wildcard licenses no node ID is passed to the signature check.
    if (s[0] == '*')
      ret = LIC_VERSIG(lic[0], null, activationKey, mak);
    else
      ret = LIC_VERSIG(lic[0], s, activationKey, mak);
    if (ret != 0)
      return 8;
    return LIC_CHECK_EXPIRATION(lic[0]);
  }

  /**
   * Applies the single-control rule after reading the main section. Such a license names its
   * control in bytes 6 and 7 as two decimal digits; for example, '0','7' means control 7. On a
   * mismatch, the location\controlID section is tried. A 5 from that lookup returns the first
   * status. A license there that is not single-control, or that names another control, gives 10 or
   * 11.
   */
  private static int checkLicenseForControl(String location, byte[] mak, int controlID, String[] file, byte[][] lic) throws java.io.IOException {
    int status = readLicenseFromRegistry(location, mak, file, lic);
    if (status != 0) {
      return status;
    }
    if (lic[0] == null) {
      return status;
    }
    if (!(LIC_CLASS_SINGLECONTROL(lic[0][5]))) {
      return status;
      }
    if (controlID == 10*(lic[0][6]-'0')+lic[0][7]-'0') {
      return 0;
    }
    int cStatus = status;
    status = readLicenseFromRegistry(location + "\\" + controlID, mak, file, lic);
    if (status != 0) {
      if (status == 5) {
        return cStatus;
      }
      return status;
    }
    if (!(LIC_CLASS_SINGLECONTROL(lic[0][5]))) {
      return 10;
      }
    if (controlID == 10*(lic[0][6]-'0')+lic[0][7]-'0') {
      return 0;
    }
    return 11;
  }


  public static String checkMachineKey(int controlID, Class clazz, int[] status) throws java.lang.Exception {
    int exp[] = new int[1];
    String file[] = new String[1];
    return checkMachineKey(controlID, clazz, status, file, true, exp);
  }

  /**
   * On a valid license, useit false returns display text: the trial notice or the raw license.
   * useit true returns a 128-character runtime key, or null for expiring or non-embeddable
   * licenses. Any nonzero status throws an exception whose code letter is 'A' plus the status; for
   * example, 8 gives I.
   */
  public static String checkMachineKey(int controlID, Class clazz, int[] errorcode, String[] file, boolean useit, int[] expmap) throws java.lang.Exception {
	  String kString = "";
    byte [] mak = new byte [16];
    fillKeyTableADefault ( mak );
    expmap[0] = -1;
    byte[][] lic = new byte[1][];
    errorcode[0] = checkLicenseForControl(REGISTRY_KEY_PATH, mak, controlID, file, lic);
    // An unactivated expiring license is accepted when the App Engine URL fetch class is on the
    // class path. Otherwise Class.forName throws and the status stays 8.
    if (errorcode[0] == 8 && LIC_CLASS_EXPIRING(lic[0][5])) {
      try {
        if (Class.forName("com.google.appengine.api.urlfetch.URLFetchService") != null) {
          errorcode[0] = 0;
        }
      }
      catch(Exception e) {
      }
    }
    if (errorcode[0] == 0) {
      // expmap receives the days left only on success; it stays -1 otherwise.
      expmap[0] = LIC_DAYS_TO_EXPIRATION(lic[0]);
      if (!useit) {
        if (LIC_CLASS_EXPIRING(lic[0][5]))
          kString = "EXPIRING TRIAL [" + LIC_DAYS_TO_EXPIRATION(lic[0]) + " DAYS LEFT]";
        else {
          kString = file[0];
        }
        return kString;
      }
      if (LIC_CLASS_EXPIRING(lic[0][5]))
        return null;
      if (!LIC_CLASS_EMBEDDABLE(lic[0][5]))
        return null;
      byte[] encKeyBytes = new byte[16];
      fillKeyTableBDefault(encKeyBytes);
      byte[] outBytes = new byte[129];
      // The license text is padded with spaces and NUL-terminated before the key is made. Only the
      // first 128 of the 129 output bytes become the string.
      LIC_MAKE_RTKEY(outBytes, getBytes(file[0] + "                                           \0"), encKeyBytes);
      kString = getString(outBytes, 0, 128);
      return kString;
    }

    String message;
    switch (errorcode[0]) {
      case 9:
        message = "This system contains a trial license for {0} that has expired.  Please visit {1} or email {2} for information on purchasing a license or extending your trial [code: {3} nodeid: {4}].";
        break;
      case 8:
        message = "This system contains a license for {0} that has been installed but not activated.  You must run setup in order to activate the license on this system [code: {3} nodeid: {4}].";
        break;
      default: {
        String jarPath = locateJarLicensePath();
        String homePath = locateHomeLicensePath();
        message = "Could not find a valid license for using {0} on this system.  To obtain a trial license, please visit {1} or email {2} [code: {3} nodeid: {4}].";
        // The path hint with placeholders {5} and {6} is added only when at least one path could
        // be built.
        if(!jarPath.equals("")||!homePath.equals("")){
          message = "Could not find a valid license for using {0} on this system.  To obtain a trial license, please visit {1} or email {2} [code: {3} nodeid: {4}]." + "If you believe you already have a license, please check the following path(s):" +
              "{5}, {6}." ;
        }
      }
    }
    int errorValue = errorcode[0];
    String keyLetter = "" + (char) ('A' + errorValue);
    String nodeId = LIC_GETNODEID();
    String product = "ExampleSoft JDBC Driver for NetSuite 2015";
    String site = "www.examplesoft.example";
    String email = "sales@examplesoft.example";

    String jarPath = locateJarLicensePath();
    String homePath = locateHomeLicensePath();

    // Passes five arguments when both paths are empty, and seven, adding the two paths, when
    // either path is non-empty.
    if (jarPath.equals("") && homePath.equals("")) {
      throw NetsuiteErrorFactory.createException("LicenseException:" + keyLetter, message, new Object[] {
          product, site, email, Character.valueOf((char) ('A' + errorValue)), nodeId
      });
    }
    else {
      throw NetsuiteErrorFactory.createException("LicenseException:" + keyLetter, message, new Object[] {
          product, site, email, Character.valueOf((char) ('A' + errorValue)), nodeId, jarPath, homePath
      });
    }
  }

    /**
     * Reports whether the license found is an expiring trial, ignoring the returned status. lic[0]
     * is checked for null and length because a failed lookup can leave it unset.
     */
    public static boolean checkTrial(int controlID) throws IOException {
    	byte [] mak = new byte [16];
    	fillKeyTableADefault ( mak );
      	byte[][] lic = new byte[1][];
      	checkLicenseForControl(REGISTRY_KEY_PATH, mak, controlID, new String[1], lic);
    	return (lic[0] != null && lic[0].length > 5 && LIC_CLASS_EXPIRING(lic[0][5]));
    }
}
