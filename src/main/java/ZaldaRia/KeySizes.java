package ZaldaRia;

/** A range of legal key or block sizes in bits: minimum, maximum and step. */
public class KeySizes {
    public int minSize;
    public int maxSize;
    public int skipSize;

    public KeySizes(int minSize, int maxSize, int skipSize) {
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.skipSize = skipSize;
    }
}
