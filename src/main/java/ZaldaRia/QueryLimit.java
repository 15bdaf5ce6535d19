package ZaldaRia;

/** Whether a data change runs on the statement's own row or on the rows of a SELECT (INSERT/UPSERT/UPDATE/DELETE ... SELECT). */
public class QueryLimit {

  public enum LimitType { NONE, InsertSelect, UpsertSelect, UpdateSelect, DeleteSelect }

  // From the _query row: X-SELECT statements leave their rows in TempSelectTable; the verb of the statement text picks the kind.
  public static LimitType getLimitType(ResultRow query) {
    if (query == null || StringUtils.isNullOrEmpty(query.getValue("TempSelectTable"))) return LimitType.NONE;
    String sql = query.getValue("query") == null ? "" : query.getValue("query").trim().toUpperCase();
    if (sql.startsWith("UPSERT")) return LimitType.UpsertSelect;
    if (sql.startsWith("UPDATE")) return LimitType.UpdateSelect;
    if (sql.startsWith("DELETE")) return LimitType.DeleteSelect;
    return LimitType.InsertSelect;
  }
}
