package ZaldaRia;

public class Sha384Hash extends HashAlgorithm {
    public Sha384Hash() throws HashException {
        this(null);
    }

    public Sha384Hash(byte[] data) throws HashException {
        super("SHA384", data);
    }
}
