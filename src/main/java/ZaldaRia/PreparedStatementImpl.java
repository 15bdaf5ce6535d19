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
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A prepared statement: the i-th '?' of its SQL is the parameter @i, bound as the named value "i" with its value
 * converted by JdbcValue to the SQL type it was set with.
 */
public class PreparedStatementImpl extends StatementImpl implements PreparedStatement {
	protected final String sql;
	/**
	 * Ordered by index, so getParameters lists them as 1, 2, 3 whatever the set order; setting an
	 * index again replaces its value.
	 */
	protected final TreeMap<Integer, JdbcValue> parameters = new TreeMap<Integer, JdbcValue>();
	/**
	 * One snapshot of parameters per addBatch call, run in that order.
	 */
	private final List<TreeMap<Integer, JdbcValue>> parameterBatch = new ArrayList<TreeMap<Integer, JdbcValue>>();

	public PreparedStatementImpl(String sql, StatementOptions options) {
		super(options);
		this.sql = sql;
	}

	protected List<CommandParameter> getParameters() {
		List<CommandParameter> values = new ArrayList<CommandParameter>();
		for (JdbcValue p : parameters.values()) {
			CommandParameter value = new CommandParameter(p.getName(), p.getValue());
			// The type name comes from the SQL type the value was set with, not from the value's
			// Java class.
			value.typeName = ResultMetadata.typeNameOf(p.getSqlType());
			values.add(value);
		}
		return values;
	}

	/**
	 * Indexes below 1 are rejected, but none is checked against the number of '?' marks. The name
	 * is the index as text: index 2 binds as "2".
	 */
	protected void bind(int parameterIndex, int sqlType, Object x) throws SQLException {
		checkOpen();
		if (parameterIndex < 1)
			throw new JdbcException("Parameter index out of range: " + parameterIndex + ".");
		parameters.put(parameterIndex, new JdbcValue(String.valueOf(parameterIndex), sqlType, x));
	}

	public boolean execute() throws SQLException { return execute(sql); }
	public ResultSet executeQuery() throws SQLException { return executeQuery(sql); }
	public int executeUpdate() throws SQLException { return executeUpdate(sql); }
	public void clearParameters() throws SQLException { parameters.clear(); }

	public void addBatch() throws SQLException {
		// A copy, so later sets or clearParameters do not change rows already queued.
		parameterBatch.add(new TreeMap<Integer, JdbcValue>(parameters));
	}

	/**
	 * Each queued set replaces the current parameters and runs as one update; counts follow
	 * addBatch order. Afterwards parameters hold the last queued set and the queue is empty. With
	 * nothing queued, an empty array is returned and parameters are left alone.
	 */
	public int[] executeBatch() throws SQLException {
		int[] counts = new int[parameterBatch.size()];
		for (int i = 0; i < counts.length; i++) {
			parameters.clear();
			parameters.putAll(parameterBatch.get(i));
			counts[i] = executeUpdate(sql);
		}
		parameterBatch.clear();
		return counts;
	}

	public void setNull(int i, int sqlType) throws SQLException { bind(i, sqlType, null); }
	/**
	 * The type name is ignored; only the SQL type is kept.
	 */
	public void setNull(int i, int sqlType, String typeName) throws SQLException { bind(i, sqlType, null); }
	public void setBoolean(int i, boolean x) throws SQLException { bind(i, Types.BOOLEAN, x); }
	/**
	 * Byte and short widen to INTEGER, and float below widens to DOUBLE.
	 */
	public void setByte(int i, byte x) throws SQLException { bind(i, Types.INTEGER, x); }
	public void setShort(int i, short x) throws SQLException { bind(i, Types.INTEGER, x); }
	public void setInt(int i, int x) throws SQLException { bind(i, Types.INTEGER, x); }
	public void setLong(int i, long x) throws SQLException { bind(i, Types.BIGINT, x); }
	public void setFloat(int i, float x) throws SQLException { bind(i, Types.DOUBLE, x); }
	public void setDouble(int i, double x) throws SQLException { bind(i, Types.DOUBLE, x); }
	public void setBigDecimal(int i, BigDecimal x) throws SQLException { bind(i, Types.DECIMAL, x); }
	public void setString(int i, String x) throws SQLException { bind(i, Types.VARCHAR, x); }
	public void setNString(int i, String x) throws SQLException { bind(i, Types.VARCHAR, x); }
	/**
	 * A date binds as a TIMESTAMP of the same instant; null stays null but is still typed
	 * TIMESTAMP.
	 */
	public void setDate(int i, Date x) throws SQLException { bind(i, Types.TIMESTAMP, x == null ? null : new Timestamp(x.getTime())); }
	/**
	 * The calendar is ignored here and in the time and timestamp overloads; values bind as given.
	 */
	public void setDate(int i, Date x, Calendar cal) throws SQLException { setDate(i, x); }
	public void setTime(int i, Time x) throws SQLException { bind(i, Types.TIME, x); }
	public void setTime(int i, Time x, Calendar cal) throws SQLException { setTime(i, x); }
	public void setTimestamp(int i, Timestamp x) throws SQLException { bind(i, Types.TIMESTAMP, x); }
	public void setTimestamp(int i, Timestamp x, Calendar cal) throws SQLException { setTimestamp(i, x); }

	public void setObject(int i, Object x, int targetSqlType) throws SQLException { bind(i, targetSqlType, x); }
	/**
	 * Scale or length is ignored; the value binds with the target type only.
	 */
	public void setObject(int i, Object x, int targetSqlType, int scaleOrLength) throws SQLException { bind(i, targetSqlType, x); }

	public void setObject(int i, Object x) throws SQLException {
		// Timestamp and Time are tested before java.util.Date because both extend it;
		// java.sql.Date ends up as a TIMESTAMP too. Any other type, null included, binds as
		// VARCHAR.
		if (x instanceof Integer || x instanceof Short || x instanceof Byte) setInt(i, ((Number) x).intValue());
		else if (x instanceof Long) setLong(i, (Long) x);
		else if (x instanceof Double || x instanceof Float) setDouble(i, ((Number) x).doubleValue());
		else if (x instanceof BigDecimal) setBigDecimal(i, (BigDecimal) x);
		else if (x instanceof Boolean) setBoolean(i, (Boolean) x);
		else if (x instanceof Timestamp) setTimestamp(i, (Timestamp) x);
		else if (x instanceof Time) setTime(i, (Time) x);
		else if (x instanceof java.util.Date) setTimestamp(i, new Timestamp(((java.util.Date) x).getTime()));
		else bind(i, Types.VARCHAR, x);
	}

	/**
	 * Returns null, which JDBC allows when column metadata is not known before execution.
	 */
	public ResultSetMetaData getMetaData() throws SQLException { return null; }

	// Not supported for NetSuite parameters:

	public ParameterMetaData getParameterMetaData() throws SQLException { throw new SQLFeatureNotSupportedException("getParameterMetaData"); }
	public void setArray(int p1, Array p2) throws SQLException { throw new SQLFeatureNotSupportedException("setArray"); }
	public void setAsciiStream(int p1, InputStream p2, int p3) throws SQLException { throw new SQLFeatureNotSupportedException("setAsciiStream"); }
	public void setAsciiStream(int p1, InputStream p2, long p3) throws SQLException { throw new SQLFeatureNotSupportedException("setAsciiStream"); }
	public void setAsciiStream(int p1, InputStream p2) throws SQLException { throw new SQLFeatureNotSupportedException("setAsciiStream"); }
	public void setBinaryStream(int p1, InputStream p2, int p3) throws SQLException { throw new SQLFeatureNotSupportedException("setBinaryStream"); }
	public void setBinaryStream(int p1, InputStream p2, long p3) throws SQLException { throw new SQLFeatureNotSupportedException("setBinaryStream"); }
	public void setBinaryStream(int p1, InputStream p2) throws SQLException { throw new SQLFeatureNotSupportedException("setBinaryStream"); }
	public void setBlob(int p1, InputStream p2, long p3) throws SQLException { throw new SQLFeatureNotSupportedException("setBlob"); }
	public void setBlob(int p1, InputStream p2) throws SQLException { throw new SQLFeatureNotSupportedException("setBlob"); }
	public void setBlob(int p1, Blob p2) throws SQLException { throw new SQLFeatureNotSupportedException("setBlob"); }
	public void setBytes(int p1, byte[] p2) throws SQLException { throw new SQLFeatureNotSupportedException("setBytes"); }
	public void setCharacterStream(int p1, Reader p2, int p3) throws SQLException { throw new SQLFeatureNotSupportedException("setCharacterStream"); }
	public void setCharacterStream(int p1, Reader p2, long p3) throws SQLException { throw new SQLFeatureNotSupportedException("setCharacterStream"); }
	public void setCharacterStream(int p1, Reader p2) throws SQLException { throw new SQLFeatureNotSupportedException("setCharacterStream"); }
	public void setClob(int p1, Reader p2, long p3) throws SQLException { throw new SQLFeatureNotSupportedException("setClob"); }
	public void setClob(int p1, Reader p2) throws SQLException { throw new SQLFeatureNotSupportedException("setClob"); }
	public void setClob(int p1, Clob p2) throws SQLException { throw new SQLFeatureNotSupportedException("setClob"); }
	public void setNCharacterStream(int p1, Reader p2, long p3) throws SQLException { throw new SQLFeatureNotSupportedException("setNCharacterStream"); }
	public void setNCharacterStream(int p1, Reader p2) throws SQLException { throw new SQLFeatureNotSupportedException("setNCharacterStream"); }
	public void setNClob(int p1, Reader p2, long p3) throws SQLException { throw new SQLFeatureNotSupportedException("setNClob"); }
	public void setNClob(int p1, Reader p2) throws SQLException { throw new SQLFeatureNotSupportedException("setNClob"); }
	public void setNClob(int p1, NClob p2) throws SQLException { throw new SQLFeatureNotSupportedException("setNClob"); }
	public void setRef(int p1, Ref p2) throws SQLException { throw new SQLFeatureNotSupportedException("setRef"); }
	public void setRowId(int p1, RowId p2) throws SQLException { throw new SQLFeatureNotSupportedException("setRowId"); }
	public void setSQLXML(int p1, SQLXML p2) throws SQLException { throw new SQLFeatureNotSupportedException("setSQLXML"); }
	public void setURL(int p1, URL p2) throws SQLException { throw new SQLFeatureNotSupportedException("setURL"); }
	public void setUnicodeStream(int p1, InputStream p2, int p3) throws SQLException { throw new SQLFeatureNotSupportedException("setUnicodeStream"); }
}
