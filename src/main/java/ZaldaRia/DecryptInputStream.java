package ZaldaRia;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream laid out as a header (IV, wrapped key, verification block) followed by an
 * encrypted body. The body is decrypted in 64 KiB chunks, and the cipher is finalized once the
 * bytes read reach totalLen.
 */
public class DecryptInputStream extends InputStream {
	private SymmetricCipher cipher = null;
	private ByteTransform decryptor = null;
	private InputStream source;
	private long totalLen = 0;
	private int bufLen = 0;
	private int bufPos = 0;
	private long totalPos = 0;
	private byte[] buf = null;
	
	
	public DecryptInputStream(InputStream is, byte[] key, long length) throws IOException, AppException {
		try {
			this.source = is;
			this.totalLen = length; // the total length of our actual stuff
	
			// the first part of the system gives us our initialization vector
			int ivLength = readUnsignedShort();
			byte[] ivData = new byte[ivLength];
			new DataInputStream(is).readFully(ivData); // this is our IV

			// Read into an int, so a value of 2^31 or more comes back negative.
			int restLength = readUnsignedInt(); // the length of the rest of our stuff


			// The 6 is the 2-byte IV length plus the 4-byte rest length. With length 1000, IV 16
			// and rest 50, the body is 1000 - 72 = 928 bytes.
			this.totalLen -= (6 + ivLength + restLength);


			// two header fields that are not used
			readUnsignedShort();
			readUnsignedShort();
			int keyLength = readUnsignedShort(); // key length in bits
			
			int packingMode = readUnsignedShort();
			
			// Only packing modes with the low bit set are accepted. Anything else fails with code
			// 702.
			if ((packingMode & 0x0001) != 1) throw new AppException(702, "Not implemented.");
			
			// Now we have the bytes we need to turn into keys
			byte[] tempKey = new byte[readUnsignedShort()];
			new DataInputStream(is).readFully(tempKey);

			// four bytes that are skipped
			byte[] ignoredBytes = new byte[4];
			new DataInputStream(is).readFully(ignoredBytes);

			byte[] verifyHash = new byte[readUnsignedShort()];
			new DataInputStream(is).readFully(verifyHash);
			
			
			cipher = CryptoUtil.createCipher("aes");
			CryptoUtil.setMode(cipher, 1);

			// first we need the key to unpack the other key
			Md5Digest md = new Md5Digest();
			md.initialize();
			md.transformFinalBlock(key, 0, key.length);
			byte[] md5ofPassword = md.getHash();
			
			
			// The key length is in bits, divided by 8 to get bytes. hmac of a 16-byte MD5 yields
			// 32 bytes, so 128 takes the first 16 and 256 takes all 32.
			byte[] passwordKey = StringUtils.subArray(hmac(md5ofPassword), 0, keyLength / 8);
			
			// with the key build the crypto key
			decryptor = cipher.createDecryptor(passwordKey, ivData);

			// this will give us back the actual key for doing our hash stuff
			byte[] keyOfHash = decryptor.transformFinalBlock(tempKey, 0, tempKey.length);
			
			// hash the IV and the unpacked key (without its last 16 bytes) to derive the data key
			md.initialize();
			md.transformBlock(ivData, 0, ivData.length, ivData, 0);
			md.transformFinalBlock(keyOfHash, 0, keyOfHash.length - 16);
			
			byte[] md5OfHash = StringUtils.subArray(hmac(md.getHash()), 0, keyLength / 8);
			
			// with the key build the crypto key
			decryptor = cipher.createDecryptor(md5OfHash, ivData);
			
			// This must run before any body read. The data decryptor is shared, so it consumes
			// this block first.
			decryptor.transformBlock(verifyHash, 0, verifyHash.length, verifyHash, 0);
			
		
		} catch (Exception e) {
			// Every failure here, including IO and format errors, becomes code 199 and the cause
			// is not attached.
			throw new AppException(199, "Error creating keys.");
		}
	}
	
	// derives key material by hashing the key xored into an inner and an outer pad
	private byte[] hmac(byte[] key) {
		// Output is MD5(key xor 0x36 pad) followed by MD5(key xor 0x5C pad). Key bytes past 64 are
		// ignored. The second copy lands at offset 16, so the key must be exactly 16 bytes long.
		byte[] fullKey = new byte[key.length * 2];
		try {
			// the pads are 64 bytes long
			byte[] ob = new byte[64];
			for (int i = 0; i < ob.length; i++) {
				ob[i] = 0x36;
				if (i < key.length) {
					ob[i] = (byte) (ob[i] ^ key[i]);
				}
			}
			
			Md5Digest md = new Md5Digest();
			byte[] mdKey = md.computeHash(ob);
			System.arraycopy(mdKey, 0, fullKey, 0, mdKey.length);

			ob = new byte[64];
			for (int i = 0; i < ob.length; i++) {
				ob[i] = 0x5C;
				if (i < key.length) {
					ob[i] = (byte) (ob[i] ^ key[i]);
				}
			}
			
			mdKey = md.computeHash(ob);
			System.arraycopy(mdKey, 0, fullKey, mdKey.length, mdKey.length);
			
			return fullKey;
		} catch (Exception e) {
			throw new AppException(199, "Error creating keys.");
		}
	}
	
	// little endian
	private int readUnsignedShort() throws IOException {
		return readLittleEndian(2);
	}
		
	// little endian
	private int readUnsignedInt() throws IOException {
		return readLittleEndian(4);
	}
	
	/**
	 * Throws if the source ends partway through a field. Bytes 0x34 0x12 decode to 0x1234.
	 */
	private int readLittleEndian(int length) throws IOException {
		
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++) {
			int b = source.read();
			if (b == -1) throw new IOException("Could not read from underlying input stream.");
			bytes[i] = (byte) b;
		}
		
		return decodeLittleEndian(bytes, 0, length);
	}
	
	private int decodeLittleEndian(byte[] buffer, int off, int len) throws IOException {
		int value = 0;
		for (int i = len - 1; i >= 0; i--)
			value = (value << 8) + (buffer[off + i] & 0xff);
		return value;
	}
	
	@Override
	public int read(byte[] buffer, int off, int len) throws IOException {
		int i;
		for (i = 0; i < len; i++) {
			int data = read();
			if (data == -1) break;
			buffer[off + i] = (byte) data;
		}
		// Returns -1 only when nothing was read and len > 0. A zero len returns 0.
		return (i == 0 && len > 0) ? -1 : i;
	}
	
	@Override
	public int read() throws IOException {
		// This is a loop because a chunk can decrypt to zero bytes while the cipher holds a
		// partial block.
		while (bufPos >= bufLen) {
			bufPos = 0;
			if (!fillBuffer()) return -1;
		}
		
		return buf[bufPos++] & 0xff;
	}
	
	private boolean fillBuffer() throws IOException {
		byte[] buffer = new byte[65536];
		int len = source.read(buffer, 0, buffer.length);
		// If the source ends before totalLen is reached, the cipher is never finalized.
		if (len < 0) { bufLen = 0; return false; }
		totalPos += len;

		// The final transform runs once the cumulative count reaches totalLen, and no later chunk
		// is expected.
		if (totalPos >= totalLen) {
			// Ok, this will be the last one.
			try {
				buf = decryptor.transformFinalBlock(buffer, 0, len);
			} catch (Exception e) {
				throw new AppException(199, "Error decrypting data.");
			}
			bufLen = buf.length;
		} else {
			// Sized at 65536 + 16, which leaves room for one extra cipher block carried over from
			// the previous call.
			buf = new byte[65552];
			try {
				bufLen = decryptor.transformBlock(buffer, 0, len, buf, 0);
			} catch (Exception e) {
				throw new AppException(199, "Error decrypting data.");
			}
		}

		return true;
	}
	
}
