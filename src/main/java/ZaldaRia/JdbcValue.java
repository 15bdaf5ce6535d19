/*
 * Holds a java.sql.Types code, an optional name and a value converted toward that type once at
 * construction. When the conversion for the declared type fails, the switch falls into the
 * following cases in order, so a value can end up as another kind or unchanged.
 */
package ZaldaRia;

import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.util.Locale;

class JdbcValue {
	private int sqlType;
	private Object value;
	private String name;

	public JdbcValue(int sqlType, Object value) {
		this.sqlType = sqlType;
		this.value = convert(sqlType, value);

	}
	public JdbcValue(String name, int sqlType, Object value) {
		this.sqlType = sqlType;
		this.value = convert(sqlType, value);
		this.name = name;
	}
	/**
	 * Null stays null, and types not listed are returned as given. For example, INTEGER with
	 * "true" fails parseInt and the boolean case then returns 1, while INTEGER with "abc" ends as
	 * "abc".
	 */
	private Object convert(int sqlType, Object obj) {
		if(obj == null){

			return null;
		}

		switch(sqlType){

		case Types.VARCHAR:
			if(obj.getClass() == String.class) {
				return obj;
			}
			return obj.toString();

		case Types.DOUBLE:
			if(obj.getClass() == double.class) {
				return obj;
			}
			try {
				return Double.parseDouble(obj.toString());
			}
			catch (Exception ex) {
			// Falls through to the decimal conversion.
			}

		// A parse counts only if it consumed the whole string. "1,234.5" becomes BigDecimal
		// 1234.5, while "12ab" stops at index 2 and moves on to the time case without any
		// exception.
		case Types.DECIMAL:
			if(obj instanceof Number) {
				return obj;
			}
			try {
				DecimalFormat format = new DecimalFormat("#,##0.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
				format.setParseBigDecimal(true);
				ParsePosition position = new ParsePosition(0);
				Object number = format.parse(obj.toString(), position);
				if (number != null && position.getIndex() == obj.toString().length()) return number;
			}
			catch (Exception ex) {
			// Falls through to the time conversion.
			}

		case Types.TIME:
			if(obj.getClass() == Time.class) {
				return obj;
			}
			try {
				// Time.valueOf accepts only hh:mm:ss text; anything else throws and continues to
				// date parsing.
				return Time.valueOf(obj.toString());
			}
			catch (Exception ex) {
			// Falls through to the timestamp conversion.
			}

		case Types.DATE:
		case Types.TIMESTAMP:
			if(obj.getClass() == Timestamp.class) {
				return obj;
			}
			try {
				DateValue dateValue = DateValue.parse(obj.toString());
				return new Timestamp(dateValue.toDate().getTime());
			}
			catch (Exception ex) {
				// Text that is neither a time nor a parseable date is kept as given.
				return obj;
			}

		case Types.TINYINT:
		case Types.BIGINT:
		case Types.INTEGER:
		case Types.SMALLINT:
			try {
				if (obj.getClass() == Boolean.class || obj.getClass() == boolean.class) {
					// Booleans map to 1 or 0 for the integer types.
					return ((Boolean) obj).booleanValue() ? 1 : 0;
				}

				return Integer.parseInt(obj.toString());
			}
			catch (Exception ex) {
			// Falls through to the boolean conversion.
			}

		case Types.BOOLEAN:
			if (obj.getClass() == String.class) {
				if (StringUtils.equalsIgnoreCase("true", obj.toString())) {
					return 1;
				}
				if (StringUtils.equalsIgnoreCase("false", obj.toString())) {
					return 0;
				}
			}
			if (obj.getClass() == Boolean.class) {
				return ((Boolean) obj).booleanValue() ? 1 : 0;
			}
			return obj;

		default:
			return obj;
		}
	}

	public int getSqlType() {
		return sqlType;
	}

	public Object getValue() {
		return value;
	}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

	/**
	 * An empty name counts as no name.
	 */
	public boolean hasName() {
		return name != null && name.length() > 0;
	}
}
