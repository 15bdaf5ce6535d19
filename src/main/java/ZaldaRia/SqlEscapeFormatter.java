/*
 * Turns a string into an SQL expression: runs of ordinary characters become quoted literals, and
 * each newline, carriage return, tab, single quote or semicolon becomes a character expression.
 * The parts are joined with + for SQL or || for SQLite. evaluate sets the dialect field on every
 * call and escapeChar reads it, so escapeChar depends on evaluate running first.
 */
package ZaldaRia;

public class SqlEscapeFormatter extends AbstractFunction implements Function {

    private static final int DIALECT_SQL = 0;
    private static final int DIALECT_SQLITE = 1;


    private int dialect = DIALECT_SQL;
    private static final char[] HEX_DIGITS =
    { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    public String getInfo() {
        return "<rsb:info title='[rss:attr | sqlescape()]' desc='Converts the attribute value to an SQL-escaped, single-line string.'>"
                + "<ns prefix=String         name=http://www.vendor.example/formatters/string />"
                + "<input name='dbtype' desc='The database type to encode. The allowed values are SQL or SQLite. Default is SQL.' default='SQL' values='SQL,SQLite' />"
                + "<output desc='An SQL-escaped version of the attribute value.'/>" + "</rsb:info>";
    }

    @Override
    public String evaluate(String stringValue, String[] parameters) throws ConnectorException {
        // Reset on each call so a SQLite request does not carry over; a second parameter of false
        // drops the quotes around literals.
        dialect = DIALECT_SQL;
        if (parameters != null && (parameters.length > 0)
                && parameters[0].toLowerCase().equals("sqlite")) {
            dialect = DIALECT_SQLITE;
        }

        boolean quoteStrings = true;
        if (parameters != null && (parameters.length > 1)
                && parameters[1].toLowerCase().equals("false")) {
            quoteStrings = false;
        }

        int len = stringValue.length();
        if (len == 0) {
            // Empty input yields '' or, without quoting, an empty string.
            return quoteStrings ? "''" : "";
        }

        String concat = "";
        switch (dialect) {
        case DIALECT_SQL:
            concat = "+";
            break;
        case DIALECT_SQLITE:
            concat = "||";
            break;
        }

        String result = "";
        boolean quoteOpen = false;
        int limit = stringValue.length();
        char ch = 0;

        // In SQL, a'b becomes 'a' + CHAR(39) + 'b'. A special character closes any open literal,
        // and one at the end leaves a trailing space.
        for (int i = 0; i < limit; i++) {
            ch = stringValue.charAt(i);
            switch (ch) {
            case '\n':
            case '\r':
            case '\t':
            case '\'':
            case ';':
                if (quoteOpen) {
                    result += (quoteStrings ? "' " : " ");
                    quoteOpen = false;
                }

                if (result.length() > 0) {
                    result += concat + " ";
                }
                result += escapeChar(ch) + " ";
                break;
            default:
                if (!quoteOpen) {
                    if (result.length() > 0) {
                        result += concat + " ";
                    }
                    if (quoteStrings) {
                        result += "'";
                    }
                    quoteOpen = true;
                }
                result += ch;
            }
        }

        if (quoteOpen && quoteStrings) {
            result += "'";
        }

        return result;
    }

    private String escapeChar(char ch) {
        switch (dialect) {
        case DIALECT_SQL:
            return "CHAR(" + ((int) ch) + ")";
        case DIALECT_SQLITE:
            byte b = (byte) ch;

            // SQLite gets a hex blob literal of the character's low byte; a single quote, code 39,
            // becomes x'27'.
            return "x'" + HEX_DIGITS[(b >> 4) & 0x0F] + HEX_DIGITS[b & 0x0F] + "'";
        }
        return "";
    }
}
