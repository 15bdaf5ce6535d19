package ZaldaRia;

public class HmacSha384 extends Hmac {
    /**
     * Passes a null key on to Hmac.
     */
    public HmacSha384() throws AppException {
        this(null);
    }

    public HmacSha384(byte[] key) throws AppException {
        super("SHA384", key);
    }
}
