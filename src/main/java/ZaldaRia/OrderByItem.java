package ZaldaRia;

/** One ORDER BY item: the column token, its resolved name and the direction. */
public class OrderByItem
{
  public Token token;
  public String name;
  public SortOrder order;

  public OrderByItem(Token token, SortOrder order)
  {
    this.token = token;
    this.name = token.value;
    this.order = order;
  }
}
