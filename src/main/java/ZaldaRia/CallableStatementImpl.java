package ZaldaRia;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * A call of a stored procedure ({call Name(?, ...)} or EXEC Name ...): its named parameters are bound by name,
 * its results are read through getResultSet. Out parameters are not supported.
 */
public class CallableStatementImpl extends PreparedStatementImpl implements CallableStatement {
	/**
	 * Keyed by the lower-cased name, so binding "Id" and then "ID" replaces the first value. A
	 * LinkedHashMap keeps the order of first binding; rebinding a key does not move it.
	 */
	private final java.util.LinkedHashMap<String, JdbcValue> named = new java.util.LinkedHashMap<String, JdbcValue>();

	/**
	 * Parsing of the call text is left to PreparedStatementImpl; this class only adds binding by
	 * name.
	 */
	public CallableStatementImpl(String sql, StatementOptions options) {
		super(sql, options);
	}

	/**
	 * Named parameters are added after the positional ones, in the map's order. Each one's sent
	 * name is the name given at binding, with no '@'.
	 */
	protected List<CommandParameter> getParameters() {
		List<CommandParameter> values = super.getParameters();
		for (JdbcValue p : named.values())
			values.add(new CommandParameter(p.getName(), p.getValue()));
		return values;
	}

	/**
	 * Positional and named values are cleared together, so a reused statement carries no old named
	 * value.
	 */
	public void clearParameters() throws SQLException {
		super.clearParameters();
		named.clear();
	}

	private void bind(String name, int sqlType, Object x) throws SQLException {
		checkOpen();
		named.put(name.toLowerCase(), new JdbcValue(name.startsWith("@") ? name.substring(1) : name, sqlType, x));
	}

	public void setString(String name, String x) throws SQLException { bind(name, Types.VARCHAR, x); }
	public void setNString(String name, String x) throws SQLException { bind(name, Types.VARCHAR, x); }
	public void setInt(String name, int x) throws SQLException { bind(name, Types.INTEGER, x); }
	public void setLong(String name, long x) throws SQLException { bind(name, Types.BIGINT, x); }
	/**
	 * short and byte are widened and sent as INTEGER, like int.
	 */
	public void setShort(String name, short x) throws SQLException { bind(name, Types.INTEGER, x); }
	/**
	 * A byte goes out as INTEGER, so the value is sent as a signed number (-128 to 127), not as
	 * raw binary.
	 */
	public void setByte(String name, byte x) throws SQLException { bind(name, Types.INTEGER, x); }
	public void setDouble(String name, double x) throws SQLException { bind(name, Types.DOUBLE, x); }
	/**
	 * float is sent as DOUBLE; the value is kept in its boxed Float form, and only the declared
	 * type changes.
	 */
	public void setFloat(String name, float x) throws SQLException { bind(name, Types.DOUBLE, x); }
	public void setBigDecimal(String name, BigDecimal x) throws SQLException { bind(name, Types.DECIMAL, x); }
	public void setBoolean(String name, boolean x) throws SQLException { bind(name, Types.BOOLEAN, x); }
	public void setTimestamp(String name, Timestamp x) throws SQLException { bind(name, Types.TIMESTAMP, x); }
	/**
	 * The calendar is ignored; the timestamp is bound as given, with no time-zone shift.
	 */
	public void setTimestamp(String name, Timestamp x, Calendar cal) throws SQLException { bind(name, Types.TIMESTAMP, x); }
	/**
	 * A Date is turned into a Timestamp of the same milliseconds and sent as TIMESTAMP. A null
	 * Date stays null.
	 */
	public void setDate(String name, Date x) throws SQLException { bind(name, Types.TIMESTAMP, x == null ? null : new Timestamp(x.getTime())); }
	/**
	 * The calendar is ignored here too; this goes through the plain setDate.
	 */
	public void setDate(String name, Date x, Calendar cal) throws SQLException { setDate(name, x); }
	public void setTime(String name, Time x) throws SQLException { bind(name, Types.TIME, x); }
	public void setTime(String name, Time x, Calendar cal) throws SQLException { bind(name, Types.TIME, x); }
	/**
	 * The given SQL type is kept with the null value, so the server can still see the declared
	 * type.
	 */
	public void setNull(String name, int sqlType) throws SQLException { bind(name, sqlType, null); }
	/**
	 * typeName is ignored; only sqlType is kept.
	 */
	public void setNull(String name, int sqlType, String typeName) throws SQLException { bind(name, sqlType, null); }
	/**
	 * With no type given, any object is declared VARCHAR. The object itself is stored, not its
	 * string form.
	 */
	public void setObject(String name, Object x) throws SQLException { bind(name, Types.VARCHAR, x); }
	public void setObject(String name, Object x, int sqlType) throws SQLException { bind(name, sqlType, x); }
	/**
	 * scale is ignored; the declared type and value are stored as for the three-argument form.
	 */
	public void setObject(String name, Object x, int sqlType, int scale) throws SQLException { bind(name, sqlType, x); }
	/**
	 * Always false: no out parameter can be registered and every getter throws, so there is never
	 * a read value to test.
	 */
	public boolean wasNull() throws SQLException { return false; }

	// Out parameters and streams are not supported:

	public Array getArray(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getArray"); }
	/**
	 * Positional getters throw as well. Results of a call can be read only through getResultSet.
	 */
	public Array getArray(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getArray"); }
	public BigDecimal getBigDecimal(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getBigDecimal"); }
	public BigDecimal getBigDecimal(int p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException("getBigDecimal"); }
	public BigDecimal getBigDecimal(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getBigDecimal"); }
	public Blob getBlob(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getBlob"); }
	public Blob getBlob(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getBlob"); }
	public boolean getBoolean(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getBoolean"); }
	public boolean getBoolean(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getBoolean"); }
	public byte getByte(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getByte"); }
	public byte getByte(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getByte"); }
	public byte[] getBytes(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getBytes"); }
	public byte[] getBytes(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getBytes"); }
	public Reader getCharacterStream(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getCharacterStream"); }
	public Reader getCharacterStream(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getCharacterStream"); }
	public Clob getClob(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getClob"); }
	public Clob getClob(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getClob"); }
	public Date getDate(String p1, Calendar p2) throws SQLException { throw new SQLFeatureNotSupportedException("getDate"); }
	public Date getDate(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getDate"); }
	public Date getDate(int p1, Calendar p2) throws SQLException { throw new SQLFeatureNotSupportedException("getDate"); }
	public Date getDate(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getDate"); }
	public double getDouble(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getDouble"); }
	public double getDouble(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getDouble"); }
	public float getFloat(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getFloat"); }
	public float getFloat(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getFloat"); }
	public int getInt(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getInt"); }
	public int getInt(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getInt"); }
	public long getLong(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getLong"); }
	public long getLong(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getLong"); }
	public Reader getNCharacterStream(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getNCharacterStream"); }
	public Reader getNCharacterStream(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getNCharacterStream"); }
	public NClob getNClob(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getNClob"); }
	public NClob getNClob(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getNClob"); }
	public String getNString(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getNString"); }
	public String getNString(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getNString"); }
	public <T> T getObject(String p1, Class<T> p2) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
	public Object getObject(String p1, Map<String, Class<?>> p2) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
	public Object getObject(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
	public <T> T getObject(int p1, Class<T> p2) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
	public Object getObject(int p1, Map<String, Class<?>> p2) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
	public Object getObject(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
	public Ref getRef(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getRef"); }
	public Ref getRef(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getRef"); }
	public RowId getRowId(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getRowId"); }
	public RowId getRowId(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getRowId"); }
	public SQLXML getSQLXML(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getSQLXML"); }
	public SQLXML getSQLXML(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getSQLXML"); }
	public short getShort(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getShort"); }
	public short getShort(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getShort"); }
	public String getString(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getString"); }
	public String getString(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getString"); }
	public Time getTime(String p1, Calendar p2) throws SQLException { throw new SQLFeatureNotSupportedException("getTime"); }
	public Time getTime(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getTime"); }
	public Time getTime(int p1, Calendar p2) throws SQLException { throw new SQLFeatureNotSupportedException("getTime"); }
	public Time getTime(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getTime"); }
	public Timestamp getTimestamp(String p1, Calendar p2) throws SQLException { throw new SQLFeatureNotSupportedException("getTimestamp"); }
	public Timestamp getTimestamp(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getTimestamp"); }
	public Timestamp getTimestamp(int p1, Calendar p2) throws SQLException { throw new SQLFeatureNotSupportedException("getTimestamp"); }
	public Timestamp getTimestamp(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getTimestamp"); }
	public URL getURL(String p1) throws SQLException { throw new SQLFeatureNotSupportedException("getURL"); }
	public URL getURL(int p1) throws SQLException { throw new SQLFeatureNotSupportedException("getURL"); }
	/**
	 * Every registerOutParameter form throws, so a statement never has an out parameter. That is
	 * why all the getters can throw.
	 */
	public void registerOutParameter(String p1, int p2, String p3) throws SQLException { throw new SQLFeatureNotSupportedException("registerOutParameter"); }
	public void registerOutParameter(String p1, int p2, int p3) throws SQLException { throw new SQLFeatureNotSupportedException("registerOutParameter"); }
	public void registerOutParameter(String p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException("registerOutParameter"); }
	public void registerOutParameter(int p1, int p2, String p3) throws SQLException { throw new SQLFeatureNotSupportedException("registerOutParameter"); }
	public void registerOutParameter(int p1, int p2, int p3) throws SQLException { throw new SQLFeatureNotSupportedException("registerOutParameter"); }
	public void registerOutParameter(int p1, int p2) throws SQLException { throw new SQLFeatureNotSupportedException("registerOutParameter"); }
	/**
	 * Stream, LOB, byte-array, RowId, SQLXML and URL setters by name all throw. A caller has to
	 * send such values as strings or objects through the setters above.
	 */
	public void setAsciiStream(String p1, InputStream p2, int p3) throws SQLException { throw new SQLFeatureNotSupportedException("setAsciiStream"); }
	public void setAsciiStream(String p1, InputStream p2, long p3) throws SQLException { throw new SQLFeatureNotSupportedException("setAsciiStream"); }
	public void setAsciiStream(String p1, InputStream p2) throws SQLException { throw new SQLFeatureNotSupportedException("setAsciiStream"); }
	public void setBinaryStream(String p1, InputStream p2, int p3) throws SQLException { throw new SQLFeatureNotSupportedException("setBinaryStream"); }
	public void setBinaryStream(String p1, InputStream p2, long p3) throws SQLException { throw new SQLFeatureNotSupportedException("setBinaryStream"); }
	public void setBinaryStream(String p1, InputStream p2) throws SQLException { throw new SQLFeatureNotSupportedException("setBinaryStream"); }
	public void setBlob(String p1, InputStream p2, long p3) throws SQLException { throw new SQLFeatureNotSupportedException("setBlob"); }
	public void setBlob(String p1, InputStream p2) throws SQLException { throw new SQLFeatureNotSupportedException("setBlob"); }
	public void setBlob(String p1, Blob p2) throws SQLException { throw new SQLFeatureNotSupportedException("setBlob"); }
	public void setBytes(String p1, byte[] p2) throws SQLException { throw new SQLFeatureNotSupportedException("setBytes"); }
	public void setCharacterStream(String p1, Reader p2, int p3) throws SQLException { throw new SQLFeatureNotSupportedException("setCharacterStream"); }
	public void setCharacterStream(String p1, Reader p2, long p3) throws SQLException { throw new SQLFeatureNotSupportedException("setCharacterStream"); }
	public void setCharacterStream(String p1, Reader p2) throws SQLException { throw new SQLFeatureNotSupportedException("setCharacterStream"); }
	public void setClob(String p1, Reader p2, long p3) throws SQLException { throw new SQLFeatureNotSupportedException("setClob"); }
	public void setClob(String p1, Reader p2) throws SQLException { throw new SQLFeatureNotSupportedException("setClob"); }
	public void setClob(String p1, Clob p2) throws SQLException { throw new SQLFeatureNotSupportedException("setClob"); }
	public void setNCharacterStream(String p1, Reader p2, long p3) throws SQLException { throw new SQLFeatureNotSupportedException("setNCharacterStream"); }
	public void setNCharacterStream(String p1, Reader p2) throws SQLException { throw new SQLFeatureNotSupportedException("setNCharacterStream"); }
	public void setNClob(String p1, Reader p2, long p3) throws SQLException { throw new SQLFeatureNotSupportedException("setNClob"); }
	public void setNClob(String p1, Reader p2) throws SQLException { throw new SQLFeatureNotSupportedException("setNClob"); }
	public void setNClob(String p1, NClob p2) throws SQLException { throw new SQLFeatureNotSupportedException("setNClob"); }
	public void setRowId(String p1, RowId p2) throws SQLException { throw new SQLFeatureNotSupportedException("setRowId"); }
	public void setSQLXML(String p1, SQLXML p2) throws SQLException { throw new SQLFeatureNotSupportedException("setSQLXML"); }
	public void setURL(String p1, URL p2) throws SQLException { throw new SQLFeatureNotSupportedException("setURL"); }
}
