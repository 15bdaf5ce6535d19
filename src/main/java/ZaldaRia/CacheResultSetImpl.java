package ZaldaRia;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A result set over cached rows, its columns described by a column schema result set
 * (COLUMN_NAME, DATA_TYPE, COLUMN_SIZE, ... as DatabaseMetaData.getColumns returns them).
 */
public class CacheResultSetImpl extends JdbcResultSet {

  public CacheResultSetImpl(ResultCache cache, ResultSet schemaResults) throws SQLException {
    List<FieldDescriptor> fields = new ArrayList<FieldDescriptor>();
    while (schemaResults.next())
      fields.add(new FieldDescriptor(schemaResults.getString("COLUMN_NAME"), schemaResults.getInt("COLUMN_SIZE"),
          schemaResults.getInt("DATA_TYPE")));
    this.metadata = new ResultMetadata(fields.toArray(new FieldDescriptor[fields.size()]));
    this.rows = cache.rows;
  }
}
