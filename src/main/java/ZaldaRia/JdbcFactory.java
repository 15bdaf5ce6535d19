/*
 * Builds connections, statements, result sets, table descriptions and paged query results,
 * choosing at run time between JDBC 4 classes reached by reflection and JDBC 3 implementations.
 * Every factory method first calls detectJdbc4, which probes the platform, caches the matching
 * constructors in shared static fields and reports which family to use. The method then either
 * invokes the cached JDBC 4 constructor or builds the JDBC 3 type with the same arguments.
 * Construction failures on either path are rethrown as JdbcException carrying only the cause's
 * message. Once a connection constructor is cached, detection is skipped, so setJdbc4Override
 * changes nothing after that point.
 */
package ZaldaRia;

import java.lang.reflect.Constructor;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.List;

/**
 * Factory for JDBC 3 and JDBC 4 instances.
 */
public class JdbcFactory {
	
	// reflection:
	
	private static Constructor<?> plainConnectionCtor = null;
	
	/**
	 * This is non-null once the JDBC 4 loading reaches the connection class. From then on
	 * detectJdbc4 returns true immediately without probing again.
	 */
	private static Constructor<?> jdbc4ConnectionCtor = null;
	private static Constructor<?> emptyResultSetCtor = null;
	private static Constructor<?> emptyResultSetIntCtor = null;
	private static Constructor<?> cacheResultSetCtor = null;
	private static Constructor<?> proxyResultSetCtor = null;
	private static Constructor<?> preparedStatementCtor = null;
	private static Constructor<?> callableStatementCtor = null;
	
	
	/**
	 * These are two overloads of the same description class: one takes a list of column rows, the
	 * other an array of column names.
	 */
	private static Constructor<?> generalDescriptionListCtor = null;
	private static Constructor<?> generalDescriptionArrayCtor = null;
	
	/**
	 * These are three query-result overloads: one with a logging flag, one without it, and one
	 * built from a row list, expand schemas and the parsed statement.
	 */
	private static Constructor<?> queryResultFullCtor = null;
	private static Constructor<?> queryResultCtor = null;	
	private static Constructor<?> queryResultListCtor = null;
	
	private static Constructor<?> statementCtor = null;
	
	// JDBC detection:
	
	private static boolean jdbc4Available = false;
	
	/**
	 * Overrides the JDBC detection so that the JDBC version can be specified.
	 * 
	 * Calling this with true will force JDBC 4.
	 * 
	 * @param jdbc4 boolean True if JDBC 4 should be used.
	 */
	public static void setJdbc4Override(boolean jdbc4) {
		// Passing true makes detectJdbc4 skip the NClob probe and load the JDBC 4 classes
		// directly. Passing false leaves the decision to the probe.
		jdbc4Available = jdbc4;
	}
	
	/**
	 * Detects JDBC4 and returns true if JDBC4 support is detected.
	 */
	public static synchronized boolean detectJdbc4() throws SQLException {
		// The cached connection constructor shows which family was loaded earlier, so the probe
		// and the reflection lookups run only until one of them is set.
		if (plainConnectionCtor != null || jdbc4ConnectionCtor != null) {
			return jdbc4ConnectionCtor != null;
		}
		
		if (!jdbc4Available) {
			try {
				// java.sql.NClob was added in JDBC 4, so whether this class loads serves as the
				// marker for JDBC 4 support.
				Class.forName("java.sql.NClob");
				jdbc4Available = true;
			} catch (Exception ex) {
				jdbc4Available = false;
			}
		}
		if (jdbc4Available) {
			// Load all the JDBC4 reflect items
			try {
				// JDBC4 ResultSets
				emptyResultSetCtor = Class.forName("CData".toLowerCase()+".jdbc4."+"NetSuite".toLowerCase()+".JDBC4" + "NetSuite" + "EmptyResultSet").getConstructor();
				// Each lookup names exact parameter types, so getConstructor throws
				// NoSuchMethodException when a class lacks that signature. That exception ends
				// detection through the catch below.
				emptyResultSetIntCtor = Class.forName("CData".toLowerCase()+".jdbc4."+"NetSuite".toLowerCase()+".JDBC4" + "NetSuite" + "EmptyResultSet").getConstructor(int.class);
				cacheResultSetCtor = Class.forName("CData".toLowerCase()+".jdbc4."+"NetSuite".toLowerCase()+".JDBC4" + "NetSuite" + "CacheResultSet").getConstructor(ResultCache.class, ResultSet.class);
				proxyResultSetCtor = Class.forName("CData".toLowerCase()+".jdbc4."+"NetSuite".toLowerCase()+".JDBC4" + "NetSuite" + "ProxyResultSet").getConstructor(JdbcResultSet.class, RowCursor.class, RowCursor.class, DbCommand.class);
				// JDBC4 Connection
				jdbc4ConnectionCtor = Class.forName("CData".toLowerCase()+".jdbc4."+"NetSuite".toLowerCase()+".JDBC4" + "NetSuite" + "Connection").getConstructor(DbCommand.class);
				// JDBC4 PreparedStatement/CallableStatement
				preparedStatementCtor = Class.forName("CData".toLowerCase()+".jdbc4."+"NetSuite".toLowerCase()+".JDBC4" + "NetSuite" + "PreparedStatement").getConstructor(String.class, StatementOptions.class);			
				callableStatementCtor = Class.forName("CData".toLowerCase()+".jdbc4."+"NetSuite".toLowerCase()+".JDBC4" + "NetSuite" + "CallableStatement").getConstructor(String.class, StatementOptions.class);
				// JDBC4 Table definitions:
				generalDescriptionListCtor = Class.forName("CData".toLowerCase()+".jdbc4."+"NetSuite".toLowerCase()+".JDBC4" + "NetSuite" + "GeneralDescription").getConstructor(List.class, FieldDescriptor[].class, DescriptionOptions.class);
				generalDescriptionArrayCtor = Class.forName("CData".toLowerCase()+".jdbc4."+"NetSuite".toLowerCase()+".JDBC4" + "NetSuite" + "GeneralDescription").getConstructor(String[].class, FieldDescriptor[].class, DescriptionOptions.class);
				// JDBC4 QueryResult:
				queryResultFullCtor = Class.forName("CData".toLowerCase()+".jdbc4."+"NetSuite".toLowerCase()+".JDBC4" + "NetSuite" + "QueryResult").getConstructor(List.class, Hashtable.class, SelectedColumns.class, DbCommand.class, Boolean.TYPE);
				queryResultCtor = Class.forName("CData".toLowerCase()+".jdbc4."+"NetSuite".toLowerCase()+".JDBC4" + "NetSuite" + "QueryResult").getConstructor(List.class, Hashtable.class, SelectedColumns.class, DbCommand.class);
				queryResultListCtor = Class.forName("CData".toLowerCase()+".jdbc4."+"NetSuite".toLowerCase()+".JDBC4" + "NetSuite" + "QueryResult").getConstructor(List.class, List.class, DbCommand.class, SelectStatement.class);
				// JDBC4 Statement:
				statementCtor = Class.forName("CData".toLowerCase()+".jdbc4."+"NetSuite".toLowerCase()+".JDBC4" + "NetSuite" + "Statement").getConstructor(StatementOptions.class);
			} catch (Exception e) {
				// Only the message of the reflection failure is kept, and the original exception
				// is not attached as a cause.
				throw new JdbcException(e.getMessage());
			}
		} else {
			// Load the JDBC3 reflect items
			try {
				// JDBC3 Connection
				plainConnectionCtor = Class.forName("CData".toLowerCase()+".jdbc."+"NetSuite".toLowerCase()+"." + "NetSuite" + "Connection").getConstructor(DbCommand.class);
			} catch (Exception e) {
				// The JDBC 3 path needs reflection only for the connection. The other JDBC 3 types
				// are created directly in the factory methods below.
				throw new JdbcException("Unable to load JDBC type: " + e.getMessage());
			}
		}
		
		// The result is true when the JDBC 4 classes were loaded and false when the JDBC 3
		// connection class was.
		return jdbc4Available;
	}
	
	// ResultSet:
	
	public static JdbcResultSet createEmptyResultSet() throws SQLException {
		// Detection runs on every call but returns at once after the first success. Its own
		// loading error surfaces here as the SQLException thrown by this method.
		boolean jdbc4 = detectJdbc4();
		JdbcResultSet returnValue;
        try {
	        if (jdbc4) {
	       	  	// newInstance wraps an exception thrown inside a constructor in
	       	  	// InvocationTargetException. That wrapper may carry no message of its own, so the
	       	  	// JdbcException raised below can lack text.
	       	  	returnValue = (JdbcResultSet)emptyResultSetCtor.newInstance();
	        } else {
	      	  	returnValue = new EmptyResultSetImpl();
	        }
        } catch (Exception e) {
	        throw new JdbcException(e.getMessage());
        }
        return returnValue;
	}
	
	public static JdbcResultSet createEmptyResultSet(int options) throws SQLException {
		boolean jdbc4 = detectJdbc4();
		JdbcResultSet returnValue;
        try {
	        if (jdbc4) {
	       	  	// options is boxed to Integer here, and reflection unboxes it to match the int
	       	  	// parameter looked up in detectJdbc4.
	       	  	returnValue = (JdbcResultSet)emptyResultSetIntCtor.newInstance(options);
	        } else {
	      	  	returnValue = new EmptyResultSetImpl(options);
	        }
        } catch (Exception e) {
	        throw new JdbcException(e.getMessage());
        }
        return returnValue;
	}
	
	public static JdbcResultSet createCacheResultSet(ResultCache cache
			, ResultSet schemaResults) throws SQLException {
		boolean jdbc4 = detectJdbc4();
		JdbcResultSet returnValue;
        try {
	        if (jdbc4) {
	       	  	// The JDBC 4 class is cast to JdbcResultSet, so it must implement that type just
	       	  	// like CacheResultSetImpl does.
	       	  	returnValue = (JdbcResultSet)cacheResultSetCtor.newInstance(cache, schemaResults);
	        } else {
	      	  	returnValue = new CacheResultSetImpl(cache, schemaResults);
	        }
        } catch (Exception e) {
	        throw new JdbcException(e.getMessage());
        }
        return returnValue;
	}
	
	public static JdbcResultSet createProxyResultSet(JdbcResultSet proxy
			, RowCursor qryResultTable
			, RowCursor newUpdateCache
			, DbCommand command) throws SQLException {
		boolean jdbc4 = detectJdbc4();
		JdbcResultSet returnValue;
        try {
	        if (jdbc4) {
	       	  	// The arguments must keep this order (proxy, query cursor, update cache, command),
	       	  	// which matches the signature resolved in detectJdbc4.
	       	  	returnValue = (JdbcResultSet)proxyResultSetCtor.newInstance(proxy, qryResultTable, newUpdateCache, command);
	        } else {
	      	  	returnValue = new ProxyResultSetImpl(proxy, qryResultTable, newUpdateCache, command);
	        }
        } catch (Exception e) {
	        throw new JdbcException(e.getMessage());
        }
        return returnValue;
	}
	
	// Connection:
	
	public static Connection createConnection(DbCommand command) throws SQLException {
		boolean jdbc4 = detectJdbc4();
		Connection returnValue;
		try {
			if (jdbc4) {
		   	  	// Connections are created through reflection on both paths. Neither branch
		   	  	// references a connection class directly.
		   	  	returnValue = (Connection)jdbc4ConnectionCtor.newInstance(command);
			} else {
		      	// plainConnectionCtor is set only when detection chose JDBC 3. If loading it
		      	// failed, detectJdbc4 has already thrown before this line runs.
		      	returnValue = (Connection)plainConnectionCtor.newInstance(command);
			}
		} catch (Exception e) {
		    throw new JdbcException(e.getMessage());
		}
		return returnValue;
	}
	
	// PreparedStatement/CallableStatement:
	
	public static PreparedStatement createPreparedStatement(String query
			, StatementOptions statementOptions) throws SQLException {
		boolean jdbc4 = detectJdbc4();
		PreparedStatement statement;
        try {
	        if (jdbc4) {
	        	// The caller receives the JDBC PreparedStatement interface either way.
	        	// PreparedStatementImpl is the JDBC 3 counterpart, built with the same query and
	        	// options.
	        	statement = (PreparedStatement)preparedStatementCtor.newInstance(query, statementOptions);
	        } else {
	        	statement = new PreparedStatementImpl(query, statementOptions);
	        }
        } catch (Exception e) {
	        throw new JdbcException(e.getMessage());
        }
        
        return statement;
	}
	
	public static CallableStatement createCallableStatement(String query
			, StatementOptions statementOptions) throws SQLException {
		boolean jdbc4 = detectJdbc4();
		CallableStatement statement;
        try {
	        if (jdbc4) {
	        	// CallableStatement follows the same split, with CallableStatementImpl as the JDBC
	        	// 3 counterpart.
	        	statement = (CallableStatement)callableStatementCtor.newInstance(query, statementOptions);
	        } else {
	        	statement = new CallableStatementImpl(query, statementOptions);
	        }
        } catch (Exception e) {
	        throw new JdbcException(e.getMessage());
        }
        
        return statement;
	}
	
	// GeneralDescription:
	
	public static ResultTable createGeneralDescription(List<ResultRow> columns
			, FieldDescriptor[] fields
			, DescriptionOptions dOpt) throws SQLException {
		boolean jdbc4 = detectJdbc4();
		ResultTable generalDescription;
        try {
	        if (jdbc4) {
	        	// The JDBC 4 description is cast to ResultTable, so it must be a subclass of it.
	        	// The JDBC 3 path uses ResultTable itself.
	        	generalDescription = (ResultTable)generalDescriptionListCtor.newInstance(columns, fields, dOpt);
	        } else {
	        	generalDescription = new ResultTable(columns, fields, dOpt);
	        }
        } catch (Exception e) {
	        throw new JdbcException(e.getMessage());
        }
        return generalDescription;
	}
	
	public static ResultTable createGeneralDescriptionFromNames(String[] names
			, FieldDescriptor[] fields
			, DescriptionOptions dOpt) throws SQLException {
		boolean jdbc4 = detectJdbc4();
		ResultTable generalDescription;
        try {
	        if (jdbc4) {
	        	// This overload differs from createGeneralDescription only in taking column names
	        	// instead of column rows.
	        	generalDescription = (ResultTable)generalDescriptionArrayCtor.newInstance(names, fields, dOpt);
	        } else {
	        	generalDescription = new ResultTable(names, fields, dOpt);
	        }
        } catch (Exception e) {
	        throw new JdbcException(e.getMessage());
        }
        return generalDescription;
	}
	
	// QueryResult:
	
	public static PagedResultSet createQueryResult(List<ResultRow> table
			, Hashtable<String,List<ResultRow>> idxTable
			, SelectedColumns columns
			, DbCommand command
			, boolean logQuery) throws SQLException {
		boolean jdbc4 = detectJdbc4();
		PagedResultSet queryResult;
        try {
	        if (jdbc4) {
	        	// logQuery is boxed to Boolean, and reflection unboxes it to match the primitive
	        	// boolean parameter resolved with Boolean.TYPE.
	        	queryResult = (PagedResultSet)queryResultFullCtor.newInstance(table, idxTable, columns, command, logQuery);
	        } else {
	        	queryResult = new PagedResultSet(table, idxTable, columns, command, logQuery);
	        }
        } catch (Exception e) {
	        throw new JdbcException(e.getMessage());
        }
        return queryResult;
	}
	
	public static PagedResultSet createQueryResultUnflagged(List<ResultRow> table
			, Hashtable<String,List<ResultRow>> idxTable
			, SelectedColumns columns
			, DbCommand command) throws SQLException {
		boolean jdbc4 = detectJdbc4();
		PagedResultSet queryResult;
        try {
	        if (jdbc4) {
	        	// This is the four-argument overload, so the logging flag is left to the
	        	// constructor's own handling.
	        	queryResult = (PagedResultSet)queryResultCtor.newInstance(table, idxTable, columns, command);
	        } else {
	        	queryResult = new PagedResultSet(table, idxTable, columns, command);
	        }
        } catch (Exception e) {
	        throw new JdbcException(e.getMessage());
        }
        return queryResult;
	}
	
	public static PagedResultSet createQueryResultFromLists(List<ResultRow> table
			, List<ResultRow> expandSchemas
			, DbCommand command
			, SelectStatement selectStatement) throws SQLException {
		boolean jdbc4 = detectJdbc4();
		PagedResultSet queryResult;
        try {
	        if (jdbc4) {
	        	// Here the result is built from rows, expandSchemas and the parsed
	        	// SelectStatement, instead of from an index table and selected columns.
	        	queryResult = (PagedResultSet)queryResultListCtor.newInstance(table, expandSchemas, command, selectStatement);
	        } else {
	        	queryResult = new PagedResultSet(table, expandSchemas, command, selectStatement);
	        }
        } catch (Exception e) {
	        throw new JdbcException(e.getMessage());
        }
        return queryResult;
	}
	
	// Statement:
	
	public static Statement createStatement(StatementOptions options) throws SQLException {
		boolean jdbc4 = detectJdbc4();
		Statement statement;
        try {
	        if (jdbc4) {
	        	// The JDBC 4 Statement is created from options alone, matching the StatementImpl
	        	// constructor used on the JDBC 3 path.
	        	statement = (Statement)statementCtor.newInstance(options);
	        } else {
	        	statement = new StatementImpl(options);
	        }
        } catch (Exception e) {
	        throw new JdbcException(e.getMessage());
        }
        
        return statement;
	}
}
