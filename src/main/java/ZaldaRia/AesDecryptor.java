package ZaldaRia;

/** Cipher engine with a 16-byte block whose key schedule is expanded
    once, when the engine is created. */

class AesDecryptor extends CipherEngine {
  private int keySchedule[];
  private int rounds;

  AesDecryptor(byte [] key,byte [] IV,
                     int cipherMode,
                     int padMode) {
    // The block size is 16 bytes, both in and out.
    super(IV,16,16,cipherMode,padMode);
    keySchedule = new int[64];
    rounds = 10;

    // Modes 4 and 3 keep the schedule that encryptBlock uses, and the others keep the decryption
    // one. expandKey returns the round count, which replaces the default of 10.
    if (cipherMode == 4 || cipherMode == 3) {
      rounds = AesCipher.expandKey( key, keySchedule,new int[64]);
    } else {
      rounds = AesCipher.expandKey( key, new int[64],keySchedule);
    }
    
    // These flags are set only after the schedule exists.
    keyReady = true;
    cipherReady = true;
  }

  @Override
  protected void processBlock() throws Exception {
   if (cipherMode == 4 || cipherMode == 3) {
      AesCipher.encryptBlock( buffer, keySchedule,rounds);
    } else {      
      AesCipher.decryptBlock( buffer, keySchedule,rounds);
    }
  }
}
