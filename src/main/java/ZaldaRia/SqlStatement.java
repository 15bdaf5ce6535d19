/*
 * Parses SQL into one statement object. parse gathers leading comments and skips the '{' of a JDBC
 * escape. It then chooses a statement class by the first keyword, and that class reads the rest
 * from the same TokenReader. kind keeps the keyword upper-cased, with EXEC, EXECUTE and CALL all
 * kept as EXEC. toSql uses kind to write a GETDELETED statement, held as a DeleteStatement, back
 * out as GETDELETED.
 */
package ZaldaRia;

import java.util.ArrayList;
import java.util.List;

/** A parsed SQL statement: reads the first keyword and builds the SELECT, DELETE, GETDELETED, INSERT, UPDATE or EXEC ({call ...}) statement. */
public class SqlStatement
{
  public String kind;
  public SelectStatement statement;
  public List<String> comments = new ArrayList<String>();

  public static SqlStatement parse(String sql) throws Exception
  {
    TokenReader reader = new TokenReader(sql);
    SqlStatement result = new SqlStatement();
    Token token = reader.next();
    while (token.type == TokenType.Comment) {
      result.comments.add(token.value);
      token = reader.next();
    }
    if (token.equals("{")) {
      token = reader.next(); // JDBC escape: {call name(...)}
    }
    // Text holding only comments reaches the end token here and is rejected as empty.
    if (token.isEnd()) {
      throw reader.error(NetsuiteErrorFactory.format("The statement is empty."));
    }
    result.kind = token.value.toUpperCase();
    if (token.isKeyword("SELECT")) {
      result.statement = new SelectQuery(reader);
    } else if (token.isKeyword("DELETE") || token.isKeyword("GETDELETED")) {
      result.statement = new DeleteStatement(reader);
    } else if (token.isKeyword("INSERT")) {
      result.statement = new InsertStatement(reader);
    } else if (token.isKeyword("UPDATE")) {
      result.statement = new UpdateStatement(reader);
    } else if (token.isKeyword("EXEC") || token.isKeyword("EXECUTE") || token.isKeyword("CALL")) {
      result.kind = "EXEC";
      result.statement = new ExecStatement(reader);
    } else {
      throw reader.error(NetsuiteErrorFactory.format("Unsupported statement. Expected SELECT, INSERT, UPDATE, DELETE, GETDELETED or EXEC. Found: {0}", token));
    }
    // Inserted at index 0, so the leading comments come before any the statement class collected
    // itself.
    result.statement.comments.addAll(0, result.comments);
    return result;
  }

  public SelectQuery getSelect()
  {
    return this.statement instanceof SelectQuery ? (SelectQuery)this.statement : null;
  }

  // The FROM/WHERE of a GETDELETED (or DELETE) statement.
  public DeleteStatement getDeletedQuery()
  {
    return this.statement instanceof DeleteStatement ? (DeleteStatement)this.statement : null;
  }

  public String toSql(SqlDialect dialect)
  {
    String sql = this.statement.toSql(dialect);
    // "DELETE FROM t WHERE x = 1" becomes "GETDELETED FROM t WHERE x = 1"; this assumes the delete
    // statement's SQL begins with DELETE.
    return this.kind.equals("GETDELETED") ? "GETDELETED" + sql.substring("DELETE".length()) : sql;
  }
}
