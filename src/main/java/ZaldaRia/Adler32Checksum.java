package ZaldaRia;

/*
	Simple Adler32 implementation
*/
public class Adler32Checksum implements ChecksumAlgorithm {

	int modulus = 65521;
	int sum1 = 1;
	int sum2 = 0;

	public Adler32Checksum()
	{
		// Nothing to do
	}

	public void update(byte[] buffer, int offset, int length)
	{
		for(int x = offset; x < offset + length; x++)
		{
			sum1 = (sum1 + (buffer[x] & 0xFF)) % modulus;	// The &0xFF is to make it unsigned!
			sum2 = (sum2 + sum1) % modulus;
		}
	}

	public long getValue()
	{
		long longSum2 = sum2;
		// sum2 fills the high 16 bits and sum1 the low 16. Both stay below 65521, so the value
		// always fits in 32 bits.
		return (longSum2 << 16) + sum1;
	}

	public byte[] getBytes()
	{
		long value = getValue();
		byte[] intBytes = new byte[4];	// 4 bytes, most significant first

		for(int x=0; x<4; x++)
			intBytes[x] = (byte)((value >> 24 - (8*x)) & 0xFF);

		return intBytes;
	}
}
