package ZaldaRia;

/** Cipher engine with a 16-byte block whose key schedule is expanded
    once, when the engine is created. */

class KeyScheduledCipher extends CipherEngine {
  private int keySchedule[];
  private int rounds;

  KeyScheduledCipher(byte [] key,byte [] IV,
                     int cipherMode,
                     int padMode) {
    super(IV,16,16,cipherMode,padMode);
    keySchedule = new int[64];
    rounds = 10;

    if (mode == 4 || mode == 3) {
      rounds = AesCipher.expandKey( key, keySchedule,new int[64]);
    } else {
      rounds = AesCipher.expandKey( key, new int[64],keySchedule);
    }
    
    keyReady = true;
    engineReady = true;
  }

  @Override
  protected void processBlock() throws Exception {
   if (mode == 4 || mode == 3) {
      AesCipher.encryptBlock( block, keySchedule,rounds);
    } else {      
      AesCipher.decryptBlock( block, keySchedule,rounds);
    }
  }
}
