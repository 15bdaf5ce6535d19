/*
 * SHA-384 form of the shared SHA-2 digest: it sets size 384 and id 104, then initializes.
 */
package ZaldaRia;

public class Sha384Digest extends Sha2Digest {
    public Sha384Digest() {
        size = 384;
        id = 104;
        try { init(); } catch (Exception ex) {}
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The clone starts as a fresh digest and then receives this digest's state through copyTo.
        Sha384Digest sp = new Sha384Digest();
        copyTo(sp);
        return sp;
    }

}
