package ZaldaRia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What a SQL property handler reads: the parsed statement, its parameters, the columns of its tables and the table metadata. */
public class SearchContext {

  // The column rows (LISTCOLUMNS output) of the main table.
  public List<ResultRow> columns = new ArrayList<ResultRow>();
  public Query query = new Query();
  public List<CommandParameter> namedValues = new ArrayList<CommandParameter>();
  // Lower-case table name -> the column rows of that table.
  public Map<String, List<ResultRow>> tableAliases = new HashMap<String, List<ResultRow>>();
  /**
   * Must be set before loadMainRow is called.
   */
  public Metadata metadata;

  /** The statement: a SELECT, or the SELECT of a GetDeleted query. */
  public static class Query {
    public SelectStatement select;
    public SelectStatement deletedQuery;

    public SelectStatement getSelect() {
      return select;
    }

    public SelectStatement getDeletedQuery() {
      return deletedQuery;
    }
  }

  /** The connection settings and the table rows (LISTTABLES output) by table name. */
  public interface Metadata {
    String getSetting(String name);

    List findRecords(MetadataType type, String name, boolean exact, boolean refresh) throws ConnectorException;
  }

  // The table row of the statement's main table.
  public ResultRow loadMainRow(boolean refresh) throws Exception {
    // Exact-name lookup of the main table; query.select must already be set.
    List rows = metadata.findRecords(MetadataType.ST_TABLE, query.getSelect().tableName, true, refresh);
    // An empty result fails with an error naming the table. With several matches, the first one is
    // used.
    if (rows.size() == 0) throw NetsuiteErrorFactory.createException("Select", "A table could not be found that matches {0}.", query.getSelect().tableName);
    return (ResultRow) rows.get(0);
  }
}
