/*
 * Declares the store operations an implementation supplies: configuration from a ResultRow and
 * saving, alias-based entry management, certificate and private-key lookup, blob storage, and
 * signing and encoding helpers. Only signatures are given; behaviour and persistence belong to
 * each implementing class.
 */
package ZaldaRia;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * Provides an interface for basic store functions.
 */
public interface KeyVault {
    /**
     * Options arrive as a ResultRow, and any Exception may escape.
     */
    public void configure(ResultRow options) throws Exception;
    public void save();
    
    public boolean containsEntry(String alias);
    public void addEntryFromBytes(byte[] entry, String alias, String password, int id);
    public void addEntry(String alias, String path, String entryType, int id);
    public void removeEntry(String alias);
    public void setEntryAlias(String oldname, String newname);
    public void addCertificate(X509Certificate certificate);
    public void setBlob(int id, byte[] blob, String name);
    
    public void storeKeyEntry(String alias, Certificate privateKey, PrivateKey signer, String path, Certificate[] certificateChain);
    public PrivateKey getPrivateKey(String name, String path);
    public Certificate[] getCertificateChain(String path);
    public PublicKey decodePublicKey(String entryType, byte[] encoded);
    
    /**
     * insertEntry and updateRecord take the same argument shape: an alias, two ints, a
     * CertificateKeyPair, a SignedData, a Vector, a name, an int and an entry type.
     */
    public void insertEntry(String alias, int id1, int id2, CertificateKeyPair certificate, SignedData message, Vector source, String name, int value, String entryType);
    public void updateRecord(String alias, int id1, int id2, CertificateKeyPair certificate, SignedData reference, Vector data, String name, int root, String entryType);
    public SignedData readBlob(String entryType, byte[] entry);
    public String signData(String algorithm, byte[] replyParam);
    public CertificateKeyPair[] getFieldDefinitions(String entryType);
    public String getEntryType(String alias);

    public X509Certificate getTrustedCertificate();
    public String lookupAlias(String domain, String name);
    public int size();
    public String encodeData(byte[] data, long length, int iterationLimit);
}
