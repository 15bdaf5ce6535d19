/*
 * Holds a key and its signature with their creation time. Callers can check freshness within a
 * ten-hour window, compare ages, match the entry by tag or key bytes, and encode the key as text.
 */
package ZaldaRia;

public class TimedKeyEntry {

  private byte[] keyBytes;
  private byte[] signatureBytes;
  private long createdAt;
  private String tag;

  public final static long TTL_MILLIS = 10 * 60 * 60 * 1000; // 10 hours

  public TimedKeyEntry(byte[] keyBytes, byte[] signatureBytes) {
    this.keyBytes = keyBytes;
    this.signatureBytes = signatureBytes;
    createdAt = System.currentTimeMillis();
  }

  public byte[] getKeyBytes() {
    return keyBytes;
  }

  public byte[] getSignatureBytes() {
    return signatureBytes;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  /**
   * A null query never matches, even when no tag has been set.
   */
  public boolean matchesTag(String query) {
    if (query != null) {
      return query.equals(tag);
    }
    return false;
  }

  public String toEncodedString() {
    return TimedKeyEntry.encodeBytes(keyBytes);
  }

  public boolean isFresh() {
    // Fresh means a non-empty key and less than TTL_MILLIS elapsed; an entry created at time t
    // turns stale at t + 36,000,000 ms.
    return (keyBytes != null && keyBytes.length != 0) && (System.currentTimeMillis() < (createdAt + TTL_MILLIS));
  }

  public boolean isNewerThan(TimedKeyEntry other) {
    if (other == null) {
      return true;
    } else {
      return createdAt > other.createdAt;
    }
  }

  public static String encodeBytes(byte[] bytes) {
    return StringUtils.bytesToString(StringUtils.encode(bytes, true));
  }

  /**
   * Compares lengths, then byte by byte, stopping at the first difference; bytes must not be null.
   */
  public boolean matchesKey(byte[] bytes) {
    if (bytes.length != keyBytes.length) {
      return false;
    }

    for (int i = 0; i < bytes.length; i++) {
      if (bytes[i] != keyBytes[i]) {
        return false;
      }
    }

    return true;
  }
}
