/*
 * Decodes a BER object identifier body into dotted-decimal text and writes it back through
 * AsnWriter; prepare fills value from content, and encode passes value and tag to
 * writeObjectIdentifier.
 */
package ZaldaRia;

// ASN.1 object identifier, held as a dotted string.
class ObjectIdentifierEncoder extends AsnElement {

  String value;

  public ObjectIdentifierEncoder() {
    // 6 is the universal ASN.1 tag for OBJECT IDENTIFIER.
    tag = 6;
  }

  @Override
  public void encode(AsnWriter sink)
      throws AppException {
    sink.writeObjectIdentifier(value, tag);
  }

  @Override
  protected void prepare() {
    value = toDottedString(decodeSubIdentifiers());
  }

  /**
   * Each byte adds its low seven bits, and a set high bit means more bytes follow, so 0x81 0x01
   * yields 129. Slot 0 is kept free so the first value, which packs two arcs, can be split into
   * slots 0 and 1. Empty content is rejected, and the 255-slot limit allows at most 254 encoded
   * values.
   */
  private int[] decodeSubIdentifiers()
      throws AppException {
    int i = 0;
    int b = 0;
    int[] subids = new int[255];
    subids[0] = 0;

    int ostart = 0;

    if (length == 0) throw new AppException(446, "Error decoding.");

    for (int pos = ostart; pos < ostart + length; ) {
      int value = 0;

      // decode a variable length item
      do {

        b = content[pos++] & 0xff;

        if ((value & 0xfe000000) != 0) // Make sure value won't overflow
          throw new AppException(446, "Error decoding: subidentifier too loong.");

        value <<= 7;
        value += b & ~0x80;
      } while ((b & 0x80) != 0);

      if (++i == 255)
        throw new AppException(446, "Error decoding: MaxObjID value (255) has been reached.");

      subids[i] = value;
    }

    // Keep only the decoded subids
    int[] value = new int[i + 1];
    System.arraycopy(subids, 0, value, 0, i + 1);

    // Process the first subid
    int first = value[1];
    value[0] = Math.min(first / 40, 2);
    value[1] = first - value[0] * 40;

    return value;
  }

  private static String toDottedString(int[] value) {
    StringBuffer buf = new StringBuffer();
    for (int i = 0, limit = value.length; i < limit; i++) {

      buf.append(0x00000000FFFFFFFFL & value[i]); // convert to unsigned

      if (i < (limit - 1)) buf.append('.');
    }
    return buf.toString();
  }

}
