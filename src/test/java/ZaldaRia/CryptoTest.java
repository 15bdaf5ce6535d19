package ZaldaRia;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import javax.net.ssl.SSLSocket;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;

public class CryptoTest {

    /**
     * Two hex digits per byte. The length is halved first, so an odd trailing digit is dropped.
     * Values above 7f wrap when cast, so "ff" becomes -1.
     */
    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /**
     * Deterministic filler where byte i is (7i + 3) mod 256, so data(3) is 03 0a 11. Because 7 is
     * odd, any 256 consecutive bytes are all different.
     */
    static byte[] data(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (i * 7 + 3);
        return b;
    }

    /**
     * Reference result from the JDK provider for the same key, parameters and input, in a single
     * doFinal.
     */
    static byte[] jdk(String transformation, String alg, byte[] key, java.security.spec.AlgorithmParameterSpec spec, byte[] in) throws Exception {
        Cipher c = Cipher.getInstance(transformation);
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, alg), spec);
        return c.doFinal(in);
    }

    /** Encrypts in two transformBlock pieces plus a final block, decrypts in one final block. */
    static byte[] encrypt(SymmetricCipher c, byte[] key, byte[] iv, byte[] plain) throws Exception {
        // The input is split at half its length. For 61 bytes the first call gets 30, which is not
        // a whole block, so the transform must carry the remainder into the final call. The buffer
        // leaves 64 bytes beyond the input for what transformBlock writes.
        ByteTransform t = c.createEncryptor(key, iv);
        byte[] out = new byte[plain.length + 64];
        int half = plain.length / 2;
        int n = t.transformBlock(plain, 0, half, out, 0);
        byte[] last = t.transformFinalBlock(plain, half, plain.length - half);
        // Only the n bytes transformBlock reported are kept before the final block is appended.
        byte[] all = Arrays.copyOf(out, n + last.length);
        System.arraycopy(last, 0, all, n, last.length);
        return all;
    }

    /**
     * Decryption runs in one final call, so the split encryption is checked against an unsplit
     * inverse.
     */
    static byte[] decrypt(SymmetricCipher c, byte[] key, byte[] iv, byte[] cipherText) throws Exception {
        return c.createDecryptor(key, iv).transformFinalBlock(cipherText, 0, cipherText.length);
    }

    /**
     * All 25 pairs of mode 1..5 and padding 1..5 must round-trip.
     */
    @Test
    public void aesEncryptDecryptEveryModeAndPadding() throws Exception {
        byte[] key = hex("000102030405060708090a0b0c0d0e0f");
        byte[] iv = data(16);
        SymmetricCipher aes = CryptoUtil.createCipher("aes");
        for (int mode = 1; mode <= 5; mode++) {
            for (int padding = 1; padding <= 5; padding++) {
                CryptoUtil.setMode(aes, mode);
                aes.paddingMode = padding;
                // Padding 1 in modes 1 and 2 gets 48 bytes, three whole 16-byte blocks. Padding 3
                // gets 45 bytes and the rest get 53, lengths that end mid-block.
                byte[] plain = data(padding == 1 && mode <= 2 ? 48 : padding == 3 ? 45 : 53);
                byte[] back = decrypt(aes, key, iv, encrypt(aes, key, iv, plain));
                if (padding == 3 && mode <= 2) back = Arrays.copyOf(back, plain.length); // zero padding stays
                assertArrayEquals("mode " + mode + " padding " + padding, plain, back);
            }
        }
    }

    @Test
    public void aesMatchesKnownAnswersAndTheJdk() throws Exception {
        SymmetricCipher aes = CryptoUtil.createCipher("aes");
        byte[] key = hex("000102030405060708090a0b0c0d0e0f");
        CryptoUtil.setMode(aes, 2);
        // Mode 2 without an IV is checked against a known answer for one block. The expected value
        // is exactly one block, so the padding a new cipher starts with adds nothing here.
        assertArrayEquals(hex("69c4e0d86a7b0430d8cdb78070b4c55a"),
                encrypt(aes, key, null, hex("00112233445566778899aabbccddeeff")));

        byte[] iv = data(16);
        byte[] plain = data(61);
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        // Padding 2 stays set for the CFB, CFB8 and CTS checks, whose JDK side is unpadded. Equal
        // results mean those modes add no padding to 61 bytes.
        aes.paddingMode = 2;
        CryptoUtil.setMode(aes, 1);
        assertArrayEquals(jdk("AES/CBC/PKCS5Padding", "AES", key, ivSpec, plain), encrypt(aes, key, iv, plain));
        CryptoUtil.setMode(aes, 4);
        byte[] cfb = jdk("AES/CFB/NoPadding", "AES", key, ivSpec, plain);
        assertArrayEquals(cfb, encrypt(aes, key, iv, plain));
        // CFB and CFB8 are also decrypted from the JDK's ciphertext, not only compared on
        // encryption.
        assertArrayEquals(plain, decrypt(aes, key, iv, cfb));
        CryptoUtil.setMode(aes, 3);
        byte[] cfb8 = jdk("AES/CFB8/NoPadding", "AES", key, ivSpec, plain);
        assertArrayEquals(cfb8, encrypt(aes, key, iv, plain));
        assertArrayEquals(plain, decrypt(aes, key, iv, cfb8));
        CryptoUtil.setMode(aes, 5);
        // 61 bytes is more than one block, as CTS requires.
        assertArrayEquals(jdk("AES/CTS/NoPadding", "AES", key, ivSpec, plain), encrypt(aes, key, iv, plain));
    }

    @Test
    public void blowfishRc2AndXteaMatchTheJdkAndRoundTrip() throws Exception {
        byte[] key = data(16);
        byte[] iv = data(8);
        byte[] plain = data(37);
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        SymmetricCipher blowfish = CryptoUtil.createCipher("blowfish");
        blowfish.paddingMode = 2;
        byte[] enc = encrypt(blowfish, key, iv, plain);
        assertArrayEquals(jdk("Blowfish/CBC/PKCS5Padding", "Blowfish", key, ivSpec, plain), enc);
        assertArrayEquals(plain, decrypt(blowfish, key, iv, enc));

        SymmetricCipher rc2 = CryptoUtil.createCipher("rc2");
        rc2.paddingMode = 2;
        enc = encrypt(rc2, key, iv, plain);
        // The JDK needs the effective key bits; 128 matches the 16-byte key.
        assertArrayEquals(jdk("RC2/CBC/PKCS5Padding", "RC2", key, new RC2ParameterSpec(128, iv), plain), enc);
        assertArrayEquals(plain, decrypt(rc2, key, iv, enc));

        XteaAlgorithm xtea = new XteaAlgorithm();
        CryptoUtil.setMode(xtea, 2);
        // Known answer for one 8-byte block in mode 2 without an IV.
        assertArrayEquals(hex("497df3d072612cb5"), encrypt(xtea, hex("000102030405060708090a0b0c0d0e0f"), null, hex("4142434445464748")));
    }

    @Test
    public void desEngineDecryptsWhatTheJdkEncrypted() throws Exception {
        byte[] key = data(8);
        byte[] iv = data(8);
        byte[] plain = data(40);
        byte[] cbc = jdk("DES/CBC/NoPadding", "DES", key, new IvParameterSpec(iv), plain);
        // The third argument 1 is checked against CBC here and 3 against CFB8, as setMode's 1 and
        // 3 are above. 40 bytes is five 8-byte blocks, so the unpadded JDK encryption accepts it.
        assertArrayEquals(plain, new DesDecryptor(key, iv, 1, 1).transformFinalBlock(cbc, 0, cbc.length));
        byte[] cfb = jdk("DES/CFB8/NoPadding", "DES", key, new IvParameterSpec(iv), plain);
        assertArrayEquals(plain, new DesDecryptor(key, iv, 3, 1).transformFinalBlock(cfb, 0, cfb.length));
    }

    @Test
    public void badPaddingAndShortCtsAreRejected() throws Exception {
        SymmetricCipher aes = CryptoUtil.createCipher("aes");
        aes.paddingMode = 2;
        byte[] key = data(16);
        try {
            // Key, IV and the 32 zero bytes are all constants, so the padding check sees the same
            // bytes on every run.
            decrypt(aes, key, data(16), new byte[32]);
            fail("bad padding accepted");
        } catch (Exception expected) {
            assertEquals("Padding is invalid and cannot be removed.", expected.getMessage());
        }
        CryptoUtil.setMode(aes, 5);
        try {
            // 16 bytes is exactly one AES block, which CTS refuses.
            encrypt(aes, key, data(16), data(16));
            fail("one-block CTS accepted");
        } catch (Exception expected) {
            assertEquals("CTS require the plaintext to be longer than one block.", expected.getMessage());
        }
    }

    @Test
    public void hashesAndHmacsMatchKnownValues() throws Exception {
        byte[] abc = "abc".getBytes("US-ASCII");
        CompositeDigest md5sha1 = new CompositeDigest();
        // The expected value is 72 hex digits, 36 bytes.
        byte[] both = md5sha1.computeHash(abc);
        assertEquals("900150983cd24fb0d6963f7d28e17f72a9993e364706816aba3e25717850c26c9cd0d89d", StringUtils.toHex(both).toLowerCase());
        // a second use starts afresh
        assertArrayEquals(both, md5sha1.computeHash(abc));

        Sha384Digest sha384 = new Sha384Digest();
        sha384.transformBlock(abc, 0, 2, null, 0);
        // The clone is taken after two of the three bytes. Both must end with the JDK's SHA-384,
        // which fails if the clone and the original share state.
        Sha384Digest copy = (Sha384Digest) sha384.clone();
        sha384.transformFinalBlock(abc, 2, 1);
        copy.transformFinalBlock(abc, 2, 1);
        byte[] expected = MessageDigest.getInstance("SHA-384").digest(abc);
        assertArrayEquals(expected, sha384.getHash());
        assertArrayEquals(expected, copy.getHash());

        byte[] jefe = "Jefe".getBytes("US-ASCII");
        byte[] what = "what do ya want for nothing?".getBytes("US-ASCII");
        // Known-answer values, with a four-byte key shorter than any of the digests' blocks.
        assertEquals("af45d2e376484031617f78d2b58a6b1b9c7ef464f5a01b47e42ec3736322445e8e2240ca5e69e2c78b3239ecfab21649",
                StringUtils.toHex(new HmacSha384(jefe).computeHash(what)).toLowerCase());
        assertEquals("750c783e6ab0b503eaa86e310a5db738", StringUtils.toHex(new HmacMd5(jefe).computeMac(what)).toLowerCase());
        assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", StringUtils.toHex(new HmacSha1(jefe).computeMac(what)).toLowerCase());
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    /**
     * DER tag, length, body. The length takes one byte below 128 and otherwise the 0x82 form with
     * two length bytes, so a body must stay below 65536 bytes; a 130-byte body gets 82 00 82.
     */
    static byte[] der(int tag, byte[]... parts) {
        byte[] body = cat(parts);
        byte[] len = body.length < 128 ? new byte[] { (byte) body.length }
                : new byte[] { (byte) 0x82, (byte) (body.length >> 8), (byte) body.length };
        return cat(new byte[] { (byte) tag }, len, body);
    }

    /**
     * A four-byte big-endian length, then toByteArray's two's-complement bytes, which gain a
     * leading zero when the top bit is set. Only the low 16 bits of the length are written, so
     * parts must be shorter than 65536 bytes.
     */
    static byte[] mpint(BigInteger v) {
        byte[] b = v.toByteArray();
        return cat(new byte[] { 0, 0, (byte) (b.length >> 8), (byte) b.length }, b);
    }

    /**
     * True only if a signature made with priv over a fixed 100-byte message verifies under pub, so
     * an imported key is checked against a JDK key in either role.
     */
    static boolean verifies(String alg, PrivateKey priv, PublicKey pub) throws Exception {
        byte[] msg = data(100);
        Signature s = Signature.getInstance(alg);
        s.initSign(priv);
        s.update(msg);
        byte[] sig = s.sign();
        s.initVerify(pub);
        s.update(msg);
        return s.verify(sig);
    }

    @Test
    public void dsaAndRsaKeysImportFromDerAndBlobsAndWorkWithTheJdk() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("DSA");
        gen.initialize(1024);
        KeyPair pair = gen.generateKeyPair();
        DSAPrivateKey jdkPriv = (DSAPrivateKey) pair.getPrivate();
        DSAPublicKey jdkPub = (DSAPublicKey) pair.getPublic();
        BigInteger p = jdkPub.getParams().getP(), q = jdkPub.getParams().getQ(), g = jdkPub.getParams().getG();

        // PKCS#8 PrivateKeyInfo: y is derived from x
        assertTrue(verifies("SHA1withDSA", new DsaKeyDecoder(jdkPriv.getEncoded(), "secret").getPrivateKey(), jdkPub));
        // OpenSSL SEQUENCE { version, p, q, g, y, x }
        byte[] openssl = der(0x30, der(2, new byte[] { 0 }), der(2, p.toByteArray()), der(2, q.toByteArray()),
                der(2, g.toByteArray()), der(2, jdkPub.getY().toByteArray()), der(2, jdkPriv.getX().toByteArray()));
        assertTrue(verifies("SHA1withDSA", new DsaKeyDecoder(openssl, "secret").getPrivateKey(), jdkPub));
        // a password that happens to name an installed provider is not taken for one
        assertTrue(verifies("SHA1withDSA", new DsaKeyDecoder(jdkPriv.getEncoded(), "SunJCE").getPrivateKey(), jdkPub));

        // blob with two header ints and p, q, g, y, x
        byte[] blob = cat(new byte[8], mpint(p), mpint(q), mpint(g), mpint(jdkPub.getY()), mpint(jdkPriv.getX()));
        assertTrue(verifies("SHA1withDSA", new DsaPrivateKeyBlob(blob, null).getPrivateKey(), jdkPub));

        // ssh-dss public key blob
        ByteReader ssh = new ByteReader(cat(mpint(new BigInteger(1, "ssh-dss".getBytes("US-ASCII"))),
                mpint(p), mpint(q), mpint(g), mpint(jdkPub.getY())));
        // The name goes through mpint as an unsigned number. Its first byte has the high bit
        // clear, so no sign byte is added and the field is the 7 name bytes after their length.
        // Reading it here leaves the reader at p for DsaPublicKeyBlob.
        assertEquals("ssh-dss", new String(ssh.readBytes(), "US-ASCII"));
        assertTrue(verifies("SHA1withDSA", jdkPriv, new DsaPublicKeyBlob(ssh, null).getPublicKey()));

        // ssh-rsa style modulus and exponent
        KeyPairGenerator rsaGen = KeyPairGenerator.getInstance("RSA");
        rsaGen.initialize(1024);
        KeyPair rsa = rsaGen.generateKeyPair();
        RSAPublicKey rsaPub = (RSAPublicKey) rsa.getPublic();
        // Modulus and exponent only, each length-prefixed, with no name field in front.
        RsaPublicKeyBlob rsaKey = new RsaPublicKeyBlob(new ByteReader(cat(mpint(rsaPub.getModulus()), mpint(rsaPub.getPublicExponent()))), "pw");
        assertTrue(verifies("SHA256withRSA", rsa.getPrivate(), rsaKey.getPublicKey()));
        // As with SunJCE above, a password equal to a provider name must not be taken for one.
        rsaKey = new RsaPublicKeyBlob(new ByteReader(cat(mpint(rsaPub.getModulus()), mpint(rsaPub.getPublicExponent()))), "SUN");
        assertTrue(verifies("SHA256withRSA", rsa.getPrivate(), rsaKey.getPublicKey()));
    }

    @Test
    public void timedKeyEntryTellsTheNewerOfTwoAndRsaKeysDefaultTo2048Bits() throws Exception {
        TimedKeyEntry older = new TimedKeyEntry(data(8), null);
        // The pause makes the two creation times differ even on a coarse clock.
        Thread.sleep(20);
        TimedKeyEntry newer = new TimedKeyEntry(data(8), null);
        assertTrue(newer.isNewerThan(older));
        assertFalse(older.isNewerThan(newer));

        // The modulus bytes are read as unsigned, so a sign byte cannot change bitLength.
        assertEquals(2048, new BigInteger(1, new RsaKeyGenerator().generateKey(false).modulus).bitLength());
    }

    @Test
    public void brokenKeyDataIsReportedAsAKeyError() {
        try {
            // The SEQUENCE claims 3 content bytes but only 2 follow, and the inner INTEGER claims
            // one byte and has none.
            new DsaKeyDecoder(new byte[] { 0x30, 0x03, 0x02, 0x01 }, "pw");
            fail("truncated key accepted");
        } catch (AppException e) {
            // Truncated input must end in an AppException with code 280.
            assertEquals(280, e.getCode());
        }
        try {
            // A four-byte length of 9 followed by a single byte.
            new DsaPublicKeyBlob(new ByteReader(new byte[] { 0, 0, 0, 9, 1 }), null);
            fail("truncated blob accepted");
        } catch (AppException e) {
            assertEquals(280, e.getCode());
        }
    }

    static byte[] md5(byte[]... parts) throws Exception {
        return MessageDigest.getInstance("MD5").digest(cat(parts));
    }

    /** The 0x36/0x5C pad expansion DecryptInputStream derives its keys with. */
    static byte[] expand(byte[] key, int bytes) throws Exception {
        byte[] inner = new byte[64], outer = new byte[64];
        for (int i = 0; i < 64; i++) {
            // Keys are zero-extended to 64 bytes, and bytes past 64 are never read. The two
            // 16-byte MD5 outputs give at most 32 bytes.
            inner[i] = (byte) (0x36 ^ (i < key.length ? key[i] : 0));
            outer[i] = (byte) (0x5C ^ (i < key.length ? key[i] : 0));
        }
        // For keyBits 256 all 32 bytes are used; a shorter request takes a prefix.
        return Arrays.copyOf(cat(md5(inner), md5(outer)), bytes);
    }

    /**
     * Little-endian, low byte first: le(256, 2) is 00 01.
     */
    static byte[] le(int value, int bytes) {
        byte[] b = new byte[bytes];
        for (int i = 0; i < bytes; i++) b[i] = (byte) (value >> (8 * i));
        return b;
    }

    @Test
    public void decryptInputStreamReadsBackWhatWasEncrypted() throws Exception {
        byte[] password = "secret".getBytes("US-ASCII");
        byte[] iv = data(16);
        byte[] tempKey = data(48);
        byte[] verifier = data(16);
        // 70000 bytes is more than a 16-bit length holds and is 4375 whole AES blocks, so the
        // unpadded CBC below accepts verifier plus data.
        byte[] plain = data(70000);
        int keyBits = 256;

        Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(expand(md5(password), keyBits / 8), "AES"), new IvParameterSpec(iv));
        // The temporary key is 48 bytes, three blocks, as NoPadding requires. Its last 16
        // decrypted bytes are left out of the data key.
        byte[] unpacked = aes.doFinal(tempKey);
        // The data key is MD5 over the IV and the first 32 unpacked bytes, expanded to 32 bytes.
        byte[] dataKey = expand(md5(iv, Arrays.copyOf(unpacked, unpacked.length - 16)), keyBits / 8);
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(dataKey, "AES"), new IvParameterSpec(iv));
        // 16 + 70000 = 70016 bytes, a multiple of 16.
        byte[] body = aes.doFinal(cat(verifier, plain));

        // Counts the bytes after the rest field through the encrypted verifier: five 2-byte fields
        // (10), the temporary key (48), four zero bytes, the verifier length (2) and the encrypted
        // verifier (16), 80 in all.
        int rest = 10 + tempKey.length + 4 + 2 + verifier.length;
        // Numeric header fields are little-endian. The body is split only to mark where the
        // verifier ends; cat joins it back.
        byte[] stream = cat(le(iv.length, 2), iv, le(rest, 4), le(0, 2), le(0, 2), le(keyBits, 2), le(1, 2),
                le(tempKey.length, 2), tempKey, new byte[4], le(verifier.length, 2), Arrays.copyOf(body, 16),
                Arrays.copyOfRange(body, 16, body.length));

        // the second source hands over at most 7 bytes a read
        for (ByteArrayInputStream source : new ByteArrayInputStream[] { new ByteArrayInputStream(stream),
                new ByteArrayInputStream(stream) {
                    @Override
                    public synchronized int read(byte[] b, int off, int len) {
                        return super.read(b, off, Math.min(len, 7));
                    }
                } }) {
            // The whole stream length is passed so the reader knows where the body ends.
            DecryptInputStream in = new DecryptInputStream(source, password, stream.length);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // 5000 is not a multiple of 16, so reads end mid-block.
            byte[] buf = new byte[5000];
            int n;
            while ((n = in.read(buf, 0, buf.length)) != -1) out.write(buf, 0, n);
            assertArrayEquals(plain, out.toByteArray());
            // Past the end, the single-byte read also reports -1.
            assertEquals(-1, in.read());
        }
    }

    /** A self-signed RSA key for CN=localhost (keytool, valid for 100 years). */
    static KeyStore selfSignedKeyStore() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        java.io.InputStream in = CryptoTest.class.getResourceAsStream("crypto-test-server.p12");
        try {
            ks.load(in, "secret".toCharArray());
        } finally {
            in.close();
        }
        return ks;
    }

    /** A client that accepts the certificate the JDK rejects, as the checkServerCertificate hook allows. */
    static class AcceptingClient extends SslSocketConfig {
        final boolean accept;
        String seenSubject;

        AcceptingClient(boolean accept) throws Exception {
            this.accept = accept;
        }

        /**
         * Writes the decision into accepted[0], the hook's out parameter, and keeps the subject so
         * the test can see the hook ran.
         */
        @Override
        void checkServerCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accepted) {
            seenSubject = subject;
            accepted[0] = accept;
        }
    }

    @Test
    public void sslSocketConfigMakesTheSslSocketAndHandshakes() throws Exception {
        final KeyStore ks = selfSignedKeyStore();
        // Port 0 takes any free port, and the socket is bound to loopback only.
        final ServerSocket listener = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        try {
            Thread server = new Thread() {
                @Override
                public void run() {
                    // Exactly two connections are served: the accepting client's, then the
                    // refusing client's.
                    for (int i = 0; i < 2; i++) {
                        try {
                            SslSocketConfig config = new SslSocketConfig();
                            config.setKeyStore(new KeyStoreSource(ks, "secret"));
                            Socket s = config.connect(listener.accept(), null, false, true, false, false, true);
                            int b = s.getInputStream().read();
                            // Echoes the byte plus one, so the 41 sent must come back as 42 over
                            // the SSL socket.
                            s.getOutputStream().write(b + 1);
                            s.getOutputStream().flush();
                            s.close();
                        } catch (Exception e) {
                            // the refused client ends the handshake
                        }
                    }
                }
            };
            // Daemon, so a thread blocked in accept cannot keep the JVM alive if the test fails
            // early.
            server.setDaemon(true);
            server.start();

            AcceptingClient client = new AcceptingClient(true);
            Socket plain = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
            Socket ssl = client.connect(plain, "localhost", true, true, false, false, true);
            assertTrue(ssl instanceof SSLSocket);
            ssl.getOutputStream().write(41);
            ssl.getOutputStream().flush();
            assertEquals(42, ssl.getInputStream().read());
            // The hook saw the certificate's subject, so the acceptance came from it.
            assertEquals("CN=localhost", client.seenSubject);
            ssl.close();

            // refused certificate: the handshake error, not a NullPointerException
            AcceptingClient refusing = new AcceptingClient(false);
            Socket refused = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
            try {
                refusing.connect(refused, "localhost", true, true, false, false, true);
                fail("untrusted certificate accepted");
            } catch (AppException e) {
                // The refusal must surface as an AppException with this code.
                assertEquals(13003, e.getCode());
            } finally {
                refused.close();
            }
            // Bounded wait; the thread ends after its second connection.
            server.join(5000);
        } finally {
            listener.close();
        }
    }

    @Test
    public void enabledProtocolsAndCipherSuitesAreApplied() throws Exception {
        ServerSocket listener = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Socket plain = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
        // The accepted end keeps the TCP connection open. initSocket only wraps the socket and no
        // handshake runs.
        Socket other = listener.accept();
        try {
            SslSocketConfig config = new SslSocketConfig();
            // Suites are separated by semicolons with spaces, which must not end up in the names.
            config.setCipherSuites("TLS_DHE_RSA_WITH_AES_128_GCM_SHA256; TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256; TLS_DHE_RSA_WITH_AES_256_GCM_SHA384");
            config.setRequireAuth(true);
            // The assertion below pins which protocols this mask leaves enabled.
            config.setEnabledProtocols(0xC00);
            config.initSocket(plain, "localhost", false, true);
            assertEquals(Arrays.asList("TLSv1.2"), Arrays.asList(config.sslSocket.getEnabledProtocols()));
            config.applyCipherSuites(true);
            // The expected order differs from the order given; the assertion pins the order the
            // socket reports.
            assertEquals(Arrays.asList("TLS_DHE_RSA_WITH_AES_128_GCM_SHA256", "TLS_DHE_RSA_WITH_AES_256_GCM_SHA384",
                    "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256"), Arrays.asList(config.sslSocket.getEnabledCipherSuites()));
        } finally {
            other.close();
            plain.close();
            listener.close();
        }
    }

    /**
     * A(1) = HMAC(seed), each round appends HMAC(A(i) + seed), and the result is cut to length.
     * For 100 bytes MD5 takes 7 rounds (112 bytes) and SHA-1 takes 5 (100 bytes).
     */
    static byte[] pHash(String alg, byte[] secret, byte[] seed, int length) throws Exception {
        Mac mac = Mac.getInstance(alg);
        mac.init(new SecretKeySpec(secret, alg));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] a = seed;
        while (out.size() < length) {
            a = mac.doFinal(a);
            out.write(mac.doFinal(cat(a, seed)));
        }
        return Arrays.copyOf(out.toByteArray(), length);
    }

    @Test
    public void tlsKeyMathSignaturesAndPremasterWork() throws Exception {
        TlsKeyExchange tls = new TlsKeyExchange();
        tls.version = 769;
        byte[] secret = data(47);
        byte[] seed = data(20);
        // The 47-byte secret splits into two 24-byte halves that share byte 23. The expected
        // result is their MD5 and SHA-1 expansions XORed.
        byte[] md5Half = pHash("HmacMD5", Arrays.copyOfRange(secret, 0, 24), seed, 100);
        byte[] shaHalf = pHash("HmacSHA1", Arrays.copyOfRange(secret, 23, 47), seed, 100);
        byte[] expected = new byte[100];
        for (int i = 0; i < 100; i++) expected[i] = (byte) (md5Half[i] ^ shaHalf[i]);
        assertArrayEquals(expected, tls.computeSecret(secret, seed, 100));

        tls.version = 768;
        MessageDigest md5 = MessageDigest.getInstance("MD5"), sha1 = MessageDigest.getInstance("SHA-1");
        // With version 768 each 16-byte piece is MD5(secret + SHA1(label + secret + seed)) with
        // labels "A", "BB". 20 bytes take all of the first piece and 4 bytes of the second.
        byte[] first = md5.digest(cat(secret, sha1.digest(cat("A".getBytes("US-ASCII"), secret, seed))));
        byte[] second = md5.digest(cat(secret, sha1.digest(cat("BB".getBytes("US-ASCII"), secret, seed))));
        assertArrayEquals(cat(first, Arrays.copyOf(second, 4)), tls.computeSecret(secret, seed, 20));

        // RSA: premaster encrypted to the server's public key and decrypted with its private key; MD5SHA1 signatures
        tls.version = 769;
        KeyPairGenerator rsaGen = KeyPairGenerator.getInstance("RSA");
        rsaGen.initialize(1024);
        KeyPair rsa = rsaGen.generateKeyPair();
        // Both entries hold the same key pair, and only the peer entry has the private key.
        // Whatever one side encrypts or signs, the other side decrypts or verifies.
        tls.localCertificate = new CertificateKeyPair(rsa.getPublic(), null);
        tls.peerCertificate = new CertificateKeyPair(rsa.getPublic(), rsa.getPrivate());
        ByteReader payload = new ByteReader();
        byte[] premaster = data(48);
        tls.writeEncryptedSecret(premaster, payload);
        byte[] written = payload.toByteArray();
        // The encrypted premaster is prefixed with its length in two big-endian bytes.
        assertEquals(written.length - 2, ((written[0] & 0xff) << 8) | (written[1] & 0xff));
        assertArrayEquals(premaster, tls.decryptSecret(Arrays.copyOfRange(written, 2, written.length)));
        // 36 bytes is 16 + 20, an MD5 and a SHA-1 value together.
        byte[] hash = data(36);
        assertTrue(tls.verifyWithLocalCert(hash, tls.signHash(hash)));
        byte[] other = hash.clone();
        other[0]++;
        // One changed byte of the hash must make the signature fail.
        assertFalse(tls.verifyWithLocalCert(other, tls.signHash(hash)));

        // DSA: a valid signature whose r is short (made with a chosen k) needs its padding back
        KeyPairGenerator dsaGen = KeyPairGenerator.getInstance("DSA");
        dsaGen.initialize(1024);
        KeyPair dsa = dsaGen.generateKeyPair();
        tls.localCertificate = new CertificateKeyPair(dsa.getPublic(), null);
        tls.peerCertificate = new CertificateKeyPair(dsa.getPublic(), dsa.getPrivate());
        // The DSA path is given a 20-byte SHA-1 value.
        byte[] sha = sha1.digest(hash);
        assertTrue(tls.verifyWithLocalCert(sha, tls.signHash(sha)));
        java.security.interfaces.DSAParams params = ((DSAPublicKey) dsa.getPublic()).getParams();
        // k starts at 2, since the loop adds one before the first try.
        BigInteger x = ((DSAPrivateKey) dsa.getPrivate()).getX(), q = params.getQ(), k = BigInteger.ONE, r;
        // Tries k = 2, 3, … until r = (g^k mod p) mod q fits in 152 bits, so its INTEGER encoding
        // is short.
        do {
            k = k.add(BigInteger.ONE);
            r = params.getG().modPow(k, params.getP()).mod(q);
        } while (r.bitLength() > 152);
        // DSA signing, s = k⁻¹(H + x·r) mod q, with the SHA-1 value read as an unsigned number.
        BigInteger sig = k.modInverse(q).multiply(new BigInteger(1, sha).add(x.multiply(r))).mod(q);
        // Encoded by hand with toByteArray's minimal lengths, so r arrives without leading zeros.
        assertTrue(tls.verifyWithLocalCert(sha, der(0x30, der(2, r.toByteArray()), der(2, sig.toByteArray()))));
    }

    @Test
    public void rc2ParametersEncodeAsTheJdkDoesAndDecodeBack() throws Exception {
        byte[] iv = data(8);
        java.security.AlgorithmParameters jdkParams = java.security.AlgorithmParameters.getInstance("RC2");
        // 64 effective key bits. encode must produce the JDK's bytes exactly, and decode must read
        // the bits and the IV back.
        jdkParams.init(new RC2ParameterSpec(64, iv));
        Rc2CbcParameter params = new Rc2CbcParameter();
        params.setKeySize(64);
        params.iv.data = iv;
        AsnStream out = new AsnStream();
        params.encode(out);
        assertArrayEquals(jdkParams.getEncoded(), out.toByteArray());

        Rc2CbcParameter back = new Rc2CbcParameter();
        back.decode(new AsnStream(jdkParams.getEncoded()));
        assertEquals(64, back.getKeySize());
        assertArrayEquals(iv, back.iv.data);
    }

    @Test
    public void zerosPaddingAddsNothingToWholeBlocksAndATransformRunsAgainFromItsIv() throws Exception {
        SymmetricCipher aes = CryptoUtil.createCipher("aes");
        // 32 bytes is two whole blocks, so zero padding adds nothing and the result equals
        // unpadded CBC.
        byte[] key = data(32), iv = data(16), plain = data(32);
        aes.paddingMode = 3;
        CryptoUtil.setMode(aes, 1);
        byte[] expected = jdk("AES/CBC/NoPadding", "AES", key, new IvParameterSpec(iv), plain);
        ByteTransform enc = aes.createEncryptor(key, iv), dec = aes.createDecryptor(key, iv);
        // The same encryptor and decryptor run twice. The second run must start again from the IV,
        // not from the last ciphertext block.
        for (int run = 0; run < 2; run++) {
            assertArrayEquals(expected, enc.transformFinalBlock(plain, 0, plain.length));
            assertArrayEquals(plain, dec.transformFinalBlock(expected, 0, expected.length));
        }
    }
}
