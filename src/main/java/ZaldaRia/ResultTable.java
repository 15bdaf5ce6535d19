package ZaldaRia;

import java.util.ArrayList;
import java.util.List;

/**
 * A result set over rows held in memory and described by field descriptors (the driver's metadata tables).
 */
public class ResultTable extends JdbcResultSet {

  public ResultTable(List<ResultRow> rows, FieldDescriptor[] fields, DescriptionOptions dOpt) {
    this.rows = rows;
    this.metadata = new ResultMetadata(fields);
    initialize();
  }

  /** The values are read fields.length per row. */
  public ResultTable(String[] names, FieldDescriptor[] fields, DescriptionOptions dOpt) {
    this(new ArrayList<ResultRow>(), fields, dOpt);
    // Values are taken fields.length at a time, and a trailing partial row is dropped. For
    // example, 3 fields and 7 names give 2 rows, and the last name is ignored.
    for (int i = 0; i + fields.length <= names.length; i += fields.length) {
      ResultRow row = new ResultRow();
      for (int j = 0; j < fields.length; j++)
        row.setValue(fields[j].name, names[i + j]);
      rows.add(row);
    }
  }
}
