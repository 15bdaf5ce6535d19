package ZaldaRia;

public class Sha384Hash extends Hmac {
    public Sha384Hash() throws AppException {
        this(null);
    }

    public Sha384Hash(byte[] data) throws AppException {
        super("SHA384", data);
    }
}
