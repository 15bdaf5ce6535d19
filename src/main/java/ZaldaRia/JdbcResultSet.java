/*
 * Implements ResultSet over a list of text rows held in memory. next and moveNext move rowIndex;
 * currentRow and getText read the row at that index, and every typed getter starts from getText,
 * which also records the null flag that wasNull reports. Numbers go through getObject and
 * getNumber, dates and times through JdbcValue with TIMESTAMP or TIME, and each label-based getter
 * first turns the label into an index with findColumn. Subclasses fill rows, metadata and
 * nextPage, and close only sets a flag that later reads check.
 */
package ZaldaRia;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Base of the driver's result sets: a forward-only, read-only ResultSet over a list of ResultRows described by a
 * ResultMetadata. Values are kept as text and converted with JdbcValue to the column's SQL type.
 */
public abstract class JdbcResultSet implements ResultSet {
	/**
	 * Filled by subclasses; moveNext and the position checks treat null as no rows.
	 */
	public List<ResultRow> rows;
	/**
	 * Gives the label, name and SQL type for each 1-based column index, and the index for a label.
	 */
	protected ResultMetadata metadata;
	protected DbCommand command;
	protected boolean countOnly;
	/**
	 * -1 before the first row; once past the end, moveNext leaves it at rows.size().
	 */
	protected int rowIndex = -1;
	/**
	 * A 1-based count of the rows moved to since initialize; getRow reports it only while a row is
	 * current.
	 */
	protected int rowNumber = 0;
	// non-null while more pages can be fetched
	public Object nextPage;
	/**
	 * Whatever setStatement was given; getStatement returns it, possibly null.
	 */
	protected Statement statement;
	/**
	 * Set by close. checkOpen then makes next, currentRow (and so every getter) and getMetaData
	 * throw.
	 */
	private boolean closed;
	/**
	 * The result of the last getText call, which wasNull reports.
	 */
	private boolean lastNull;

	protected JdbcResultSet() {
	}

	protected void initialize() {
		// Puts the cursor back before the first row; rows and nextPage are left as they are.
		rowIndex = -1;
		rowNumber = 0;
	}

	public void setStatement(Statement statement) {
		this.statement = statement;
	}

	public boolean next() throws SQLException {
		checkOpen();
		try {
			// moveNext may throw any exception. SQLExceptions pass through, and the others become
			// a JdbcException with their message.
			return moveNext();
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new JdbcException(e.getMessage());
		}
	}

	public boolean moveNext() throws Exception {
		// With 3 rows, the calls move rowIndex from -1 to 0, 1 and 2, each returning true. The
		// fourth call sees 2 >= 2, sets rowIndex to 3 and returns false, and later calls stay
		// there. With null rows, rowIndex becomes 0 and the call returns false.
		if (rows == null || rowIndex >= rows.size() - 1) {
			rowIndex = rows == null ? 0 : rows.size();
			return false;
		}
		rowIndex++;
		// rowNumber rises with rowIndex, so in this class it equals rowIndex + 1 while a row is
		// current.
		rowNumber++;
		return true;
	}

	private void checkOpen() throws SQLException {
		if (closed)
			throw new JdbcException("The result set is closed.");
	}

	protected ResultRow currentRow() throws SQLException {
		checkOpen();
		// There is no current row before the first next, after the end, or when rows is null.
		if (rows == null || rowIndex < 0 || rowIndex >= rows.size())
			throw new JdbcException("The result set has no current row.");
		return rows.get(rowIndex);
	}

	/** The text of a column of the current row, or null. */
	protected String getText(int columnIndex) throws SQLException {
		ResultRow row = currentRow();
		// The label is tried first, then the column's name, so a value stored under either one is
		// found.
		String value = row.getValue(metadata.getColumnLabel(columnIndex));
		if (value == null)
			value = row.getValue(metadata.getColumnName(columnIndex));
		// Every typed getter passes through here, so wasNull refers to the last column read by any
		// of them.
		lastNull = value == null;
		return value;
	}

	public Object getObject(int columnIndex) throws SQLException {
		String text = getText(columnIndex);
		// SQL NULL gives null whatever the column type.
		if (text == null)
			return null;
		int type = metadata.getColumnType(columnIndex);
		// BOOLEAN is true for "true" in any case or for exactly "1". This path does not trim, so
		// "yes" and " 1" both give false; getBoolean trims.
		if (type == Types.BOOLEAN)
			return Boolean.valueOf("true".equalsIgnoreCase(text) || "1".equals(text));
		// BIGINT text is trimmed and read as a Long, so " 42" gives 42L.
		if (type == Types.BIGINT)
			return Long.valueOf(text.trim());
		// Every other type is converted by JdbcValue according to the metadata type.
		return new JdbcValue(type, text).getValue();
	}

	public boolean wasNull() throws SQLException {
		return lastNull;
	}

	public int findColumn(String columnLabel) throws SQLException {
		int index = metadata.indexOf(columnLabel);
		// indexOf gives 0 for an unknown label, because valid indexes start at 1.
		if (index == 0)
			throw new JdbcException("Column not found: " + columnLabel + ".");
		return index;
	}

	public String getString(int columnIndex) throws SQLException {
		return getText(columnIndex);
	}

	private Number getNumber(int columnIndex) throws SQLException {
		Object value = getObject(columnIndex);
		// Null passes through, so each primitive getter can map it to its zero value.
		if (value == null)
			return null;
		if (value instanceof Number)
			return (Number) value;
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue() ? 1 : 0;
		try {
			// Any other value is parsed from its trimmed text as a BigDecimal: " 42 " gives 42.
			// Text that is not a number throws a JdbcException naming the value and the column.
			return new BigDecimal(value.toString().trim());
		} catch (NumberFormatException e) {
			throw new JdbcException("The value [" + value + "] of column " + columnIndex + " is not a number.");
		}
	}

	public boolean getBoolean(int columnIndex) throws SQLException {
		String text = getText(columnIndex);
		// The text is trimmed: " TRUE " and "1" give true, while "0", "yes" and NULL give false.
		return text != null && ("true".equalsIgnoreCase(text.trim()) || "1".equals(text.trim()));
	}

	public byte getByte(int columnIndex) throws SQLException {
		Number n = getNumber(columnIndex);
		// NULL gives 0, so callers must ask wasNull to tell it apart from a real 0. Narrowing
		// keeps only the low bits: 300 becomes 44.
		return n == null ? 0 : n.byteValue();
	}

	public short getShort(int columnIndex) throws SQLException {
		Number n = getNumber(columnIndex);
		return n == null ? 0 : n.shortValue();
	}

	public int getInt(int columnIndex) throws SQLException {
		Number n = getNumber(columnIndex);
		// Fractions are cut off, not rounded: 3.9 gives 3, and -3.9 gives -3.
		return n == null ? 0 : n.intValue();
	}

	public long getLong(int columnIndex) throws SQLException {
		Number n = getNumber(columnIndex);
		return n == null ? 0 : n.longValue();
	}

	public float getFloat(int columnIndex) throws SQLException {
		Number n = getNumber(columnIndex);
		// A BigDecimal outside the float range gives an infinite float, not an error.
		return n == null ? 0 : n.floatValue();
	}

	public double getDouble(int columnIndex) throws SQLException {
		Number n = getNumber(columnIndex);
		return n == null ? 0 : n.doubleValue();
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		Number n = getNumber(columnIndex);
		// A Long or Double is converted through its string, so Double 0.1 becomes exactly 0.1 and
		// not its binary expansion.
		return n == null ? null : n instanceof BigDecimal ? (BigDecimal) n : new BigDecimal(n.toString());
	}

	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		BigDecimal d = getBigDecimal(columnIndex);
		// Rounds half up: 2.345 at scale 2 gives 2.35, and 2.344 gives 2.34.
		return d == null ? null : d.setScale(scale, BigDecimal.ROUND_HALF_UP);
	}

	public byte[] getBytes(int columnIndex) throws SQLException {
		String text = getText(columnIndex);
		// Gives the UTF-8 bytes of the text; the text is not decoded as hex or base64.
		return text == null ? null : text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		String text = getText(columnIndex);
		if (text == null)
			return null;
		// JdbcValue converts the text as a TIMESTAMP; any result that is not a Timestamp throws a
		// JdbcException naming the text and the column.
		Object value = new JdbcValue(Types.TIMESTAMP, text).getValue();
		if (!(value instanceof Timestamp))
			throw new JdbcException("The value [" + text + "] of column " + columnIndex + " is not a date.");
		return (Timestamp) value;
	}

	public Date getDate(int columnIndex) throws SQLException {
		Timestamp t = getTimestamp(columnIndex);
		// The Date keeps the timestamp's full millisecond value, time of day included.
		return t == null ? null : new Date(t.getTime());
	}

	public Time getTime(int columnIndex) throws SQLException {
		String text = getText(columnIndex);
		if (text == null)
			return null;
		Object value = new JdbcValue(Types.TIME, text).getValue();
		if (value instanceof Time)
			return (Time) value;
		// If JdbcValue gives no Time, the text is read again as a timestamp and its milliseconds
		// are used; text that is neither throws from getTimestamp.
		return new Time(getTimestamp(columnIndex).getTime());
	}

	/**
	 * The Calendar is ignored; JdbcValue alone decides how the text is read.
	 */
	public Date getDate(int columnIndex, Calendar cal) throws SQLException { return getDate(columnIndex); }
	public Time getTime(int columnIndex, Calendar cal) throws SQLException { return getTime(columnIndex); }
	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException { return getTimestamp(columnIndex); }

	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		Object value;
		// Each branch calls the matching typed getter, and wasNull then turns a primitive default
		// back into null: on NULL, getInt gives 0, but Integer.class gives null.
		if (type == String.class) value = getString(columnIndex);
		else if (type == Integer.class) value = getInt(columnIndex);
		else if (type == Long.class) value = getLong(columnIndex);
		else if (type == Double.class) value = getDouble(columnIndex);
		else if (type == Boolean.class) value = getBoolean(columnIndex);
		else if (type == BigDecimal.class) value = getBigDecimal(columnIndex);
		else if (type == Timestamp.class) value = getTimestamp(columnIndex);
		else if (type == Date.class) value = getDate(columnIndex);
		else if (type == Time.class) value = getTime(columnIndex);
		else value = getObject(columnIndex);
		// Types with no branch fall back to getObject, and type.cast throws ClassCastException
		// when that value is of another class.
		return wasNull() ? null : type.cast(value);
	}

	/**
	 * The label forms resolve the index with findColumn first, so an unknown label throws before
	 * any row is read.
	 */
	public String getString(String columnLabel) throws SQLException { return getString(findColumn(columnLabel)); }
	public boolean getBoolean(String columnLabel) throws SQLException { return getBoolean(findColumn(columnLabel)); }
	public byte getByte(String columnLabel) throws SQLException { return getByte(findColumn(columnLabel)); }
	public short getShort(String columnLabel) throws SQLException { return getShort(findColumn(columnLabel)); }
	public int getInt(String columnLabel) throws SQLException { return getInt(findColumn(columnLabel)); }
	public long getLong(String columnLabel) throws SQLException { return getLong(findColumn(columnLabel)); }
	public float getFloat(String columnLabel) throws SQLException { return getFloat(findColumn(columnLabel)); }
	public double getDouble(String columnLabel) throws SQLException { return getDouble(findColumn(columnLabel)); }
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException { return getBigDecimal(findColumn(columnLabel)); }
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException { return getBigDecimal(findColumn(columnLabel), scale); }
	public byte[] getBytes(String columnLabel) throws SQLException { return getBytes(findColumn(columnLabel)); }
	public Date getDate(String columnLabel) throws SQLException { return getDate(findColumn(columnLabel)); }
	public Time getTime(String columnLabel) throws SQLException { return getTime(findColumn(columnLabel)); }
	public Timestamp getTimestamp(String columnLabel) throws SQLException { return getTimestamp(findColumn(columnLabel)); }
	public Date getDate(String columnLabel, Calendar cal) throws SQLException { return getDate(findColumn(columnLabel)); }
	public Time getTime(String columnLabel, Calendar cal) throws SQLException { return getTime(findColumn(columnLabel)); }
	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException { return getTimestamp(findColumn(columnLabel)); }
	public Object getObject(String columnLabel) throws SQLException { return getObject(findColumn(columnLabel)); }
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { return getObject(findColumn(columnLabel), type); }

	public ResultSetMetaData getMetaData() throws SQLException {
		checkOpen();
		// The metadata object is itself the ResultSetMetaData handed to callers.
		return metadata;
	}

	public int getRow() throws SQLException {
		// Gives 0 before the first row, past the end, and with null rows.
		return rows != null && rowIndex >= 0 && rowIndex < rows.size() ? rowNumber : 0;
	}

	public boolean isBeforeFirst() throws SQLException {
		// A null or empty row list is never reported as before the first row.
		return rows != null && rows.size() > 0 && rowIndex < 0;
	}

	public boolean isAfterLast() throws SQLException {
		// True only once the cursor has passed the held rows and nextPage is null, so no further
		// page remains to fetch.
		return rows != null && rows.size() > 0 && rowIndex >= rows.size() && nextPage == null;
	}

	public boolean isFirst() throws SQLException {
		return rowNumber == 1 && rowIndex >= 0;
	}

	public void close() throws SQLException {
		// Only sets the flag; the rows stay in memory.
		closed = true;
	}

	public boolean isClosed() throws SQLException {
		return closed;
	}

	public Statement getStatement() throws SQLException {
		return statement;
	}

	public int getType() throws SQLException { return TYPE_FORWARD_ONLY; }
	public int getConcurrency() throws SQLException { return CONCUR_READ_ONLY; }
	public int getHoldability() throws SQLException { return CLOSE_CURSORS_AT_COMMIT; }
	public int getFetchDirection() throws SQLException { return FETCH_FORWARD; }
	public void setFetchDirection(int direction) throws SQLException {
		// FETCH_FORWARD is accepted as a no-op, and any other direction throws.
		if (direction != FETCH_FORWARD)
			throw new SQLFeatureNotSupportedException("setFetchDirection");
	}
	/**
	 * Reports how many rows are held now; setFetchSize is accepted but changes nothing.
	 */
	public int getFetchSize() throws SQLException { return rows == null ? 0 : rows.size(); }
	public void setFetchSize(int rows) throws SQLException { }
	/**
	 * No warnings are ever kept, so this gives null and clearWarnings does nothing.
	 */
	public SQLWarning getWarnings() throws SQLException { return null; }
	public void clearWarnings() throws SQLException { }
	public String getCursorName() throws SQLException { throw new SQLFeatureNotSupportedException("getCursorName"); }

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Unwraps only to classes or interfaces this object already is; anything else throws a
		// JdbcException.
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new JdbcException("Not a wrapper for " + iface.getName() + ".");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	// Not supported by this forward-only, read-only result set:

	public boolean absolute(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("absolute"); }
	public void afterLast() throws SQLException { throw new SQLFeatureNotSupportedException("afterLast"); }
	public void beforeFirst() throws SQLException { throw new SQLFeatureNotSupportedException("beforeFirst"); }
	public void cancelRowUpdates() throws SQLException { throw new SQLFeatureNotSupportedException("cancelRowUpdates"); }
	public void deleteRow() throws SQLException { throw new SQLFeatureNotSupportedException("deleteRow"); }
	public boolean first() throws SQLException { throw new SQLFeatureNotSupportedException("first"); }
	public Array getArray(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getArray"); }
	public Array getArray(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getArray"); }
	public InputStream getAsciiStream(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getAsciiStream"); }
	public InputStream getAsciiStream(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getAsciiStream"); }
	public InputStream getBinaryStream(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getBinaryStream"); }
	public InputStream getBinaryStream(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getBinaryStream"); }
	public Blob getBlob(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getBlob"); }
	public Blob getBlob(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getBlob"); }
	public Reader getCharacterStream(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getCharacterStream"); }
	public Reader getCharacterStream(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getCharacterStream"); }
	public Clob getClob(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getClob"); }
	public Clob getClob(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getClob"); }
	public Reader getNCharacterStream(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getNCharacterStream"); }
	public Reader getNCharacterStream(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getNCharacterStream"); }
	public NClob getNClob(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getNClob"); }
	public NClob getNClob(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getNClob"); }
	public String getNString(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getNString"); }
	public String getNString(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getNString"); }
	public Object getObject(String p1, Map<String, Class<?>> p2) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
	public Object getObject(int p1, Map<String, Class<?>> p2) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
	public Ref getRef(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getRef"); }
	public Ref getRef(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getRef"); }
	public RowId getRowId(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getRowId"); }
	public RowId getRowId(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getRowId"); }
	public SQLXML getSQLXML(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getSQLXML"); }
	public SQLXML getSQLXML(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getSQLXML"); }
	public URL getURL(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getURL"); }
	public URL getURL(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getURL"); }
	public InputStream getUnicodeStream(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getUnicodeStream"); }
	public InputStream getUnicodeStream(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getUnicodeStream"); }
	public void insertRow() throws SQLException { throw new SQLFeatureNotSupportedException("insertRow"); }
	/**
	 * isLast throws, while isFirst, isBeforeFirst and isAfterLast above are answered from
	 * rowIndex, rowNumber, rows and nextPage.
	 */
	public boolean isLast() throws SQLException { throw new SQLFeatureNotSupportedException("isLast"); }
	public boolean last() throws SQLException { throw new SQLFeatureNotSupportedException("last"); }
	public void moveToCurrentRow() throws SQLException { throw new SQLFeatureNotSupportedException("moveToCurrentRow"); }
	public void moveToInsertRow() throws SQLException { throw new SQLFeatureNotSupportedException("moveToInsertRow"); }
	public boolean previous() throws SQLException { throw new SQLFeatureNotSupportedException("previous"); }
	public void refreshRow() throws SQLException { throw new SQLFeatureNotSupportedException("refreshRow"); }
	public boolean relative(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("relative"); }
	public boolean rowDeleted() throws SQLException { throw new SQLFeatureNotSupportedException("rowDeleted"); }
	public boolean rowInserted() throws SQLException { throw new SQLFeatureNotSupportedException("rowInserted"); }
	public boolean rowUpdated() throws SQLException { throw new SQLFeatureNotSupportedException("rowUpdated"); }
	/**
	 * Every update method throws, in line with the CONCUR_READ_ONLY that getConcurrency reports.
	 */
	public void updateArray(String p1, Array p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateArray"); }
	public void updateArray(int p1, Array p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateArray"); }
	public void updateAsciiStream(String p1, InputStream p2, int p3) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
	public void updateAsciiStream(String p1, InputStream p2, long p3) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
	public void updateAsciiStream(String p1, InputStream p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
	public void updateAsciiStream(int p1, InputStream p2, int p3) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
	public void updateAsciiStream(int p1, InputStream p2, long p3) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
	public void updateAsciiStream(int p1, InputStream p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
	public void updateBigDecimal(String p1, BigDecimal p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateBigDecimal"); }
	public void updateBigDecimal(int p1, BigDecimal p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateBigDecimal"); }
	public void updateBinaryStream(String p1, InputStream p2, int p3) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
	public void updateBinaryStream(String p1, InputStream p2, long p3) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
	public void updateBinaryStream(String p1, InputStream p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
	public void updateBinaryStream(int p1, InputStream p2, int p3) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
	public void updateBinaryStream(int p1, InputStream p2, long p3) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
	public void updateBinaryStream(int p1, InputStream p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
	public void updateBlob(String p1, InputStream p2, long p3) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
	public void updateBlob(String p1, InputStream p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
	public void updateBlob(String p1, Blob p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
	public void updateBlob(int p1, InputStream p2, long p3) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
	public void updateBlob(int p1, InputStream p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
	public void updateBlob(int p1, Blob p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
	public void updateBoolean(String p1, boolean p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateBoolean"); }
	public void updateBoolean(int p1, boolean p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateBoolean"); }
	public void updateByte(String p1, byte p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateByte"); }
	public void updateByte(int p1, byte p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateByte"); }
	public void updateBytes(String p1, byte[] p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateBytes"); }
	public void updateBytes(int p1, byte[] p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateBytes"); }
	public void updateCharacterStream(String p1, Reader p2, int p3) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
	public void updateCharacterStream(String p1, Reader p2, long p3) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
	public void updateCharacterStream(String p1, Reader p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
	public void updateCharacterStream(int p1, Reader p2, int p3) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
	public void updateCharacterStream(int p1, Reader p2, long p3) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
	public void updateCharacterStream(int p1, Reader p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
	public void updateClob(String p1, Reader p2, long p3) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
	public void updateClob(String p1, Reader p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
	public void updateClob(String p1, Clob p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
	public void updateClob(int p1, Reader p2, long p3) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
	public void updateClob(int p1, Reader p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
	public void updateClob(int p1, Clob p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
	public void updateDate(String p1, Date p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateDate"); }
	public void updateDate(int p1, Date p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateDate"); }
	public void updateDouble(String p1, double p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateDouble"); }
	public void updateDouble(int p1, double p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateDouble"); }
	public void updateFloat(String p1, float p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateFloat"); }
	public void updateFloat(int p1, float p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateFloat"); }
	public void updateInt(String p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateInt"); }
	public void updateInt(int p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateInt"); }
	public void updateLong(String p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateLong"); }
	public void updateLong(int p1, long p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateLong"); }
	public void updateNCharacterStream(String p1, Reader p2, long p3) throws SQLException { throw new SQLFeatureNotSupportedException("updateNCharacterStream"); }
	public void updateNCharacterStream(String p1, Reader p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateNCharacterStream"); }
	public void updateNCharacterStream(int p1, Reader p2, long p3) throws SQLException { throw new SQLFeatureNotSupportedException("updateNCharacterStream"); }
	public void updateNCharacterStream(int p1, Reader p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateNCharacterStream"); }
	public void updateNClob(String p1, Reader p2, long p3) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
	public void updateNClob(String p1, Reader p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
	public void updateNClob(String p1, NClob p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
	public void updateNClob(int p1, Reader p2, long p3) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
	public void updateNClob(int p1, Reader p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
	public void updateNClob(int p1, NClob p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
	public void updateNString(String p1, String p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateNString"); }
	public void updateNString(int p1, String p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateNString"); }
	public void updateNull(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateNull"); }
	public void updateNull(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("updateNull"); }
	public void updateObject(String p1, Object p2, int p3) throws SQLException { throw new SQLFeatureNotSupportedException("updateObject"); }
	public void updateObject(String p1, Object p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateObject"); }
	public void updateObject(int p1, Object p2, int p3) throws SQLException { throw new SQLFeatureNotSupportedException("updateObject"); }
	public void updateObject(int p1, Object p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateObject"); }
	public void updateRef(String p1, Ref p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateRef"); }
	public void updateRef(int p1, Ref p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateRef"); }
	public void updateRow() throws SQLException { throw new SQLFeatureNotSupportedException("updateRow"); }
	public void updateRowId(String p1, RowId p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateRowId"); }
	public void updateRowId(int p1, RowId p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateRowId"); }
	public void updateSQLXML(String p1, SQLXML p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateSQLXML"); }
	public void updateSQLXML(int p1, SQLXML p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateSQLXML"); }
	public void updateShort(String p1, short p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateShort"); }
	public void updateShort(int p1, short p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateShort"); }
	public void updateString(String p1, String p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateString"); }
	public void updateString(int p1, String p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateString"); }
	public void updateTime(String p1, Time p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateTime"); }
	public void updateTime(int p1, Time p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateTime"); }
	public void updateTimestamp(String p1, Timestamp p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateTimestamp"); }
	public void updateTimestamp(int p1, Timestamp p2) throws SQLException { throw new SQLFeatureNotSupportedException("updateTimestamp"); }
}
