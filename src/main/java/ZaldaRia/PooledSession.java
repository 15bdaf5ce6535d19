package ZaldaRia;

/** One logged-in NetSuite session of the pool: its cookies (id), owner, expiry and whether a request holds it. */
public class PooledSession {

  public String id;
  public String user;
  public String accountId;
  public long expiresAt;
  public boolean inUse;

  public PooledSession(String id, String user, String accountId, long expiresAt, boolean inUse) {
    this.id = id;
    this.user = user;
    this.accountId = accountId;
    this.expiresAt = expiresAt;
    this.inUse = inUse;
  }
}
