package ZaldaRia;

/** RSA key parts as unsigned big-endian bytes; the private parts may be null. */
public class RsaKeyParams {
    public byte[] modulus;
    public byte[] publicExponent;
    public byte[] privateExponent;
    public byte[] primeP;
    public byte[] primeQ;
    public byte[] primeExponentP;
    public byte[] primeExponentQ;
    public byte[] crtCoefficient;
}
