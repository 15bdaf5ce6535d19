package ZaldaRia;

/**
 * An object which transforms data in blocks.
 */
public interface BlockTransform {

  /**
   * Transforms <i>srcCount</i> bytes of <i>a</i>, starting at <i>srcOffset</i>,
   * into <i>b</i>, starting at <i>destOffset</i>.
   *
   * @param a           The source data to be transformed.
   * @param srcOffset   Offset to start transforming within the source array.
   * @param srcCount    Number of bytes to transform starting at offset.
   * @param b           An array to store the resulting transformed data.
   * @param destOffset  Offset to start writing within the output array.
   */
  int transform (byte[] a, int srcOffset, int srcCount, byte[] b, int destOffset) throws Exception;

  /**
   * Transforms <i>len</i> bytes of <i>src</i>, starting at <i>offset</i>,
   * and returns the transformed bytes.
   */
  public byte[] transformBytes (byte[] src, int offset, int len) throws Exception;
}
