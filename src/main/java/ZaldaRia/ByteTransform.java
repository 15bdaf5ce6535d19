package ZaldaRia;

/**
 * A transformer that operates only on byte arrays.
 */
public interface ByteTransform {

	int transformBlock(byte[] source, int offset, int count, byte[] dest, int dstOffset)
		throws Exception;

	/**
	 * Unlike transformBlock, this returns its output as a new array instead of writing into one
	 * the caller supplies.
	 */
	byte[] transformFinalBlock(byte[] source, int offset, int count) throws Exception;
}
