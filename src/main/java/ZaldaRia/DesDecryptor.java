/*
 * Runs DES on the inherited buffer with a 32-int key schedule filled by DesCore.expandKey at
 * construction; cipher modes 3 and 4 encrypt blocks, every other mode decrypts them.
 */
package ZaldaRia;

class DesDecryptor extends CipherEngine {
	private int[] keySchedule = new int[32];

	DesDecryptor(byte[] key, byte[] iv,
			int mode, int padding) {
		super(iv, 8, 8, mode, padding);
		DesCore.expandKey(key, 0, this.keySchedule);
		this.keyReady = true;
		this.cipherReady = true;
	}

	@Override
	protected void processBlock() throws Exception {
		if ((this.cipherMode == 4) || (this.cipherMode == 3)) {
			DesCore.encryptBlock(buffer, this.keySchedule);
		} else
			DesCore.decryptBlock(buffer, this.keySchedule);
	}
}
