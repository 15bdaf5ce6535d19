package ZaldaRia;

class BlockCipherEngine extends CipherEngine {
	private int[] keySchedule = new int[32];

	BlockCipherEngine(byte[] key, byte[] iv,
			int mode, int padding) {
		super(iv, 8, 8, mode, padding);
		KeyScheduleUtil.expandKey(key, 0, this.keySchedule);
		this.keyReady = true;
		this.cipherReady = true;
	}

	@Override
	protected void processBlock() throws Exception {
		if ((this.cipherMode == 4) || (this.cipherMode == 3)) {
			KeyScheduleUtil.encryptBlock(buffer, this.keySchedule);
		} else
			KeyScheduleUtil.decryptBlock(buffer, this.keySchedule);
	}
}
