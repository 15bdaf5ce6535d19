package ZaldaRia;

class BlockCipherEngine extends CipherBase {
	private int[] keySchedule = new int[32];

	BlockCipherEngine(byte[] key, byte[] iv,
			int mode, int padding) {
		super(iv, 8, 8, mode, padding);
		KeyScheduleUtil.expandKey(key, 0, this.keySchedule);
		this.keyInitialized = true;
		this.ivInitialized = true;
	}

	@Override
	protected void processBlock() throws Exception {
		if ((this.operation == 4) || (this.operation == 3)) {
			KeyScheduleUtil.decryptBlock(block, this.keySchedule);
		} else
			KeyScheduleUtil.encryptBlock(block, this.keySchedule);
	}
}
