package ZaldaRia;

/**
 * A transformer that operates only on byte arrays.
 */
public interface ByteTransform {

	int decodeInto(byte[] source, int offset, int count, byte[] dest, int dstOffset)
		throws Exception;

	byte[] decodeToArray(byte[] source, int offset, int count) throws Exception;
}
