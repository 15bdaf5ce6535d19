package ZaldaRia;

import java.math.BigInteger;

/**
 * INTEGER of the stream dialect held as an int (the RC2 parameter version, a structure's version number).
 */
class IntegerType extends Asn1Type
{
  int version;

  public IntegerType()
  {
    tag = 2;
  }

  @Override
  public void encode(AsnStream stream) throws AppException
  {
    // BigInteger.toByteArray gives the shortest big-endian two's complement form, as an INTEGER
    // needs; 128 becomes 00 80.
    stream.writeElement(BigInteger.valueOf(version).toByteArray(), tag);
  }

  @Override
  public void decode(AsnStream stream) throws AppException
  {
    // intValue keeps only the low 32 bits, so a larger encoded number comes back truncated.
    version = new BigInteger(stream.readBytes()).intValue();
    endDecode(stream);
  }
}
