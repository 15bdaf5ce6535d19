package ZaldaRia;

/** A row pushed by an operation run through a ServiceHost, with the CacheEntry that holds its values. */
public class CacheEntryRow extends ResultRow {

  public CacheEntryRow(CacheEntry entry) {
    super(entry);
  }

  public CacheEntry toCacheEntry() {
    return entry;
  }
}
