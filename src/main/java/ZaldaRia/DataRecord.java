/*
 * Plain holder of public timestamps, flags, payload, offset and length, with no behavior.
 */
package ZaldaRia;

class DataRecord
{
  public long createdTime;
  public long modifiedTime;
  public int flags;
  public byte[] payload;
  public long offset;
  public int length;
}
