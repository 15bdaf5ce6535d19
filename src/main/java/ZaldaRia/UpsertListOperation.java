package ZaldaRia;

/** Adds or updates a list of records by external id (upsertList). */
public class UpsertListOperation extends WriteListOperation
{
  protected String getAction()
  {
    return "upsertList";
  }
}
