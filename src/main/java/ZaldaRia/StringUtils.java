package ZaldaRia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Static string, number, byte, base64 and file helpers shared by the whole connector.
 */
public class StringUtils
{
    private static final Charset UTF8 = Charset.forName("UTF-8");
    public static final byte[] emptyBytes = new byte[0];

    // ---- strings

    public static boolean isNullOrEmpty(String s)
    {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(String s)
    {
        return s == null || s.length() == 0;
    }

    /**
     * Unlike isWhitespace, null counts as blank; trim also drops control characters below space.
     */
    public static boolean isBlank(String s)
    {
        return s == null || s.trim().length() == 0;
    }

    /**
     * False for null, true for "".
     */
    public static boolean isWhitespace(String s)
    {
        if (s == null) return false;
        for (int i = 0; i < s.length(); i++)
        {
            if (!Character.isWhitespace(s.charAt(i))) return false;
        }
        return true;
    }

    public static String normalize(String s)
    {
        return s == null ? "" : s;
    }

    public static String nullToEmpty(String s)
    {
        return normalize(s);
    }

    public static String valueOrDefault(String s, String def)
    {
        return isNullOrEmpty(s) ? def : s;
    }

    /**
     * null equals only null.
     */
    public static boolean sameText(String a, String b)
    {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean equalsIgnoreCase(String a, String b)
    {
        return sameText(a, b);
    }

    public static String trimEnd(String s)
    {
        if (s == null) return null;
        // Removes trailing whitespace only; null stays null.
        int end = s.length();
        while (end > 0 && Character.isWhitespace(s.charAt(end - 1))) end--;
        return s.substring(0, end);
    }

    public static String substring(String s, int start, int end)
    {
        return s.substring(start, end);
    }

    public static String[] split(String s, char separator)
    {
        return split(s, String.valueOf(separator));
    }

    /** Splits on any of the separator characters; null gives an empty array. */
    public static String[] split(String s, String separators)
    {
        // Adjacent or trailing separators give empty parts: "a,,b," with ',' gives "a", "", "b",
        // "". "" gives one empty part.
        if (s == null) return new String[0];
        List<String> parts = new ArrayList<String>();
        int start = 0;
        for (int i = 0; i < s.length(); i++)
        {
            if (separators.indexOf(s.charAt(i)) >= 0)
            {
                parts.add(s.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(s.substring(start));
        return parts.toArray(new String[parts.size()]);
    }

    /**
     * Null items add nothing but keep their separator: {"a", null, "b"} with "," gives "a,,b".
     */
    public static String join(String separator, Object[] items)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++)
        {
            if (i > 0) sb.append(separator);
            if (items[i] != null) sb.append(items[i]);
        }
        return sb.toString();
    }

    /** Matches text against a pattern with '*' (any run) and '?' (one character), ignoring case. */
    public static boolean wildcardMatch(String text, String pattern)
    {
        if (text == null || pattern == null) return false;
        // Lower-casing both with Locale.ROOT makes the match ignore case the same way in every
        // locale.
        String t = text.toLowerCase(Locale.ROOT), p = pattern.toLowerCase(Locale.ROOT);
        // star is the last '*' position and mark the text position it matched up to; on a mismatch
        // the '*' takes one more character and matching resumes. Example: "*.pfx" matches
        // "Cert.PFX".
        int ti = 0, pi = 0, star = -1, mark = 0;
        while (ti < t.length())
        {
            if (pi < p.length() && (p.charAt(pi) == '?' || p.charAt(pi) == t.charAt(ti)))
            {
                ti++;
                pi++;
            }
            else if (pi < p.length() && p.charAt(pi) == '*')
            {
                star = pi++;
                mark = ti;
            }
            else if (star >= 0)
            {
                pi = star + 1;
                ti = ++mark;
            }
            else
            {
                return false;
            }
        }
        while (pi < p.length() && p.charAt(pi) == '*') pi++;
        // Trailing '*'s were skipped just above, so "abc*" matches "abc".
        return pi == p.length();
    }

    /** Turns a label into an identifier: letters, digits and '_' only. */
    public static String toIdentifier(String s)
    {
        // Length is kept: "a-b c" gives "a_b_c".
        if (s == null) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            sb.append(Character.isLetterOrDigit(c) || c == '_' ? c : '_');
        }
        return sb.toString();
    }

    /** A custom record or list name as a table name: its blanks become '_', other characters are kept. */
    public static String toTableName(String s)
    {
        // "My  List " gives "My_List": trimmed, and each run of blanks becomes one '_'.
        return s == null ? null : s.trim().replaceAll("\\s+", "_");
    }

    public static String toSafeName(String s)
    {
        return toIdentifier(s);
    }

    public static String sanitizeName(String s)
    {
        return toIdentifier(s);
    }

    // ---- xml

    public static String escapeXml(String s)
    {
        // Escapes all five XML entities, so the result fits text and quoted attributes; null gives
        // "".
        if (s == null) return "";
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Escapes a string for a JSON string literal (quotes, backslash, control characters). */
    public static String escapeJson(String s)
    {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String xmlEncode(String s)
    {
        return escapeXml(s);
    }

    // Resolves the backslash escapes of JSON strings (n, t, r, b, f, quote, backslash, slash, u and four hex digits).
    public static String unescape(String s)
    {
        if (s == null || s.indexOf('\\') < 0) return s;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // A trailing lone backslash is kept.
            if (c != '\\' || i + 1 >= s.length()) { sb.append(c); continue; }
            char e = s.charAt(++i);
            switch (e)
            {
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'r': sb.append('\r'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u':
                    // Needs four characters after 'u'; non-hex digits throw NumberFormatException.
                    if (i + 4 < s.length()) { sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
                    else sb.append(e);
                    break;
                // Unknown escapes drop the backslash: \" gives ", \q gives q.
                default: sb.append(e);
            }
        }
        return sb.toString();
    }

    // Copies every value of src into dst.
    public static void copyProperties(ResultRow dst, ResultRow src)
    {
        dst.addAll(src);
    }

    public static String unescapeXml(String s)
    {
        if (s == null || s.indexOf('&') < 0) return s;
        StringBuilder sb = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length())
        {
            char c = s.charAt(i);
            // An '&' with no later ';' is copied as is.
            int semi = c == '&' ? s.indexOf(';', i) : -1;
            if (semi < 0)
            {
                sb.append(c);
                i++;
                continue;
            }
            String entity = s.substring(i + 1, semi);
            // "&#65;" and "&#x41;" both give 'A'; an unknown name such as "&nbsp;" is kept
            // unchanged.
            if (entity.equals("lt")) sb.append('<');
            else if (entity.equals("gt")) sb.append('>');
            else if (entity.equals("amp")) sb.append('&');
            else if (entity.equals("quot")) sb.append('"');
            else if (entity.equals("apos")) sb.append('\'');
            else if (entity.startsWith("#x") || entity.startsWith("#X")) sb.append((char) Integer.parseInt(entity.substring(2), 16));
            else if (entity.startsWith("#")) sb.append((char) Integer.parseInt(entity.substring(1)));
            else sb.append('&').append(entity).append(';');
            i = semi + 1;
        }
        return sb.toString();
    }

    // ---- numbers and booleans

    public static boolean isInteger(String s)
    {
        // Any value in long range counts, after trimming.
        if (isBlank(s)) return false;
        try
        {
            Long.parseLong(s.trim());
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    public static boolean isNumeric(String s)
    {
        if (isBlank(s)) return false;
        try
        {
            Double.parseDouble(s.trim());
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    public static int parseInt(String s)
    {
        return Integer.parseInt(s.trim());
    }

    public static int toInt(String s)
    {
        return toInt(s, 0);
    }

    public static int toInt(String s, int def)
    {
        return isInteger(s) ? (int) Long.parseLong(s.trim()) : def;
    }

    public static long toLong(String s, long def)
    {
        return isInteger(s) ? Long.parseLong(s.trim()) : def;
    }

    public static double toDouble(String s, double def)
    {
        return isNumeric(s) ? Double.parseDouble(s.trim()) : def;
    }

    /** True for "true", "yes", "on" and "1"; false for "false", "no", "off" and "0"; otherwise def. */
    public static boolean toBoolean(String s, boolean def)
    {
        if (s == null) return def;
        // Case and surrounding blanks are ignored; "Yes " gives true.
        String v = s.trim().toLowerCase(Locale.ROOT);
        if (v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1")) return true;
        if (v.equals("false") || v.equals("no") || v.equals("off") || v.equals("0")) return false;
        return def;
    }

    public static boolean toBoolean(String s)
    {
        return toBoolean(s, false);
    }

    public static boolean parseBoolean(String s, boolean def)
    {
        return toBoolean(s, def);
    }

    /** Writes a number without a trailing ".0" when it is whole. */
    public static String formatNumber(double d)
    {
        // 3.0 gives "3" and 2.5 gives "2.5"; from 1e15 up in size, and for infinities and NaN,
        // Double.toString is used, e.g. "1.0E15".
        if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) return String.valueOf((long) d);
        return String.valueOf(d);
    }

    public static String formatDouble(double d)
    {
        return formatNumber(d);
    }

    public static int compareValues(long a, long b)
    {
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    // ---- names and errors

    /** The short name of an object's class, lower case: the name a function or formatter is known by. */
    public static String getName(Object o)
    {
        // A name from FunctionRegistry wins; a Class is named by itself, not as "class".
        String registered = FunctionRegistry.nameOf(o);
        if (registered != null) return registered;
        String name = o instanceof Class ? ((Class<?>) o).getSimpleName() : o.getClass().getSimpleName();
        return name.toLowerCase(Locale.ROOT);
    }

    public static String nameOf(Object o)
    {
        return getName(o);
    }

    public static String shortName(Object o)
    {
        return getName(o);
    }

    public static String functionName(Object o)
    {
        return getName(o);
    }

    public static String getErrorMessage(Throwable e)
    {
        String msg = e.getMessage();
        // Falls back to toString, so the result is never null.
        return msg == null ? e.toString() : msg;
    }

    public static String getMessage(Throwable e)
    {
        return getErrorMessage(e);
    }

    public static String errorMessage(Throwable e)
    {
        return getErrorMessage(e);
    }

    public static String messageOf(Throwable e)
    {
        return getErrorMessage(e);
    }

    public static String exceptionText(Throwable e)
    {
        return getErrorMessage(e);
    }

    public static String describe(Throwable e)
    {
        return AppException.describe(e);
    }

    public static String describeException(Throwable e)
    {
        return describe(e);
    }

    // ---- bytes and base64

    public static byte[] toBytes(String s)
    {
        // null gives an empty array; always UTF-8, not the platform charset.
        return s == null ? new byte[0] : s.getBytes(UTF8);
    }

    public static byte[] stringToBytes(String s)
    {
        return toBytes(s);
    }

    public static String toText(byte[] b)
    {
        // null gives "".
        return b == null ? "" : new String(b, UTF8);
    }

    public static String bytesToString(byte[] b)
    {
        return toText(b);
    }

    public static String fromBytes(byte[] b)
    {
        return toText(b);
    }

    public static String decodeBytes(byte[] b)
    {
        return toText(b);
    }

    public static String decodeRange(byte[] b, int offset, int length)
    {
        return new String(b, offset, length, UTF8);
    }

    /** Mode 1 encodes the text's UTF-8 bytes in base64; any other mode returns the text as it is. */
    public static String encode(int mode, String s)
    {
        // Example: mode 1 turns "ab" into "YWI=".
        return mode == 1 ? java.util.Base64.getEncoder().encodeToString(toBytes(s)) : s;
    }

    /** Base64 encoding of the bytes, with line breaks every 76 characters when wrap is set. */
    public static byte[] encode(byte[] b, boolean wrap)
    {
        // MIME lines end with "\r\n"; no break follows the last line.
        return wrap ? java.util.Base64.getMimeEncoder().encode(b) : java.util.Base64.getEncoder().encode(b);
    }

    public static byte[] base64Decode(byte[] b)
    {
        // The MIME decoder skips line breaks and any other characters outside the base64 alphabet.
        return java.util.Base64.getMimeDecoder().decode(b);
    }

    /** The byte written as two hex digits at offset. */
    public static byte decodeHexByte(byte[] b, int offset)
    {
        // Reads two ASCII hex digits; "ff" gives 255, stored as byte -1.
        return (byte) Integer.parseInt(new String(b, offset, 2, UTF8), 16);
    }

    public static byte[] copyOf(byte[] b)
    {
        return b == null ? null : b.clone();
    }

    public static byte[] subArray(byte[] b, int offset, int length)
    {
        // A range past the end is padded with zero bytes.
        return Arrays.copyOfRange(b, offset, offset + length);
    }

    public static byte[] copyRange(byte[] b, int offset, int length)
    {
        return subArray(b, offset, length);
    }

    public static boolean bytesEqual(byte[] a, byte[] b)
    {
        return Arrays.equals(a, b);
    }

    public static String toHex(byte[] b)
    {
        StringBuilder sb = new StringBuilder(b.length * 2);
        // Masking keeps negative bytes to two digits: -1 gives "ff".
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    /** SHA-1 digest, as certificate thumbprints use. */
    public static byte[] digest(byte[] b)
    {
        try
        {
            // Every Java platform must provide SHA-1, so the catch is not reached in practice.
            return MessageDigest.getInstance("SHA-1").digest(b);
        }
        catch (Exception e)
        {
            throw new AppException(e);
        }
    }

    // ---- files and paths

    public static boolean fileExists(String path)
    {
        // Uses isFile, so a folder at the path gives false.
        return path != null && new File(path).isFile();
    }

    public static boolean directoryExists(String path)
    {
        return path != null && new File(path).isDirectory();
    }

    public static boolean pathExists(String path)
    {
        return path != null && new File(path).exists();
    }

    public static void createDirectory(String path)
    {
        // mkdirs also makes missing parents; an existing folder is left alone.
        new File(path).mkdirs();
    }

    public static void createDirectories(String path)
    {
        createDirectory(path);
    }

    public static String combinePath(String folder, String name)
    {
        // Both '/' and '\' are turned into the local separator first.
        return new File(normalizePath(folder), normalizePath(name)).getPath();
    }

    public static String normalizePath(String path)
    {
        return path == null ? null : path.replace('\\', File.separatorChar).replace('/', File.separatorChar);
    }

    public static String getFullPath(String path)
    {
        return new File(normalizePath(path)).getAbsolutePath();
    }

    public static String getPathRoot(String path)
    {
        // Climbs from the absolute path to its top, e.g. "/" on Unix.
        File f = new File(normalizePath(path)).getAbsoluteFile();
        while (f.getParentFile() != null) f = f.getParentFile();
        return f.getPath();
    }

    /** The extension with its dot (".pfx"), or "" when the name has none. */
    public static String getExtension(String path)
    {
        // Only the last dot counts: "a.tar.gz" gives ".gz"; ".pfx" alone gives ".pfx".
        String name = new File(normalizePath(path)).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    /** The full paths of the files in a folder whose names match a wildcard pattern. */
    public static String[] listFiles(String folder, String pattern)
    {
        List<String> found = new ArrayList<String>();
        // A missing folder gives an empty array; sorting by path makes the order repeatable;
        // folders are skipped.
        File[] files = new File(normalizePath(folder)).listFiles();
        if (files != null)
        {
            Arrays.sort(files);
            for (File f : files)
            {
                if (f.isFile() && wildcardMatch(f.getName(), pattern)) found.add(f.getPath());
            }
        }
        return found.toArray(new String[found.size()]);
    }

    public static String[] findFiles(String folder, String pattern)
    {
        return listFiles(folder, pattern);
    }

    public static String readFile(String path) throws ConnectorException
    {
        try
        {
            // Read as UTF-8; any IOException becomes ConnectorException "IO".
            return new String(java.nio.file.Files.readAllBytes(new File(normalizePath(path)).toPath()), UTF8);
        }
        catch (IOException e)
        {
            throw new ConnectorException("IO", getErrorMessage(e));
        }
    }

    public static void writeFile(String text, String path) throws ConnectorException
    {
        write(text, path, false);
    }

    public static void writeToFile(String text, String path) throws ConnectorException
    {
        write(text, path, false);
    }

    /** Appends the text as a line. */
    public static void appendToFile(String text, String path) throws ConnectorException
    {
        // Uses the platform line separator.
        write(text + System.getProperty("line.separator"), path, true);
    }

    private static void write(String text, String path, boolean append) throws ConnectorException
    {
        try
        {
            // Without append the file is truncated; the writer is closed even when write throws.
            Writer w = new OutputStreamWriter(new FileOutputStream(normalizePath(path), append), UTF8);
            try
            {
                w.write(text);
            }
            finally
            {
                w.close();
            }
        }
        catch (IOException e)
        {
            throw new ConnectorException("IO", getErrorMessage(e));
        }
    }
}
