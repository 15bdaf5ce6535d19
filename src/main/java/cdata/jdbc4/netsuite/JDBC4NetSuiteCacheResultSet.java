package cdata.jdbc4.netsuite;

import ZaldaRia.CacheResultSetImpl;
import ZaldaRia.ResultCache;
import java.sql.ResultSet;
import java.sql.SQLException;

/** The JDBC 4 cache result set that JdbcFactory loads by name. */
public class JDBC4NetSuiteCacheResultSet extends CacheResultSetImpl {
  public JDBC4NetSuiteCacheResultSet(ResultCache cache, ResultSet schemaResults) throws SQLException {
    super(cache, schemaResults);
  }
}
