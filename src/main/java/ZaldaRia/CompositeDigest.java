/*
 * Joins an MD5 digest and a SHA-1 digest into one 36-byte hash. update feeds every chunk to both
 * digests, and finish closes both and lays their results end to end. initialize must create both
 * digests before any update; the constructor calls it and ignores any failure.
 */
package ZaldaRia;

/** Runs an MD5 and a SHA-1 digest side by side and joins their results, MD5 first. */
public class CompositeDigest extends HashAlgorithm {
  private HashAlgorithm md5Digest;
  private HashAlgorithm shaDigest;
  
  public CompositeDigest() {
    // 288 bits is 36 bytes: 16 for MD5 plus 20 for SHA-1, which finish relies on when it sizes
    // hashValue and places the SHA-1 result at offset 16.
    hashSizeBits = 288;
    try {
      initialize();
    } catch (Exception ex) {
    }
  }
  
  @Override
  protected void update(byte[] pBytes, int a, int l) throws AppException {
    if ( pBytes == null ) throw new IllegalArgumentException( "data" );
	    md5Digest.transformBlock( pBytes, a, l, pBytes, a );
	    shaDigest.transformBlock( pBytes, a, l, pBytes, a );
  }
  
  @Override
  protected byte[] finish() throws AppException {
    // An empty final block closes each digest without adding data.
    byte[] block = new byte[0];
    md5Digest.transformFinalBlock(block,0,block.length);
    shaDigest.transformFinalBlock(block,0,block.length);
    
    byte[] d1 = md5Digest.getHash();
    byte[] d2 = shaDigest.getHash();
    hashValue = new byte[hashSizeBits/8];
    System.arraycopy(d1,0,hashValue,0,d1.length);
    System.arraycopy(d2,0,hashValue,d1.length,d2.length);
    return hashValue;
  }
  
  @Override
  public void initialize() throws AppException {
    // If creating SHA-1 throws, shaDigest stays null and the constructor swallows the exception.
    md5Digest = new Md5Digest();
    shaDigest = HashAlgorithm.create("SHA1");
  }

}
