package ZaldaRia;

import java.util.ArrayList;

/**
 * A result set without columns or rows, e.g. the result of a statement that returns no rows.
 */
public class EmptyResultSetImpl extends JdbcResultSet {

  public EmptyResultSetImpl() {
    this.rows = new ArrayList<ResultRow>();
    this.metadata = new ResultMetadata(new FieldDescriptor[0]);
  }

  public EmptyResultSetImpl(int options) {
    this();
  }
}
