package ZaldaRia;

/** Adds a list of records (addList). */
public class InsertListOperation extends WriteListOperation
{
  protected String getAction()
  {
    return "addList";
  }
}
