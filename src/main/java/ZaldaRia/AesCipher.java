package ZaldaRia;

/**
 * AES block cipher core: lookup tables, key expansion and single-block
 * encryption and decryption.
 */
public class AesCipher {

	private static int[] SBOX;
	private static int[] TE0;
	private static int[] TE1;
	private static int[] TE2;
	private static int[] TE3;
	private static int[] INV_SBOX;
	private static int[] TD0;
	private static int[] TD1;
	private static int[] TD2;
	private static int[] TD3;
	private static int[] RCON;
	private static int[] TD4;
	private static int[] TD5;
	private static int[] TD6;
	private static int[] TD7;

	static {
		// TE 0-3, TD 0-3, TD 4-7, SBOX, INV_SBOX, and RCON tables
		SBOX = new int[256];
		TE0 = new int[256];
		TE1 = new int[256];
		TE2 = new int[256];
		TE3 = new int[256];
		INV_SBOX = new int[256];
		TD0 = new int[256];
		TD1 = new int[256];
		TD2 = new int[256];
		TD3 = new int[256];
		RCON = new int[10];
		TD4 = new int[256];
		TD5 = new int[256];
		TD6 = new int[256];
		TD7 = new int[256];

		// exp[i] holds 3^i in GF(2^8) and log inverts it. The loop runs 256 times, so exp[255] = 1
		// again and log[1] ends as 255 instead of 0. log[0] stays 0, so callers must handle zero
		// themselves.
		int[] exp = new int[256];
		int[] log = new int[256];
		int i;
		int data;
		int t, skip;

		// Generate logarithm and exponent tables (generator 3)
		for (i = 0, data = 1; i < 256; ++i) {
			exp[i] = data;
			log[data] = i;
			// Multiplies by 3: xtime gives 2*data, and xor with data adds one more data.
			data ^= xtime(data);
		}

		// Calculate rcon values
		for (i = 0, data = 1; i < 10; ++i) {
			// Round constants go in the top byte because key words are big-endian. The values are
			// 0x01, 0x02, 0x04 up to 0x80, then 0x1B and 0x36.
			RCON[i] = data << 24;
			data = xtime(data);
		}

		// Each SBOX entry is the multiplicative inverse followed by the affine
		// transform; zero has no inverse and maps to 0x63.
		SBOX[0] = 0x63;
		INV_SBOX[0x63] = 0;
		for (i = 1; i < 256; ++i) {
			// Multiplicative inverse as 3^(255 - log i). For i = 1, log[1] is 255, so this reads
			// exp[0] = 1, which is correct.
			int b = exp[255 - log[i]];

			// xor the inverse with its four 8-bit left rotations
			int value = b;
			t = b;
			// 8-bit left rotation, e.g. 0x81 -> 0x03.
			t = ((t << 1) | (t >>> 7)) & 0xFF;
			value ^= t;
			t = ((t << 1) | (t >>> 7)) & 0xFF;
			value ^= t;
			t = ((t << 1) | (t >>> 7)) & 0xFF;
			value ^= t;
			t = ((t << 1) | (t >>> 7)) & 0xFF;
			value ^= t;
			SBOX[i] = value ^ 0x63;
			INV_SBOX[SBOX[i]] = i;
		}

		// Populate TE0 - TE3 and TD0 - TD3
		for (i = 0; i < 256; ++i) {
			// Get SBOX value
			data = SBOX[i];

			// TE 0 - 3
			skip = xtime(data);
			// From high byte to low this packs {2s, s, s, 3s}, one MixColumns column for S-box
			// output s. TE1 to TE3 are the same word rotated a byte at a time.
			TE0[i] = data ^ skip ^ (data << 8) ^ (data << 16) ^ (skip << 24);
			TE1[i] = rotateWord(TE0[i]);
			TE2[i] = rotateWord(TE1[i]);
			TE3[i] = rotateWord(TE2[i]);

			// Get INV_SBOX value
			data = INV_SBOX[i];

			// TD 0 - 3
			TD0[i] = gfMultiply(0xB, data, exp, log) ^ (gfMultiply(0xD, data, exp, log) << 8) ^ (gfMultiply(
					0x9, data, exp, log) << 16) ^ (gfMultiply(0xE, data, exp, log) << 24);
			TD1[i] = rotateWord(TD0[i]);
			TD2[i] = rotateWord(TD1[i]);
			TD3[i] = rotateWord(TD2[i]);
		}

		// Finally, the td4 - td7 tables apply the inverse MixColumns to a
		// key word; they are used for the decryption key schedule.
		for (i = 0; i < 256; ++i) {
			// TD0 already applies INV_SBOX, so indexing it through SBOX cancels the substitution.
			// That leaves InvMixColumns of the raw byte i.
			TD4[i] = TD0[SBOX[i]];
			TD5[i] = TD1[SBOX[i]];
			TD6[i] = TD2[SBOX[i]];
			TD7[i] = TD3[SBOX[i]];
		}
	}

	/**
	 * Rotates right by 8 bits: 0xAABBCCDD -> 0xDDAABBCC.
	 */
	private static int rotateWord(int w) {
		return (w << 0x18) | (w >>> 0x8);
	}

	/**
	 * Doubles x in GF(2^8), reducing by 0x11B. x must be 0..255; e.g. 0x80 -> 0x1B.
	 */
	private static int xtime(int x) {
		return ((x << 1) & 0xFF) ^ ((x & 0x80) != 0 ? 0x1B : 0x00);
	}

	/**
	 * Zero has no logarithm, hence the guard. The log sum can reach 510, and exp has period 255.
	 */
	private static int gfMultiply(int x, int y, int[] exp, int[] log) {
		return ((x == 0) || (y == 0)) ? 0 : exp[(log[x] + log[y]) % 255];
	}

	/**
	 * Big-endian load. The masks strip the sign extension of negative bytes, e.g. 0x80 gives
	 * 0x80000000, not 0xFFFFFF80.
	 */
	private static int loadWord(byte[] key, int offset) {
		int value = ((key[offset] << 0x18) & 0xff000000);
		value |= ((key[offset + 1] << 0x10) & 0x00ff0000);
		value |= ((key[offset + 2] << 0x8) & 0x0000ff00);
		value |= (key[offset + 3] & 0x000000ff);
		return value;
	}

	/**
	 * Expands the cipher key into the encryption and decryption key schedules.
	 * 
	 * @return the number of rounds for the key length
	 */
	static int expandKey(byte[] key, int[] ke, int[] kd) {
		int keySize;
		int nRounds;
		int i = 0, j;

		// calculate rounds
		switch (keySize = key.length * 8) {
		case 128:
			nRounds = 10;
			break;
		case 192:
			nRounds = 12;
			break;
		case 256:
			nRounds = 14;
			break;
		default:
			nRounds = 10;
		}

		// convert key
		for (j = 0; j < (keySize >>> 5); ++j) {
			ke[j] = loadWord(key, j * 4);
		}

		// expand the key; i ends at the offset of the last round key
		switch (keySize) {
		case 128:
			for (i = 0, j = 0; j < 10; ++j, i += 4) {
				// RotWord plus SubWord plus RCON. Word [a,b,c,d] becomes [S(b),S(c),S(d),S(a)]
				// before the xor.
				ke[i + 4] = ke[i + 0] ^ RCON[j] ^ (SBOX[(ke[i + 3] >>> 0x10) & 0xFF] << 24) ^ (SBOX[(ke[i + 3] >>> 0x8) & 0xFF] << 16) ^ (SBOX[ke[i + 3] & 0xFF] << 8) ^ (SBOX[(ke[i + 3] >>> 0x18) & 0xFF]);
				ke[i + 5] = ke[i + 1] ^ ke[i + 4];
				ke[i + 6] = ke[i + 2] ^ ke[i + 5];
				ke[i + 7] = ke[i + 3] ^ ke[i + 6];
			}
			break;
		case 192:
			for (i = 0, j = 0; j < 8; ++j, i += 6) {
				ke[i + 6] = ke[i + 0] ^ RCON[j] ^ (SBOX[(ke[i + 5] >>> 0x10) & 0xFF] << 24) ^ (SBOX[(ke[i + 5] >>> 0x8) & 0xFF] << 16) ^ (SBOX[ke[i + 5] & 0xFF] << 8) ^ (SBOX[(ke[i + 5] >>> 0x18) & 0xFF]);
				ke[i + 7] = ke[i + 1] ^ ke[i + 6];
				ke[i + 8] = ke[i + 2] ^ ke[i + 7];
				ke[i + 9] = ke[i + 3] ^ ke[i + 8];
				ke[i + 10] = ke[i + 4] ^ ke[i + 9];
				ke[i + 11] = ke[i + 5] ^ ke[i + 10];
			}
			break;
		case 256:
			for (i = 0, j = 0; j < 7; ++j, i += 8) {
				ke[i + 8] = ke[i + 0] ^ RCON[j] ^ (SBOX[(ke[i + 7] >>> 0x10) & 0xFF] << 24) ^ (SBOX[(ke[i + 7] >>> 0x8) & 0xFF] << 16) ^ (SBOX[ke[i + 7] & 0xFF] << 8) ^ (SBOX[(ke[i + 7] >>> 0x18) & 0xFF]);
				ke[i + 9] = ke[i + 1] ^ ke[i + 8];
				ke[i + 10] = ke[i + 2] ^ ke[i + 9];
				ke[i + 11] = ke[i + 3] ^ ke[i + 10];
				// 256-bit keys add a SubWord halfway through each step, with no rotation and no
				// RCON.
				ke[i + 12] = ke[i + 4] ^ (SBOX[(ke[i + 11] >>> 0x18) & 0xFF] << 24) ^ (SBOX[(ke[i + 11] >>> 0x10) & 0xFF] << 16) ^ (SBOX[(ke[i + 11] >>> 0x8) & 0xFF] << 8) ^ (SBOX[ke[i + 11] & 0xFF]);
				ke[i + 13] = ke[i + 5] ^ ke[i + 12];
				ke[i + 14] = ke[i + 6] ^ ke[i + 13];
				ke[i + 15] = ke[i + 7] ^ ke[i + 14];
			}
			break;
		}

		// generate the decryption KS by taking the
		// encryption KS in reverse order and applying
		// inverse mixcolumn on each key (except for
		// first and last chunks)
		int d = 0;
		kd[d++] = ke[i++];
		kd[d++] = ke[i++];
		kd[d++] = ke[i++];
		kd[d++] = ke[i++];
		// Each pass steps back one round key: 4 forward, 8 back. InvMixColumns is applied so
		// decryptBlock can use the TD tables like the forward rounds.
		for (j = 1; j < nRounds; ++j) {
			i -= 8;
			kd[d++] = TD4[(ke[i] >>> 0x18) & 0xFF] ^ TD5[(ke[i] >>> 0x10) & 0xFF] ^ TD6[(ke[i] >>> 0x8) & 0xFF] ^ TD7[ke[i] & 0xFF];
			i++;
			kd[d++] = TD4[(ke[i] >>> 0x18) & 0xFF] ^ TD5[(ke[i] >>> 0x10) & 0xFF] ^ TD6[(ke[i] >>> 0x8) & 0xFF] ^ TD7[ke[i] & 0xFF];
			i++;
			kd[d++] = TD4[(ke[i] >>> 0x18) & 0xFF] ^ TD5[(ke[i] >>> 0x10) & 0xFF] ^ TD6[(ke[i] >>> 0x8) & 0xFF] ^ TD7[ke[i] & 0xFF];
			i++;
			kd[d++] = TD4[(ke[i] >>> 0x18) & 0xFF] ^ TD5[(ke[i] >>> 0x10) & 0xFF] ^ TD6[(ke[i] >>> 0x8) & 0xFF] ^ TD7[ke[i] & 0xFF];
			i++;
		}
		i -= 8;
		kd[d++] = ke[i++];
		kd[d++] = ke[i++];
		kd[d++] = ke[i++];
		kd[d++] = ke[i++];

		return nRounds;
	}

	/**
	 * This method encrypts one block of plaintext using the provided key array, and the provided number of rounds in the encryption algorithm.
	 * 
	 * @param block
	 *            The plaintext block to be encrypted.
	 * @param ke
	 *            The expanded cipher key in the form of an int array.
	 * @param nRounds
	 *            The number of rounds for the specific block and cipher key length.
	 */
	static void encryptBlock(byte[] block, int[] ke, int nRounds) {
		int r;
		int[] t = new int[4];
		// round output
		int[] tt = new int[4];
		// working key pointer
		int k = 0;

		// convert the blocks into working ints
		for (r = 0, k = 0; r < 4; ++r) {
			t[r] = ke[k++]
					^ (((block[r * 4 + 0] << 0x18) & 0xFF000000) | ((block[r * 4 + 1] << 0x10) & 0x00FF0000)
							| ((block[r * 4 + 2] << 0x8) & 0x0000FF00) | (block[r * 4 + 3] & 0x000000FF));
		}

		// perform rounds
		for (r = 1; r < nRounds; ++r) {
			// Each output column takes one byte from each input column along a diagonal; this is
			// ShiftRows.
			tt[0] = ke[k++] ^ TE0[(t[0] >>> 0x18) & 0xFF] ^ TE1[(t[1] >>> 0x10) & 0xFF]
					^ TE2[(t[2] >>> 0x8) & 0xFF] ^ TE3[t[3] & 0xFF];
			tt[1] = ke[k++] ^ TE0[(t[1] >>> 0x18) & 0xFF] ^ TE1[(t[2] >>> 0x10) & 0xFF]
					^ TE2[(t[3] >>> 0x8) & 0xFF] ^ TE3[t[0] & 0xFF];
			tt[2] = ke[k++] ^ TE0[(t[2] >>> 0x18) & 0xFF] ^ TE1[(t[3] >>> 0x10) & 0xFF]
					^ TE2[(t[0] >>> 0x8) & 0xFF] ^ TE3[t[1] & 0xFF];
			tt[3] = ke[k++] ^ TE0[(t[3] >>> 0x18) & 0xFF] ^ TE1[(t[0] >>> 0x10) & 0xFF]
					^ TE2[(t[1] >>> 0x8) & 0xFF] ^ TE3[t[2] & 0xFF];
			// Swapping the buffers avoids allocating a new array every round.
			int ti[] = t;
			t = tt;
			tt = ti;
		}

		// last round is special
		tt[0] = ke[k++] ^ (SBOX[(t[0] >>> 0x18) & 0xFF] << 0x18) ^ (SBOX[(t[1] >>> 0x10) & 0xFF] << 0x10)
				^ (SBOX[(t[2] >>> 0x8) & 0xFF] << 0x8) ^ SBOX[t[3] & 0xFF];
		tt[1] = ke[k++] ^ (SBOX[(t[1] >>> 0x18) & 0xFF] << 0x18) ^ (SBOX[(t[2] >>> 0x10) & 0xFF] << 0x10)
				^ (SBOX[(t[3] >>> 0x8) & 0xFF] << 0x8) ^ SBOX[t[0] & 0xFF];
		tt[2] = ke[k++] ^ (SBOX[(t[2] >>> 0x18) & 0xFF] << 0x18) ^ (SBOX[(t[3] >>> 0x10) & 0xFF] << 0x10)
				^ (SBOX[(t[0] >>> 0x8) & 0xFF] << 0x8) ^ SBOX[t[1] & 0xFF];
		tt[3] = ke[k++] ^ (SBOX[(t[3] >>> 0x18) & 0xFF] << 0x18) ^ (SBOX[(t[0] >>> 0x10) & 0xFF] << 0x10)
				^ (SBOX[(t[1] >>> 0x8) & 0xFF] << 0x8) ^ SBOX[t[2] & 0xFF];

		// copy results to the buffer
		for (r = 0, k = 0; r < 4; ++r) {
			block[k++] = (byte) (tt[r] >>> 0x18);
			block[k++] = (byte) (tt[r] >>> 0x10);
			block[k++] = (byte) (tt[r] >>> 0x8);
			block[k++] = (byte) tt[r];
		}
	}

	/**
	 * This method decrypts one block of ciphertext using the provided key array, and the provided number of rounds in the decryption algorithm.
	 * 
	 * @param block
	 *            The ciphertext block to be decrypted.
	 * @param kd
	 *            The expanded cipher key in the form of an int array.
	 * @param nRounds
	 *            The number of rounds for the specific block and cipher key length.
	 */
	static void decryptBlock(byte[] block, int[] kd, int nRounds) {
		int r;
		int[] t = new int[4];
		// round output
		int[] tt = new int[4];
		// working key pointer
		int k = 0;

		// convert the blocks into working ints
		for (r = 0, k = 0; r < 4; ++r) {
			t[r] = kd[k++]
					^ (((block[r * 4 + 0] << 0x18) & 0xFF000000) | ((block[r * 4 + 1] << 0x10) & 0x00FF0000)
							| ((block[r * 4 + 2] << 0x8) & 0x0000FF00) | (block[r * 4 + 3] & 0x000000FF));
		}

		// perform rounds
		for (r = 1; r < nRounds; ++r) {
			tt[0] = kd[k++] ^ TD0[(t[0] >>> 0x18) & 0xFF] ^ TD1[(t[3] >>> 0x10) & 0xFF] ^ TD2[(t[2] >>> 0x8) & 0xFF]
					^ TD3[t[1] & 0xFF];
			tt[1] = kd[k++] ^ TD0[(t[1] >>> 0x18) & 0xFF] ^ TD1[(t[0] >>> 0x10) & 0xFF] ^ TD2[(t[3] >>> 0x8) & 0xFF]
					^ TD3[t[2] & 0xFF];
			tt[2] = kd[k++] ^ TD0[(t[2] >>> 0x18) & 0xFF] ^ TD1[(t[1] >>> 0x10) & 0xFF] ^ TD2[(t[0] >>> 0x8) & 0xFF]
					^ TD3[t[3] & 0xFF];
			tt[3] = kd[k++] ^ TD0[(t[3] >>> 0x18) & 0xFF] ^ TD1[(t[2] >>> 0x10) & 0xFF] ^ TD2[(t[1] >>> 0x8) & 0xFF]
					^ TD3[t[0] & 0xFF];
			int ti[] = t;
			t = tt;
			tt = ti;
		}

		// last round is special
		tt[0] = kd[k++] ^ (INV_SBOX[(t[0] >>> 0x18) & 0xFF] << 0x18) ^ (INV_SBOX[(t[3] >>> 0x10) & 0xFF] << 0x10)
				^ (INV_SBOX[(t[2] >>> 0x8) & 0xFF] << 0x8) ^ INV_SBOX[t[1] & 0xFF];
		tt[1] = kd[k++] ^ (INV_SBOX[(t[1] >>> 0x18) & 0xFF] << 0x18) ^ (INV_SBOX[(t[0] >>> 0x10) & 0xFF] << 0x10)
				^ (INV_SBOX[(t[3] >>> 0x8) & 0xFF] << 0x8) ^ INV_SBOX[t[2] & 0xFF];
		tt[2] = kd[k++] ^ (INV_SBOX[(t[2] >>> 0x18) & 0xFF] << 0x18) ^ (INV_SBOX[(t[1] >>> 0x10) & 0xFF] << 0x10)
				^ (INV_SBOX[(t[0] >>> 0x8) & 0xFF] << 0x8) ^ INV_SBOX[t[3] & 0xFF];
		tt[3] = kd[k++] ^ (INV_SBOX[(t[3] >>> 0x18) & 0xFF] << 0x18) ^ (INV_SBOX[(t[2] >>> 0x10) & 0xFF] << 0x10)
				^ (INV_SBOX[(t[1] >>> 0x8) & 0xFF] << 0x8) ^ INV_SBOX[t[0] & 0xFF];

		// copy results to the buffer
		for (r = 0, k = 0; r < 4; ++r) {
			block[k++] = (byte) (tt[r] >>> 0x18);
			block[k++] = (byte) (tt[r] >>> 0x10);
			block[k++] = (byte) (tt[r] >>> 0x8);
			block[k++] = (byte) tt[r];
		}
	}
}
