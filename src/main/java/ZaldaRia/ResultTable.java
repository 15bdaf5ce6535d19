package ZaldaRia;

import java.util.ArrayList;
import java.util.List;

/**
 * A result set over rows held in memory and described by field descriptors (the driver's metadata tables).
 */
public class ResultTable extends JdbcResultSet {

  public ResultTable(List<ResultRow> rows, FieldDescriptor[] cats, DescriptionOptions dOpt) {
    this.rows = rows;
    this.metadata = new ResultMetadata(cats);
    initialize();
  }

  /** The values are read cats.length per row. */
  public ResultTable(String[] names, FieldDescriptor[] cats, DescriptionOptions dOpt) {
    this(new ArrayList<ResultRow>(), cats, dOpt);
    for (int i = 0; i + cats.length <= names.length; i += cats.length) {
      ResultRow row = new ResultRow();
      for (int j = 0; j < cats.length; j++)
        row.setValue(cats[j].name, names[i + j]);
      rows.add(row);
    }
  }
}
