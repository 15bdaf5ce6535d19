package ZaldaRia;

public abstract class ByteSink2 {
  public abstract void write(byte[] data);
}
