/*
 * Plain record of a version, flags and three byte arrays, serialized by toBytes.
 */
package ZaldaRia;

class PackedRecord
{
  public int version = 0;

  public byte[] keyData;

  public int flags = 0;

  public byte[] valueData;

  public byte[] saltData;

  public byte[] toBytes()
  {
    ByteWriter bw = new ByteWriter();

    bw.writeInt(this.version);

    // Each array is written as its length followed by its bytes, in the order version, key, flags,
    // value, salt; a null array is written as length 0 with no bytes.
    int keylen = (this.keyData == null) ? 0 : this.keyData.length;
    bw.writeInt(keylen);
    if (keylen > 0) bw.writeBytes(this.keyData);

    bw.writeInt(this.flags);

    int datalen = (this.valueData == null) ? 0 : this.valueData.length;
    bw.writeInt(datalen);
    if (datalen > 0) bw.writeBytes(this.valueData);

    int saltlen = (this.saltData == null) ? 0 : this.saltData.length;
    bw.writeInt(saltlen);
    if (saltlen > 0) bw.writeBytes(this.saltData);

    return bw.toByteArray();
  }
}
