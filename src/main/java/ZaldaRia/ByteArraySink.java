/*
 * Abstract base for destinations that accept whole byte arrays.
 */
package ZaldaRia;

public abstract class ByteArraySink {
  public abstract void write(byte[] data);
}
