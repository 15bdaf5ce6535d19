package cdata.jdbc4.netsuite;

import ZaldaRia.DescriptionOptions;
import ZaldaRia.FieldDescriptor;
import ZaldaRia.ResultRow;
import ZaldaRia.ResultTable;
import java.util.List;

/** The JDBC 4 result table (general description) that JdbcFactory loads by name. */
public class JDBC4NetSuiteGeneralDescription extends ResultTable {
  /**
   * Both constructors only forward to ResultTable: one takes rows, the other takes column names.
   */
  public JDBC4NetSuiteGeneralDescription(List<ResultRow> rows, FieldDescriptor[] fields, DescriptionOptions dOpt) {
    super(rows, fields, dOpt);
  }

  public JDBC4NetSuiteGeneralDescription(String[] names, FieldDescriptor[] fields, DescriptionOptions dOpt) {
    super(names, fields, dOpt);
  }
}
