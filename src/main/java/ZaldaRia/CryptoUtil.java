package ZaldaRia;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import javax.crypto.Cipher;

/** Entry points of the crypto code: symmetric ciphers by name, digests, and RSA/DSA work through the JDK. */
final class CryptoUtil {
    private CryptoUtil() {
    }

    /** Creates a symmetric algorithm by name: aes, blowfish, rc2. */
    static SymmetricCipher createCipher(String name) {
        // Names match in any case. Any other name throws AppException 280.
        String n = name.toLowerCase();
        if (n.equals("aes")) return new AesAlgorithm();
        if (n.equals("blowfish")) return new BlowfishAlgorithm();
        if (n.equals("rc2")) return new Rc2Algorithm();
        throw new AppException(280, "Unsupported cipher: " + name);
    }

    static void setMode(SymmetricCipher cipher, int cipherMode) {
        cipher.cipherMode = cipherMode;
    }

    /** Finishes the digest and returns its value. */
    static byte[] digest(HashAlgorithm digest) {
        // The empty final block flushes buffered input before the hash is read.
        digest.transformFinalBlock(new byte[0], 0, 0);
        return digest.getHash();
    }

    /** A key generator by algorithm name (RSA). */
    static Object getGenerator(String algorithm) {
        // Only RSA is accepted, in any case.
        if (!algorithm.equalsIgnoreCase("RSA")) throw new AppException(280, "Unsupported key algorithm: " + algorithm);
        return new RsaKeyGenerator();
    }

    static void initialize(RsaKeyGenerator generator, int keySize) {
        generator.keySize = keySize;
    }

    /** RSA PKCS#1 v1.5 encryption with the public key. */
    static byte[] encrypt(RsaKeyParams key, byte[] data) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.ENCRYPT_MODE, publicKey(key));
            return c.doFinal(data);
        } catch (Exception e) {
            // Every JDK failure is rethrown as AppException 280 with the cause attached.
            throw new AppException(e, 280, "RSA encryption failed: " + e.getMessage());
        }
    }

    /** RSA decryption with the private key, PKCS#1 v1.5 or OAEP padding. */
    static byte[] decrypt(RsaKeyParams key, byte[] data, boolean oaep) {
        try {
            Cipher c = Cipher.getInstance(oaep ? "RSA/ECB/OAEPWithSHA-1AndMGF1Padding" : "RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, privateKey(key));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new AppException(e, 280, "RSA decryption failed: " + e.getMessage());
        }
    }

    /** Signs a ready hash (e.g. the 36-byte MD5SHA1 of TLS) with PKCS#1 v1.5 block type 1 and no DigestInfo. */
    static byte[] sign(RsaKeyParams key, byte[] hash, String algorithm) {
        try {
            Signature s = Signature.getInstance("NONEwithRSA");
            s.initSign(privateKey(key));
            s.update(hash);
            return s.sign();
        } catch (Exception e) {
            throw new AppException(e, 280, "RSA signing failed: " + e.getMessage());
        }
    }

    static boolean verify(RsaKeyParams key, byte[] signature, byte[] hash, String algorithm) {
        try {
            // The signature length is the modulus length in bytes, rounded up: 1024 bits gives 128
            // and 1025 gives 129. Shorter signatures are left-padded with zeros, since leading
            // zero bytes can be dropped.
            int size = new BigInteger(1, key.modulus).bitLength() / 8 + (new BigInteger(1, key.modulus).bitLength() % 8 == 0 ? 0 : 1);
            byte[] full = signature.length < size ? TlsConstants.concat(new byte[size - signature.length], signature) : signature;
            Signature s = Signature.getInstance("NONEwithRSA");
            s.initVerify(publicKey(key));
            s.update(hash);
            return s.verify(full);
        } catch (Exception e) {
            // Any failure, including malformed input, gives false rather than an exception.
            return false;
        }
    }

    /** Signs a 20-byte SHA-1 hash with DSA; the signature is r and s, each left-padded to the size of q. */
    static byte[] sign(DsaParams key, byte[] hash, String algorithm) {
        try {
            Signature s = Signature.getInstance("NONEwithDSA");
            s.initSign(KeyFactory.getInstance("DSA").generatePrivate(new DSAPrivateKeySpec(
                    new BigInteger(1, key.x), new BigInteger(1, key.p), new BigInteger(1, key.q), new BigInteger(1, key.g))));
            s.update(hash);
            AsnStream der = new AsnStream(s.sign());
            // The JDK returns DER SEQUENCE { INTEGER r, INTEGER s }. Each integer loses its sign
            // byte and is left-padded to q's width, e.g. a 160-bit q gives 20 + 20 = 40 bytes.
            der.readSequence();
            int width = unsigned(new BigInteger(1, key.q)).length;
            return TlsConstants.concat(pad(der.readInteger(), width), pad(der.readInteger(), width));
        } catch (Exception e) {
            throw new AppException(e, 280, "DSA signing failed: " + e.getMessage());
        }
    }

    static boolean verify(DsaParams key, byte[] signature, byte[] hash, String algorithm) {
        try {
            // The signature is split into halves, r then s, and rebuilt as DER, the form
            // NONEwithDSA verifies. Tag 2 is INTEGER, and toByteArray keeps the sign byte so both
            // stay positive.
            int half = signature.length / 2;
            AsnStream der = new AsnStream();
            der.startSequence();
            der.writeElement(new BigInteger(1, java.util.Arrays.copyOfRange(signature, 0, half)).toByteArray(), 2);
            der.writeElement(new BigInteger(1, java.util.Arrays.copyOfRange(signature, half, signature.length)).toByteArray(), 2);
            Signature s = Signature.getInstance("NONEwithDSA");
            s.initVerify(KeyFactory.getInstance("DSA").generatePublic(new DSAPublicKeySpec(
                    new BigInteger(1, key.y), new BigInteger(1, key.p), new BigInteger(1, key.q), new BigInteger(1, key.g))));
            s.update(hash);
            return s.verify(der.toByteArray());
        } catch (Exception e) {
            // As with RSA, any failure gives false.
            return false;
        }
    }

    /** The magnitude of a number as big-endian bytes without a sign byte. */
    static byte[] unsigned(BigInteger value) {
        byte[] b = value.toByteArray();
        // Only the one zero byte that toByteArray adds when the top bit is set is stripped: 255
        // gives [00 FF], returned as [FF]. Zero stays [00].
        return b.length > 1 && b[0] == 0 ? java.util.Arrays.copyOfRange(b, 1, b.length) : b;
    }

    private static byte[] pad(byte[] integer, int width) {
        byte[] b = unsigned(new BigInteger(1, integer));
        // A value longer than the width is returned unchanged.
        return b.length >= width ? b : TlsConstants.concat(new byte[width - b.length], b);
    }

    private static PublicKey publicKey(RsaKeyParams key) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(new BigInteger(1, key.modulus), new BigInteger(1, key.publicExponent)));
    }

    private static PrivateKey privateKey(RsaKeyParams key) throws Exception {
        KeyFactory f = KeyFactory.getInstance("RSA");
        BigInteger n = new BigInteger(1, key.modulus);
        BigInteger d = new BigInteger(1, key.privateExponent);
        // Without primeP or the public exponent, a plain modulus-and-exponent key is used.
        // Otherwise the CRT spec needs every CRT field present.
        if (key.primeP == null || key.publicExponent == null) {
            return f.generatePrivate(new RSAPrivateKeySpec(n, d));
        }
        return f.generatePrivate(new RSAPrivateCrtKeySpec(n, new BigInteger(1, key.publicExponent), d,
                new BigInteger(1, key.primeP), new BigInteger(1, key.primeQ), new BigInteger(1, key.primeExponentP),
                new BigInteger(1, key.primeExponentQ), new BigInteger(1, key.crtCoefficient)));
    }
}
