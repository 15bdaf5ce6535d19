package ZaldaRia;

/** One item of a select list: a column (with its table and alias), a constant, or the base of a function. */
public class SelectColumn
{
  public String name;
  public String alias = "";
  public String table;
  public String dataType;
  public Token token;
  public Token value;
  public ColumnKind kind = ColumnKind.Column;

  public SelectColumn(String name)
  {
    this.name = name;
    this.token = new Token(name, TokenType.Identifier);
  }

  public SelectColumn(String name, String alias, Token token)
  {
    this.name = name;
    this.alias = alias;
    this.token = token;
  }

  public SelectColumn(String table, String name, String alias, String dataType)
  {
    this(name);
    this.table = table;
    this.alias = alias;
    this.dataType = dataType;
  }

  public SelectColumn copy()
  {
    SelectColumn column = new SelectColumn(this.name, this.alias, this.token);
    copyTo(column);
    return column;
  }

  protected void copyTo(SelectColumn column)
  {
    column.table = this.table;
    column.dataType = this.dataType;
    column.value = this.value;
    column.kind = this.kind;
  }
}
