/*
 * Static helpers used by the connector for truthy text, settings strings, case-insensitive lookups
 * of conditions, parameters and names, short aliases for function columns, typed value conversion,
 * per-user data folders and debug dump files. The type helpers work as a chain: typeForName maps a
 * schema type name to a Class, coerceToType converts text to that Class, and getSqlTypeName maps a
 * Class back to a simple name.
 */
package ZaldaRia;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ValueUtils {
    private static final String vendorName = "CData";

    /**
     * After trimming and ignoring case, only 1, y, yes and true give true. Null, empty and
     * unrecognized text such as maybe all give false.
     */
    public static boolean isTruthy(String v) {
        if (v == null || v.length() <= 0) return false;
        String lead = v.trim().toLowerCase();
        if (lead.equals("1") || lead.equals("y") || lead.equals("yes") || lead.equals("true")) {
            return true;
        }
        if (lead.equals("0") || lead.equals("n") || lead.equals("no") || lead.equals("false")) {
            return false;
        }
        return false;
    }

    /**
     * Reads settings from SettingsParser until next returns null. A setting without a value is
     * stored as an empty string, because Hashtable does not accept null values.
     */
    public static Hashtable parseSettings(String text) throws Exception {
        Hashtable parsedSettings = new Hashtable();
        SettingsParser config = new SettingsParser(text);
        Setting descriptor;
        // the first occurrence of a name wins
        while ((descriptor = config.next()) != null) {
            if (parsedSettings.containsKey(descriptor.name)) continue;
            parsedSettings.put(descriptor.name, descriptor.value == null ? "" : descriptor.value);
        }
        return parsedSettings;
    }

    /**
     * Quotes only values that contain = or ;, doubling any quotes inside them; for example a=b"c
     * becomes "a=b""c". Null, empty and other values are returned unchanged.
     */
    public static String quoteIfNeeded(String value) {
        if (value == null || value.length() <= 0) {
            return value;
        }
        boolean needsQuotes = value.indexOf('=') > -1 || value.indexOf(';') > -1;
        if (!needsQuotes) {
            return value;
        }
        StringBuilder sb = new StringBuilder();
        sb.append('\"');
        sb.append(value.replaceAll("\"", "\"\""));
        sb.append('\"');
        return sb.toString();
    }

    /**
     * Breadth-first walk over a criteria tree with a queue, visiting left sides before right
     * sides. The first Condition whose left token value equals name, ignoring case, returns its
     * value token. Any other node is treated as a LogicalExpression and both of its sides are
     * queued. A null tree or no match gives null.
     */
    static Token findNamedNode(Criteria expr, String name) {
        if (expr == null) {
            return null;
        }
        Vector nodes = new Vector();
        nodes.add(expr);
        while (nodes.size() > 0) {
            Criteria current = (Criteria) nodes.remove(0);
            if (current instanceof Condition) {
                Condition comparison = (Condition) current;
                if (StringUtils.equalsIgnoreCase(comparison.left.value, name)) {
                    return comparison.value;
                }
                continue;
            }
            LogicalExpression logicalExpression = (LogicalExpression) current;
            nodes.add(logicalExpression.left);
            nodes.add(logicalExpression.right);
        }
        return null;
    }

    static CommandParameter findByName(List<CommandParameter> items, String name) {
        for (int i = 0; i < items.size(); ++i) {
            CommandParameter namedValue = items.get(i);
            String nm = name;
            if (nm.startsWith("@")) {
                nm = nm.substring(1);
            }
            if (!StringUtils.equalsIgnoreCase(nm, namedValue.name)) continue;
            return namedValue;
        }
        return null;
    }

    /**
     * A null name or null list gives false instead of failing.
     */
    public static boolean containsName(String name, List<String> names) {
        if (name == null || names == null) {
            return false;
        }
        for (String current : names) {
            if (!StringUtils.equalsIgnoreCase(current, name)) continue;
            return true;
        }
        return false;
    }

    /**
     * Adds up the char codes as a long: ab gives 97+98, so 195. Different strings with the same
     * total give the same result.
     */
    public static String charSum(String input) {
        long value = 0L;
        for (int i = 0; i < input.length(); ++i) {
            value += input.charAt(i);
        }
        return "" + value;
    }

    /**
     * Builds the function name and its arguments joined by underscores. Anything longer than 15
     * characters is replaced by rsbexpr plus the character-code sum of the full alias. COUNT over
     * * gives COUNT, because * arguments are skipped.
     */
    public static String toAlias(FunctionColumn ref) {
        StringBuffer sb = new StringBuffer();
        ValueUtils.appendAlias(ref, sb);
        String colAlias = sb.toString();
        if (colAlias.length() > 15) {
            colAlias = "rsbexpr" + ValueUtils.charSum(colAlias);
        }
        return colAlias;
    }

    /**
     * Recursive: a nested function adds its own name and arguments in place, preceded by an
     * underscore because sb is no longer empty. Plain column names are sanitized before they are
     * appended; MAX of LEN of Name gives MAX_LEN_Name if sanitizing leaves Name unchanged.
     */
    private static void appendAlias(FunctionColumn ref, StringBuffer sb) {
        if (sb.length() > 0) {
            sb.append("_");
        }
        sb.append(ref.name);
        for (SelectColumn subCol : ref.getChildren()) {
            if (subCol instanceof FunctionColumn) {
                ValueUtils.appendAlias((FunctionColumn) subCol, sb);
                continue;
            }
            if ("*".equals(subCol.name)) continue;
            String alias = ValueUtils.encodeName(subCol.name);
            sb.append("_" + alias);
        }
    }

    private static String encodeName(String name) {
        return StringUtils.sanitizeName(name);
    }

    public static boolean isNumber(Object val) {
        return val instanceof Number;
    }

    /**
     * Scans the statement's name map for a key equal to name, ignoring case, and returns its
     * mapped value. Without a match, the name itself is returned.
     */
    public static String lookupIgnoreCase(SelectStatement statement, String name) {
        Enumeration keys = statement.nameMap.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            if (!key.equalsIgnoreCase(name)) continue;
            return statement.nameMap.get(key);
        }
        return name;
    }

    /**
     * Any parse failure, including null or text such as 12a, becomes a ConnectorException that
     * names the bad text.
     */
    public static int parseIntOrThrow(String intString) throws ConnectorException {
        try {
            return Integer.parseInt(intString);
        } catch (Exception e) {
            throw new ConnectorException("rsb:parseint", "Not a valid integer [" + intString + "].");
        }
    }

    /**
     * When os.name contains WIN, the folder sits under the AppData environment variable; otherwise
     * it goes under Library/Application Support in the user's home. The subfolder separators match
     * each case.
     */
    public static String getDefaultDataDir() {
        String os = System.getProperty("os.name");
        if (os != null && os.toUpperCase().contains("WIN")) {
            return StringUtils.combinePath(System.getenv("AppData"), "CData\\NetSuite Data Provider");
        }
        return StringUtils.combinePath(System.getProperty("user.home") + "/Library/Application Support", "CData/NetSuite Data Provider");
    }

    /**
     * Uses the same platform test as getDefaultDataDir, but returns only the root, without the
     * subfolder.
     */
    public static String getAppDataRoot() {
        String os = System.getProperty("os.name");
        if (os != null && os.toUpperCase().contains("WIN")) {
            return System.getenv("AppData");
        }
        return System.getProperty("user.home") + "/Library/Application Support";
    }

    /**
     * The type name picks the class, then the text is converted to it. For example, 42 with xs:int
     * gives Integer 42, while an unknown type name leaves the string as it is.
     */
    static Object coerceValue(String value, String typeName, String format) {
        Type type = ValueUtils.typeForName(typeName);
        return ValueUtils.coerceToType(value, type, format);
    }

    // Converts the text to the type named by the schema; dates are read with the format when one is given.
    static Object coerceToType(String value, Type type, String format) {
        if (value == null || type == String.class || type == Object.class) {
            return value;
        }
        try {
            // Numbers are trimmed first, so " 7 " gives 7. Booleans go through isTruthy, so any
            // text outside its true list becomes false instead of failing.
            if (type == Integer.TYPE) return Integer.valueOf(value.trim());
            if (type == Long.TYPE) return Long.valueOf(value.trim());
            if (type == Double.TYPE) return Double.valueOf(value.trim());
            if (type == BigDecimal.class) return new BigDecimal(value.trim());
            if (type == Boolean.TYPE) return Boolean.valueOf(isTruthy(value));
            // When a format is given, SimpleDateFormat parses the text and a mismatch falls to the
            // catch below. Without a format, DateUtil.parseDate reads the text. Only the
            // millisecond time is kept and wrapped as Time or java.sql.Date.
            if (type == Time.class || type == Date.class) {
                java.util.Date date = StringUtils.isNullOrEmpty(format) ? null : new java.text.SimpleDateFormat(format).parse(value);
                if (date == null) date = DateUtil.parseDate(value);
                return type == Time.class ? new Time(date.getTime()) : new Date(date.getTime());
            }
        } catch (Exception e) {
            // text that does not fit the type is passed on unchanged
        }
        return value;
    }

    /**
     * byte, short and int all give int, and the three date and time classes give datetime. Any
     * other class, including boxed wrappers and the BigDecimal that typeForName returns for
     * decimal, gives string; null gives null.
     */
    public static String getSqlTypeName(Class type) {
        if (type == null) {
            return null;
        }
        if (type.equals(Integer.TYPE)) {
            return "int";
        }
        if (type.equals(Byte.TYPE)) {
            return "int";
        }
        if (type.equals(Long.TYPE)) {
            return "long";
        }
        if (type.equals(Float.TYPE)) {
            return "float";
        }
        if (type.equals(Double.TYPE)) {
            return "double";
        }
        if (type.equals(Date.class)) {
            return "datetime";
        }
        if (type.equals(Time.class)) {
            return "datetime";
        }
        if (type.equals(Timestamp.class)) {
            return "datetime";
        }
        if (type.equals(Short.TYPE)) {
            return "int";
        }
        if (type.equals(Boolean.TYPE)) {
            return "boolean";
        }
        return "string";
    }

    /**
     * Case-insensitive, and accepts names with or without the xs: prefix; null, empty or
     * unrecognized names map to String. For int, long, double and boolean it returns the primitive
     * classes, which coerceToType and getSqlTypeName compare against.
     */
    public static Class typeForName(String typeName) {
        if (StringUtils.isNullOrEmpty(typeName)) {
            return String.class;
        }
        String tLower = typeName.toLowerCase();
        if (tLower.equals("int") || tLower.equals("xs:int") || tLower.equals("integer") || tLower.equals("xs:integer") || tLower.equals("int32")) {
            return Integer.TYPE;
        }
        if (tLower.equals("decimal") || tLower.equals("xs:decimal")) {
            return BigDecimal.class;
        }
        if (tLower.equals("time") || tLower.equals("xs:time")) {
            return Time.class;
        }
        if (tLower.equals("long") || tLower.equals("xs:long")) {
            return Long.TYPE;
        }
        if (tLower.equals("boolean") || tLower.equals("xs:boolean") || tLower.equals("bool") || tLower.equals("xs:bool")) {
            return Boolean.TYPE;
        }
        if (tLower.equals("datetime") || tLower.equals("xs:datetime") || tLower.equals("date") || tLower.equals("xs:date")) {
            return Date.class;
        }
        if (tLower.equals("double") || tLower.equals("xs:double")) {
            return Double.TYPE;
        }
        if (tLower.equals("object")) {
            return Object.class;
        }
        return String.class;
    }

    /**
     * Writes one line per frame of the calling thread's stack, with the class name and method name
     * separated by a space.
     */
    public static void dumpStackToFile() {
        StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
        String out = "";
        for (StackTraceElement e : traceElements) {
            out += e.getClassName() + " " + e.getMethodName() + "\n";
        }
        try {
            StringUtils.writeToFile(out, "C:\\jdbcdump.txt");
        } catch (ConnectorException connectorException) {
            // debug output only; write failures are ignored
        }
    }

    /**
     * Writes the given text to the same dump path that dumpStackToFile uses.
     */
    public static void writeDumpFile(String out) {
        try {
            StringUtils.writeToFile(out, "C:\\jdbcdump.txt");
        } catch (ConnectorException connectorException) {
            // debug output only; write failures are ignored
        }
    }
}
