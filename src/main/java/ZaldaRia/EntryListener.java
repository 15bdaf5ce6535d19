/*
 * Declares two callbacks taking a cache name and a key, one for additions and one for removals.
 */
package ZaldaRia;

interface EntryListener {
  
  public void onEntryAdded(String cacheName, String key);
  
  public void onEntryRemoved(String cacheName, String key);
  
}
