package ZaldaRia;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class DateUtil
{
    /**
     * Returns null, never throws, when the string does not match this one format in full.
     */
    static Date parseWithFormat(String formatString, String dateString) {
        Date date = null;

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(formatString, LOCALE);
            java.text.ParsePosition position = new java.text.ParsePosition(0);
            // The ParsePosition overload returns null on failure instead of throwing.
            date = dateFormat.parse(dateString, position);
            // Without this check a format that matches only the start of the string would win and
            // silently drop the rest.
            if (position.getIndex() != dateString.length()) date = null; // trailing text: not this format
        } catch (Exception ex) {
            // do nothing, parsing failed.  exception not needed
        }

        return date;
    }

    /**
     * Order matters: parseAnyFormat returns the first format that consumes the whole string, so
     * put more specific patterns first.
     */
    public final static String[] DATE_FORMATS = new String[] {
            "EEE, d MMM yy HH:mm:ss z", // date format for RFC 822/1123 (2 digit year)
            "EEE, d MMM yyyy HH:mm:ss z", // date format for RFC 822/1123 (4 digit year)
            "d MMM yy HH:mm:ss z", // another common variation
            "d MMM yyyy HH:mm:ss z", // another common variation
            "MM/dd/yyyy HH:mm:ss",
            "EEEE, MMMM dd, yyyy h:mm:ss a",
            "yyyy'-'MM'-'dd'T'HH':'mm':'ss.SSSXXX", // ISO 8601 with fraction and offset (or Z)
            "yyyy'-'MM'-'dd'T'HH':'mm':'ssXXX", // ISO 8601 with offset (or Z)
            "yyyy'-'MM'-'dd'T'HH':'mm':'ss.SSS",
            "yyyy'-'MM'-'dd'T'HH':'mm':'ss", // date format for ISO 8601 formatted dates
            "yyyy'-'MM'-'dd HH':'mm':'ss'Z'", // date format for ISO 8601 formatted dates (time in UTC)
            "M/d/yyyy hh:mm:ss a",
            "M/d/yyyy hh:mm a",
            "EEEE, MMMM dd, yyyy h:mm:ss a",
            "EEEE, MMMM dd yyyy h:mm a",
            "yyMMddHHmmssZ", // ASN.1 UTC Time
            "yyyyMMddHHmmssZ",
            "yyyyMMddHHmmss'Z'",
            "yyMMddHHmmss'Z'",
            "yyMMddHHmmsszzzz",
            "yyyyMMddHHmmsszzzz",
            "yyyyMMddHHmmssSSSS",
            "dd-MMM-yyyy HH:mm:ss"
    };

    /**
     * A fixed US locale makes English month and day names parse and format the same on any default
     * locale.
     */
    private static Locale LOCALE = Locale.US;

    public static String formatNow( String format )
    {
        // Uses the current system time in the default time zone.
        return new DateUtil().formatPattern( format );
    }

    static Date parseDate( String dateString ) {
        // Throws AppException 202 if no entry in DATE_FORMATS matches.
        return parseAnyFormat(dateString, true);
    }

    static Date parseAnyFormat(String dateString, boolean rfc) {
        try
        {
            Date date = null;
            for (int i = 0; i < DATE_FORMATS.length; i++) {
                if ((date = parseWithFormat(DATE_FORMATS[i], dateString)) != null)
                {
                    return date;
                }
            }
        } catch (Exception ex)
        {
            // Intentionally left blank.
        }

        // Reached only when no format consumed the whole string.
        throw new AppException(202, "Date string is in an unknown format.");
    }

    static String formatDate(Date date, String format){
        String value = null;
        SimpleDateFormat sdf = null;
        try {
            sdf = new SimpleDateFormat(format, LOCALE);
            value = sdf.format(date);
        } catch (Exception ax) {
            // An invalid pattern and a null date both end up as code 202.
            throw new AppException(202, "Could not understand date format string.");
        }
        return value;
    }

    /**
     * Parses a date string with one of the well-known date formats in the DateUtil class, then
     * formats it in the MM/dd/yyyy HH:mm:ss format.  If the date string is not in one of the well-known
     * formats then an Exception is thrown.
     *
     * @param dateString
     *  the string representation of a date
     * @return
     *  a String in the "MM/dd/yyyy HH:mm:ss" format.
     * @throws
     *  AppException if the date string could not be parsed using any of the well-known date formats.
     */
    static String normalizeDate(String dateString) throws AppException {
        // Only the first '(' and the first ')' are used; the text between them, brackets included,
        // is removed only when ')' comes after '('.
        int start = dateString.indexOf('(');
        int end = dateString.indexOf(')');

        if (start > -1 && end > start) {
            // Remove the content between the parenthesis.
            dateString = dateString.substring(0, start) + dateString.substring(end + 1);
        }
        return formatDate(parseDate(dateString), "MM/dd/yyyy HH:mm:ss");
    }

    /**
     * Returns the current time in the RFC 1123 format.
     */
    public static String currentRfc1123()
    {
        // "z" prints the short name of the default time zone, which is not always GMT.
        return formatNow("EEE, d MMM yyyy HH:mm:ss z");
    }


    private Calendar calendar = null;

    /**
     * Returns a new DateUtil representing the current system time.
     */
    public static DateUtil now() {
        return new DateUtil();
    }

    /**
     * Constructs a new DateUtil representing the current system time.
     */
    public DateUtil() {
        this(new Date());
    }

    /**
     * Constructs a new DateUtil from the given Date.
     */
    public DateUtil(Date date) {
        // The calendar uses the default time zone and locale.
        this.calendar = Calendar.getInstance();
        this.calendar.setTime(date);
    }

    /**
     * Formats this DateTime using the MM/dd/yyyy HH:mm:ss format.
     *
     * @return
     *  a date string in the MM/dd/yyyy HH:mm:ss format.
     */
    public String toString() {
        return formatPattern("MM/dd/yyyy HH:mm:ss");
    }

    /**
     * Formats this date using the specification format.
     *
     * @param format
     *  the specification format.
     * @return
     *  the new string.
     */
    public String formatPattern(String format) {
        return formatDate(getTime(), format);
    }

    /**
     * Returns the date/time instant represented by this DateUtil.
     */
    public Date getTime() {
        return calendar.getTime();
    }

    /**
     * Returns the number of milliseconds since January 1, 1970, 00:00:00
     * in the GMT timezone.
     *
     * @return
     *  number of milliseconds since January 1, 1970, 00:00:00 GMT.
     */
    public long getGmtMillis() {
        // The zone change does not move the instant, so the result equals getTime().getTime().
        Calendar gmtCalendar = (Calendar)calendar.clone();
        gmtCalendar.setTime(getTime());
        gmtCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        return gmtCalendar.getTimeInMillis();
    }

    /**
     * Adds the specified number of milliseconds to this DateUtil and returns it.
     */
    public DateUtil addMillis(long millis) {
        // Works on the raw instant, so a negative value moves the time backwards.
        calendar.setTimeInMillis(calendar.getTimeInMillis() + millis);
        return this;
    }

    /**
     * Adds the specified number of seconds to this DateUtil and returns it.
     */
    public DateUtil addSeconds(int seconds) {
        // Calendar.add carries overflow into minutes, hours and days, e.g. 90 seconds from
        // 12:00:30 gives 12:02:00.
        calendar.add(Calendar.SECOND, seconds);
        return this;
    }

    /**
     * Compares this DateTime with another DateTime.
     *
     * @return
     *  this < dateTime => return a negative number.
     *  this = dateTime => return 0.
     *  this > dateTime => return a positive number.
     *  
     */
    public int compareWith(DateUtil dateTime) {
        Date left = getTime();
        Date right = dateTime.getTime();
        return left.compareTo(right);
    }
}
