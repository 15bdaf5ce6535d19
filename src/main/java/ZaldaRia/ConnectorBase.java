/*
 * Holds state and helpers shared by connectors: a lock object that guards error bookkeeping, two
 * error slots that are thrown and cleared in a fixed order, charset settings kept in a property
 * bag, and a dispatcher that reads or writes named config settings. The constructor needs a
 * non-null lock object before anything else, and it picks the starting charset mode from the
 * default locale. Line-ending and separator constants are filled in once by the static
 * initializer, which also sets a process-wide flag choosing the platform security API.
 */
package ZaldaRia;

import java.io.File;
import java.util.Locale;

public class ConnectorBase
{
  public static final int STATUS_0 = 0;
  public static final int STATUS_508 = 508;
  public static final int STATUS_201 = 201;
  public static final int STATUS_202 = 202;
  public static final int STATUS_285 = 285;
  public static final int STATUS_301 = 301;
  public static final int STATUS_303 = 303;
  public static final int STATUS_304 = 304;
  public static final int STATUS_305 = 305;
  public static final int STATUS_306 = 306;
  public static final int STATUS_699 = 699;
  public static final int STATUS_700 = 700;
  public static final int STATUS_702 = 702;
  public static final int STATUS_NEGATIVE_ONE = -1;
  protected static final int DEFAULT_BUFFER_SIZE = 65536;
  public static final byte[] EMPTY_BYTES = new byte[0];
  public static final char[] EMPTY_CHARS = new char[0];
  public static final String EMPTY_STRING = "";
  public static final int CR = 13;
  public static final int LF = 10;
  public static final String CR_STRING = "\r";
  public static final String LF_STRING = "\n";
  public static final String CRLF = "\r\n";
  public static final String COLON = ":";
  public static final int MODE_1 = 1;
  public static final int MODE_2 = 2;
  public static final int MODE_3 = 3;
  public static final int TYPE_0 = 0;
  public static final int TYPE_1 = 1;
  public static final int TYPE_2 = 2;
  public static final int TYPE_3 = 3;
  public static final int KIND_0 = 0;
  public static final int KIND_1 = 1;
  public static final int KIND_2 = 2;
  public static final int KIND_3 = 3;
  public static final int NONE = 0;
  public static final byte[] CR_BUFFER = new byte[1];
  public static final byte[] LF_BUFFER = new byte[1];
  public static final byte[] CRLF_BUFFER = new byte[2];
  public static final byte[] DOUBLE_CRLF_BUFFER = new byte[4];
  public static String LINE_SEPARATOR;
  public static byte[] LINE_SEPARATOR_BYTES;
  public static String FILE_SEPARATOR;
  /**
   * Static, so writing it through any connector's config changes it for every connector in the
   * process.
   */
  public static boolean USE_PLATFORM_SECURITY_API;
  public static boolean LEGACY_FLAG;
  public boolean ignoreErrors = false;
  protected PropertyBag properties = new PropertyBag(false);
  protected AppException lastError = null;
  protected AppException pendingError = null;
  protected boolean inUse = false;
  /**
   * Guards lastError in setError and throwPendingErrors; it has to be set before either of them
   * runs.
   */
  protected Object syncObject = null;
  
  public Object getSyncObject()
  {
    return this.syncObject;
  }
  
  public void setSyncObject(Object sync)
  {
    if (sync == null) {
      // A null lock is rejected with code 202 because the error methods synchronize on this
      // object.
      throw new AppException(202, "Synchronization object cannot be null.");
    }
    this.syncObject = sync;
  }
  
  public void setDebug(boolean value)
    throws AppException
  {}
  
  protected ConnectorBase(Object what)
  {
    // The lock is set first so any later call that synchronizes on it has an object to lock.
    setSyncObject(what);
    setCharsetMode(getDefaultCharsetMode());
  }
  
  protected int getDefaultCharsetMode()
  {
    Locale loc = Locale.getDefault();
    // Both the Japan locale and the bare Japanese language select mode 1; every other locale, such
    // as en_US, gives 0.
    if ((loc.equals(Locale.JAPAN)) || (loc.equals(Locale.JAPANESE))) {
      return 1;
    }
    return 0;
  }
  
  public void setCharsetMode(int mode)
  {
    this.properties.setCharsetMode(mode);
  }
  
  public int getCharsetMode()
  {
    return this.properties.getCharsetMode();
  }
  
  public void setCharset(String fileEncoding)
  {
    this.properties.setCharset(fileEncoding);
  }
  
  public String getCharset()
  {
    return this.properties.getCharset();
  }
  
  public void setError(Exception ex)
  {
    synchronized (this.syncObject)
    {
      // Only the first error is kept: while one is recorded, later ones are dropped until a null
      // argument clears the slot.
      if (ex == null) {
        this.lastError = null;
      } else if (this.lastError == null) {
        // Errors of other types are wrapped, so the slot always holds an AppException.
        this.lastError = ((ex instanceof AppException) ? (AppException)ex : new AppException(ex));
      }
    }
  }
  
  protected AppException getError()
  {
    return this.lastError;
  }
  
  protected void throwPendingErrors()
    throws AppException
  {
    synchronized (this.syncObject)
    {
      // The last error is thrown first and cleared in finally, so when both slots are set the
      // pending error is only thrown on the next call.
      if (this.lastError != null)
      {
        try
        {
          throw this.lastError;
        }
        finally
        {
          this.lastError = null;
        }
      }
      if (this.pendingError != null)
      {
        try
        {
          throw this.pendingError;
        }
        finally
        {
          this.pendingError = null;
        }
      }
    }
  }
  
  public void setPendingError(AppException ex)
  {
    // Not synchronized, unlike setError and throwPendingErrors.
    this.pendingError = ex;
  }
  
  protected String getConfigProperty(ConfigOption param)
    throws AppException
  {
    String result = "";
    // Each branch either returns the current value as text or, when the option is a write, stores
    // the new value and returns an empty string.
    if (param.has("UsePlatformSecurityAPI"))
    {
      if (param.isRead()) {
        result = "" + USE_PLATFORM_SECURITY_API;
      } else {
        USE_PLATFORM_SECURITY_API = param.getBoolean();
      }
    }
    else if (param.has("UseManagedSecurityAPI"))
    {
      // The managed setting is the inverse view of the same static flag, so after writing false to
      // UsePlatformSecurityAPI this reads back true.
      if (param.isRead()) {
        result = "" + !USE_PLATFORM_SECURITY_API;
      } else {
        USE_PLATFORM_SECURITY_API = (!param.getBoolean());
      }
    }
    else if ((param.has("charset")) || (param.has("encoding")))
    {
      if (param.isRead()) {
        result = getCharset();
      } else {
        setCharset(param.getString());
      }
    }
    else if (param.has("charsetmode"))
    {
      if (param.isRead()) {
        result = "" + getCharsetMode();
      } else {
        setCharsetMode(param.getInt());
      }
    }
    else
    {
      // Names not matched by any branch above are rejected with code 202 rather than ignored.
      throw new AppException(202, "Unknown config property name \"" + param.getName() + "\".");
    }
    return result;
  }
  
  public String getConfigValue(String name)
    throws AppException
  {
    return getConfigProperty(new ConfigOption(name));
  }
  
  public void pushError(AppException ex)
  {
    if (ex != null) {
      // A null error is reported as status 0 with the text OK; otherwise the error's own code and
      // message are passed on.
      onStatus(ex.getCode(), ex.getMessage());
    } else {
      onStatus(0, "OK");
    }
  }
  
  /**
   * Empty hook; subclasses override it to receive the status reports sent by pushError.
   */
  public void onStatus(int code, String description) {}
  
  public int getLength(String str)
  {
    return str.length();
  }
  
  public int compareCaseSensitive(String str1, String str2)
  {
    return str1.compareTo(str2);
  }
  
  public int compareIgnoreCase(String str1, String str2)
  {
    // Both strings are lowercased with the default locale before being compared.
    return str1.toLowerCase().compareTo(str2.toLowerCase());
  }
  
  public int compareFirstN(String data1, String data2, int limit)
  {
    // Each string is cut to at most limit characters, so "abcdef" and "abcxyz" with limit 3
    // compare equal and return 0.
    int len1 = Math.min(data1.length(), limit);
    int len2 = Math.min(data2.length(), limit);
    String lh = StringUtils.substring(data1, 0, len1);
    String rh = StringUtils.substring(data2, 0, len2);
    return lh.compareTo(rh);
  }
  
  public int parseIntSafe(String s)
  {
    // Null or empty input returns 0 instead of throwing.
    if ((s == null) || (s.length() == 0)) {
      return 0;
    }
    int start = 0;
    int end = 0;
    // A leading sign is skipped so the digit scan starts after it.
    if ('-' == s.charAt(0))
    {
      start++;
    }
    else if ('+' == s.charAt(0))
    {
      start++;
    }
    // parse only the leading digits
    for (end = start; (end < s.length()) && (s.charAt(end) >= '0') && (s.charAt(end) <= '9'); end++) {}
    try
    {
      boolean negative = false;
      if ('-' == s.charAt(0)) {
        negative = true;
      }
      if (negative) {
        // For a minus sign the start moves back so the sign is parsed too: "-42px" gives start 0,
        // end 3 and the result -42, while "+7" parses just "7".
        start--;
      }
      return Integer.parseInt(StringUtils.substring(s, start, end));
    }
    catch (Exception ignored) {}
    // Reached when no digits follow the sign or the number does not fit in an int, as with "-" or
    // "99999999999".
    return 0;
  }
  
  public int parseInteger(String val)
  {
    return parseIntSafe(val);
  }
  
  public static String boolToString(boolean value)
  {
    // Booleans are written as "1" or "0", not as true or false.
    return value ? "1" : "0";
  }
  
  public static String intToString(int i)
  {
    return i + "";
  }
  
  public static String asString(String value)
  {
    return value;
  }
  
  static
  {
    USE_PLATFORM_SECURITY_API = true;
    CR_BUFFER[0] = CR;
    LF_BUFFER[0] = LF;
    CRLF_BUFFER[0] = CR;
    CRLF_BUFFER[1] = LF;
    DOUBLE_CRLF_BUFFER[0] = CR;
    DOUBLE_CRLF_BUFFER[1] = LF;
    DOUBLE_CRLF_BUFFER[2] = CR;
    DOUBLE_CRLF_BUFFER[3] = LF;
    // Falls back to CRLF when the line.separator property is absent.
    LINE_SEPARATOR = System.getProperty("line.separator", "\r\n");
    LINE_SEPARATOR_BYTES = StringUtils.toBytes(LINE_SEPARATOR);
    FILE_SEPARATOR = File.separator;
    String java = System.getProperty("java.vm.name");
    // On a VM that reports its name as Dalvik the platform security API is switched off by
    // default.
    if ((java != null) && (java.equalsIgnoreCase("Dalvik"))) {
      USE_PLATFORM_SECURITY_API = false;
    }
    LEGACY_FLAG = false;
  }
}
