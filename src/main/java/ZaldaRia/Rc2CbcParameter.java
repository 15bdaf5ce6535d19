package ZaldaRia;

class Rc2CbcParameter extends Asn1Type
{
    public static final int UNSUPPORTED_KEY_ERROR = 223;

    IntegerType parameterVersion = new IntegerType();
    OctetString iv = new OctetString();

    public Rc2CbcParameter()
    {
        super();
        tag = 0x30;
    }

    /// <summary>
    /// Sets the RC2 key length for a specific key size.
    /// </summary>
    /// <param name="keySizeInBits">
    /// The RC2 key length, in bits.
    /// </param>
    /// <remarks>
    /// <para>
    /// Higher key sizes offer stronger encryption.
    /// </para>
    /// </remarks>
    public void setKeySize(int keySizeInBits) throws AppException
    {
        switch ( keySizeInBits )
        {
            case 40:
                parameterVersion.version = 160;
                break;
            case 64:
                parameterVersion.version = 120;
                break;
            case 128:
                parameterVersion.version = 58;
                break;
            default:
                throw new AppException( UNSUPPORTED_KEY_ERROR, "Unsupported key size for RC2." );
        }

    }

    /// <summary>
    /// Gets the RC2 key length.
    /// </summary>
    /// <returns>
    /// The RC2 key length, in bits, for this key.
    /// </returns>
    public int getKeySize() throws AppException
    {
        // Convert the parameter version into real bits.
        int keyBits = parameterVersion.version;

        switch ( keyBits )
        {
            case 160:
                return 40;
            case 120:
                return 64;
            case 58:
                return 128;
            default:
                throw new AppException(UNSUPPORTED_KEY_ERROR, "Unsupported key size for RC2.");
        }
    }

    @Override
    public void encode(AsnStream stream) throws AppException
    {
        AsnStream tempStream = new AsnStream();
        parameterVersion.encode( tempStream );
        iv.encode( tempStream );

        tempStream.setTag( tag );

        stream.append( tempStream.getBuffer(), tempStream.getOffset(), tempStream.getLength(), tempStream.getTag() );
    }

    @Override
    public void decode(AsnStream stream) throws AppException
    {
        AsnStream tempStream = stream.openNested();

        checkTag( tempStream );
        parameterVersion.decode( tempStream );
        iv.decode( tempStream );
        tempStream.closeNested();
    }
}
