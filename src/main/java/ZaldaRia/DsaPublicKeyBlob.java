/*
 * Reads p, q, g and y from the reader, in that order, as unsigned big integers, turns any read
 * failure into AppException 280, then calls buildKeys.
 */
package ZaldaRia;

import java.math.BigInteger;

class DsaPublicKeyBlob extends DsaKeyBase {
	public DsaPublicKeyBlob(ByteReader reader, String password) {
		try {
			p = new BigInteger(1, reader.readBytes());
			q = new BigInteger(1, reader.readBytes());
			g = new BigInteger(1, reader.readBytes());
			y = new BigInteger(1, reader.readBytes());
		} catch (Exception e) { throw new AppException(280, "Error decoding key: password was incorrect."); }
			
		buildKeys(null);
	}
}
