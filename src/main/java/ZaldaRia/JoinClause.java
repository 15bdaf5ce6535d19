package ZaldaRia;

/** One joined table of a FROM clause: join type, table, alias and ON condition. */
public class JoinClause
{
  public String type = "";
  public String table = "";
  public String alias = "";
  public Token token;
  public Criteria condition;
}
