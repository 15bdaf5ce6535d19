package ZaldaRia;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A date-time value (DateUtil) formatted with .NET specifiers (d, D, f, F, g, G, r, s, t, T, file) or custom patterns.
 */
public class DateValue extends DateUtil
{
    public DateValue()
    {
        super();
    }

    public DateValue(Date date)
    {
        super(date);
    }

    public static DateValue now()
    {
        return new DateValue();
    }

    public static DateValue current()
    {
        return new DateValue();
    }

    /** Parses an ISO 8601 value (with or without offset, 'T' or ' '), one of ConnectorConfig.DATE_FORMATS or of DateUtil's well-known formats; AppException if none fits. */
    public static DateValue parse(String value)
    {
        String iso = value.trim().replace(' ', 'T');
        try
        {
            return new DateValue(Date.from(java.time.OffsetDateTime.parse(iso).toInstant()));
        }
        catch (Exception e)
        {
            // no offset
        }
        try
        {
            return new DateValue(Date.from(LocalDateTime.parse(iso).atZone(ZoneId.systemDefault()).toInstant()));
        }
        catch (Exception e)
        {
            // not ISO: try the driver's formats, then the well-known ones
        }
        for (String format : ConnectorConfig.DATE_FORMATS.split(";"))
        {
            try
            {
                return parse(value.trim(), format);
            }
            catch (AppException e)
            {
                // the next format
            }
        }
        return new DateValue(parseDate(value));
    }

    /** Parses a value in the given (.NET style) pattern; AppException if it does not fit. */
    public static DateValue parse(String value, String format)
    {
        try
        {
            TemporalAccessor t = DateTimeFormatter.ofPattern(toJavaPattern(format), Locale.US)
                .parseBest(value, ZonedDateTime::from, LocalDateTime::from, LocalDate::from);
            ZonedDateTime z = t instanceof ZonedDateTime ? (ZonedDateTime) t
                : t instanceof LocalDateTime ? ((LocalDateTime) t).atZone(ZoneId.systemDefault())
                : ((LocalDate) t).atStartOfDay(ZoneId.systemDefault());
            return new DateValue(Date.from(z.toInstant()));
        }
        catch (Exception e)
        {
            throw new AppException(202, "Date string " + value + " does not match the format " + format + ".");
        }
    }

    /** Parses value with inputFormat (or any known format); dflt when value is empty. */
    public static DateValue converter(String value, DateValue dflt, String inputFormat)
    {
        if (StringUtils.isNullOrEmpty(value)) return dflt;
        return StringUtils.isBlank(inputFormat) ? parse(value) : parse(value, inputFormat);
    }

    public DateValue normalize()
    {
        return this;
    }

    public Date toDate()
    {
        return getTime();
    }

    public long toMillis()
    {
        return getTime().getTime();
    }

    public String format(String spec)
    {
        return format(spec, TimeZone.getDefault());
    }

    /** Formats the value, in UTC when toUtc is set; a blank format gives "G". */
    public String convert(String outputFormat, boolean toUtc)
    {
        return format(outputFormat, toUtc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
    }

    private String format(String spec, TimeZone zone)
    {
        if (StringUtils.isBlank(spec)) spec = "G";
        if (spec.equals("file")) return "" + ((toMillis() + 11644473600000L) * 10000L);
        if (spec.equals("r") || spec.equals("R"))
        {
            spec = "EEE, dd MMM yyyy HH:mm:ss 'GMT'";
            zone = TimeZone.getTimeZone("GMT");
        }
        else if (spec.length() == 1)
        {
            spec = standardPattern(spec.charAt(0));
        }
        else
        {
            spec = toJavaPattern(spec);
        }
        return DateTimeFormatter.ofPattern(spec, Locale.US).withZone(zone.toZoneId()).format(getTime().toInstant());
    }

    private static String standardPattern(char c)
    {
        switch (c)
        {
            case 'd': return "M/d/yyyy";
            case 'D': return "EEEE, MMMM d, yyyy";
            case 'f': return "EEEE, MMMM d, yyyy h:mm a";
            case 'F': return "EEEE, MMMM d, yyyy h:mm:ss a";
            case 'g': return "M/d/yyyy h:mm a";
            case 'G': return "M/d/yyyy h:mm:ss a";
            case 's': return "yyyy-MM-dd'T'HH:mm:ss";
            case 't': return "h:mm a";
            case 'T': return "h:mm:ss a";
            default: throw new AppException(202, "Could not understand date format string.");
        }
    }

    /** Turns a .NET custom pattern into a java.time one (f → S, tt → a, ddd(d) → EEE(E), zz(z) → x(xx), K → XXX). */
    static String toJavaPattern(String p)
    {
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < p.length(); i++)
        {
            char c = p.charAt(i);
            if (c == '\'') quoted = !quoted;
            if (quoted || c == '\'')
            {
                sb.append(c);
                continue;
            }
            int run = 1;
            while (i + run < p.length() && p.charAt(i + run) == c) run++;
            String rep;
            if (c == 'f' || c == 'F') rep = repeat('S', run);
            else if (c == 't') rep = "a";
            else if (c == 'd' && run >= 3) rep = repeat('E', run);
            else if (c == 'z') rep = run >= 3 ? "xxx" : "x";
            else if (c == 'K') rep = "XXX";
            else rep = repeat(c, run);
            sb.append(rep);
            i += run - 1;
        }
        return sb.toString();
    }

    private static String repeat(char c, int n)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(c);
        return sb.toString();
    }
}
