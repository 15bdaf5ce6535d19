/*
 * Reads an RSA modulus and exponent from a blob reader as unsigned integers and builds the key; a
 * read failure raises error 280.
 */
package ZaldaRia;

import java.math.BigInteger;

class RsaPublicKeyBlob extends RsaKeyBase
{
	public RsaPublicKeyBlob(ByteReader blobReader, String password)
	{
		try
		{
			modulus = new BigInteger(1, blobReader.readBytes());
			exponent = new BigInteger(1, blobReader.readBytes());
		}
		catch (Exception e)
		{
			throw new AppException(280, "Error decoding key: password was incorrect.");
		}
		buildKeys(null);
	}

}
