package ZaldaRia;

/** DSA key parts as unsigned big-endian bytes; x (private) or y (public) may be null. */
public class DsaParams {
    public byte[] p;
    public byte[] q;
    public byte[] g;
    public byte[] x;
    public byte[] y;
}
