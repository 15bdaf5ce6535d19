/*
 * Declares one callback that receives a range of bytes from a buffer.
 */
package ZaldaRia;

public abstract interface ByteSink
{
  public abstract void write(byte[] buffer, int offset, int length);
}
