package ZaldaRia;

/** Deletes the records a list of baseRef entries names (deleteList). */
public class DeleteListOperation extends WriteListOperation
{
  protected String getAction()
  {
    return "deleteList";
  }
}
