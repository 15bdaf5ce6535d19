package ZaldaRia;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Base of a listening TCP component: the listening socket and its accept thread, socket and SSL settings,
 * and the "name=value" configuration entry point.
 */
public abstract class ServerComponent
{
    /** The default end of line of a connection. */
    public static final byte[] DEFAULT_EOL = new byte[]{13, 10};

    protected boolean legacyMode = false;
    protected boolean serverMode = false;
    protected boolean loggerAttached = false;
    protected boolean closed = false;
    protected boolean sslReady = false;
    protected boolean daemonThreads = true;
    /**
     * Guards opening and closing of the listening socket.
     */
    protected Object lock = new Object();
    protected Object owner;
    protected SSLContext sslContext = null;

    private ServerSocket serverSocket = null;
    private String localHost = null;
    private int localPort = 0;
    private int timeout = 0;
    private int sendBufferSize = 0;
    private int receiveBufferSize = 0;
    private boolean socketKeepAlive = false;
    private boolean linger = true;
    private String sslProvider = "";
    private int sslCipherStrength = 0;
    private int sslEnabledProtocols = 0;
    private String sslEnabledCipherSuites = "";
    private int sslSecurityFlags = 0;
    private boolean sslClientMode = false;
    /**
     * 3 until a certificate store is set, then 2 (see setSslCert).
     */
    private int sslStartMode = 3;
    private int sslCertStoreType = 0;
    private String sslCertStore = null;
    private String sslCertStorePassword = "";
    private String sslCertSubject = "";

    protected ServerComponent(Object listener, Object owner)
    {
        this.owner = owner;
    }

    /**
     * Only LocalPort is understood; any other name fails with code 202.
     */
    public void config(String setting) throws AppException
    {
        handleOption(new ConfigOption(setting));
    }

    protected String handleOption(ConfigOption option) throws AppException
    {
        if (option.isNamed("LocalPort"))
        {
            // The query form returns the current port as text instead of setting it.
            if (option.isQuery()) return "" + getLocalPort();
            setLocalPort(option.getIntValue());
            return "";
        }
        throw new AppException(202, "Unknown config setting \"" + option.getName() + "\".");
    }

    //=== listening

    public void setListening(boolean b) throws AppException
    {
        // Under the lock, so concurrent calls cannot open two sockets or close one twice.
        synchronized (lock)
        {
            // Turning listening on while it is already on, or off while it is already off, does
            // nothing.
            if (b && serverSocket == null)
            {
                try
                {
                    // The backlog is 50. A null localHost binds all local addresses, and port 0
                    // lets the system pick a free port.
                    serverSocket = new ServerSocket(localPort, 50, localHost == null ? null : InetAddress.getByName(localHost));
                    // Read back so that a requested port 0 becomes the real port, which the thread
                    // name and getLocalPort then report.
                    localPort = serverSocket.getLocalPort();
                }
                catch (IOException e)
                {
                    throw new AppException(e, 303, "Cannot listen on port " + localPort + ": " + e.getMessage());
                }
                // The accept thread keeps its own reference, so after the field is cleared it
                // still sees that this socket closed and stops.
                final ServerSocket listening = serverSocket;
                Thread acceptThread = new Thread(new Runnable()
                {
                    public void run()
                    {
                        acceptLoop(listening);
                    }
                }, "accept:" + localPort);
                // Daemon by default, so the accept thread alone does not keep the JVM running.
                acceptThread.setDaemon(daemonThreads);
                acceptThread.start();
            }
            else if (!b && serverSocket != null)
            {
                try
                {
                    // Closing makes the blocked accept throw, which ends the accept loop. A close
                    // error is ignored and the field is cleared anyway.
                    serverSocket.close();
                }
                catch (IOException e)
                {
                }
                serverSocket = null;
            }
        }
    }

    public boolean isListening()
    {
        return serverSocket != null;
    }

    private void acceptLoop(ServerSocket listening)
    {
        while (!listening.isClosed())
        {
            Socket socket;
            try
            {
                socket = listening.accept();
            }
            catch (IOException e)
            {
                // A failure after the socket was closed is the normal way to stop and is not
                // reported. Any other failure is reported as 304. In both cases the loop ends.
                if (!listening.isClosed()) onServerError(304, e.getMessage());
                return;
            }
            try
            {
                // Refused sockets are closed at once. The suspended check runs first, and
                // acceptSocket is reached only when both earlier checks pass.
                if (isSuspended() || !canAcceptConnection() || !acceptSocket(socket)) socket.close();
            }
            catch (Exception e)
            {
                // A failure while accepting one socket is reported as 305 and that socket is
                // closed, but the loop keeps accepting.
                onServerError(305, e.getMessage());
                try
                {
                    socket.close();
                }
                catch (IOException e1)
                {
                }
            }
        }
    }

    public void shutdown(boolean immediately)
    {
        // Listening stops before the component is marked closed.
        setListening(false);
        closed = true;
    }

    protected abstract boolean canAcceptConnection();

    protected abstract boolean acceptSocket(Socket socket) throws AppException;

    public abstract void onServerError(int error, String message);

    public abstract void setSuspended(boolean b);

    public abstract boolean isSuspended();

    /** Lets the other threads run while the caller waits for them. */
    protected void processEvents()
    {
        try
        {
            Thread.sleep(10);
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag, so the waiting caller can still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }

    //=== SSL

    public void setSslCert(int storeType, String store, String password, String subject)
    {
        sslCertStoreType = storeType;
        sslCertStore = store;
        // A null password or subject becomes "", so prepareSsl can call toCharArray without a null
        // check.
        sslCertStorePassword = password == null ? "" : password;
        sslCertSubject = subject == null ? "" : subject;
        sslStartMode = store == null ? 3 : 2;
        // A changed certificate needs prepareSsl to run again.
        sslReady = false;
    }

    /** Loads the server certificate (a PFX file, store type 2, or a PEM file with its PKCS#8 key) into the SSL context. */
    public void prepareSsl() throws AppException
    {
        try
        {
            // Always a PKCS12 store. In the PEM case it is only an in-memory holder.
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            if (sslCertStoreType == 2)
            {
                FileInputStream in = new FileInputStream(sslCertStore);
                try
                {
                    keyStore.load(in, sslCertStorePassword.toCharArray());
                }
                finally
                {
                    in.close();
                }
            }
            else
            {
                // load(null, null) creates the empty store that setKeyEntry needs.
                keyStore.load(null, null);
                // The entry password must equal the one given to kmf.init below, or the key
                // manager cannot read the key.
                keyStore.setKeyEntry("server", readPemKey(), sslCertStorePassword.toCharArray(), readPemCertificates());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, sslCertStorePassword.toCharArray());
            // A new context is built on each call, with key managers only and the default trust
            // managers and random source.
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(kmf.getKeyManagers(), null, null);
            sslReady = true;
        }
        catch (Exception e)
        {
            // Any failure becomes code 270 naming the store path.
            throw new AppException(e, 270, "Cannot load the SSL certificate " + sslCertStore + ": " + e.getMessage());
        }
    }

    private String pemBlock(String text, String label)
    {
        // Takes the first block with exactly this label, so "PRIVATE KEY" does not match an
        // "ENCRYPTED PRIVATE KEY" or "RSA PRIVATE KEY" block. Whitespace is removed because the
        // basic Base64 decoder rejects it. Returns null when there is no such block.
        Matcher m = Pattern.compile("-----BEGIN " + label + "-----([^-]*)-----END " + label + "-----").matcher(text);
        return m.find() ? m.group(1).replaceAll("\\s", "") : null;
    }

    private String pemText() throws IOException
    {
        return new String(Files.readAllBytes(new File(sslCertStore).toPath()), "US-ASCII");
    }

    private Certificate[] readPemCertificates() throws Exception
    {
        // Private key blocks are cut out first so the factory sees only certificates. (?s) with
        // the lazy .*? removes each block on its own across lines. The chain keeps file order, and
        // setKeyEntry treats the first certificate as the key's own.
        Collection<? extends Certificate> certs = CertificateFactory.getInstance("X.509")
                .generateCertificates(new ByteArrayInputStream(pemText().replaceAll("(?s)-----BEGIN [A-Z ]*PRIVATE KEY-----.*?-----END [A-Z ]*PRIVATE KEY-----", "").getBytes("US-ASCII")));
        return certs.toArray(new Certificate[certs.size()]);
    }

    private PrivateKey readPemKey() throws Exception
    {
        String text = pemText();
        // An unencrypted PKCS#8 block is tried before the encrypted one.
        String plain = pemBlock(text, "PRIVATE KEY");
        PKCS8EncodedKeySpec spec;
        if (plain != null)
        {
            spec = new PKCS8EncodedKeySpec(Base64.getDecoder().decode(plain));
        }
        else
        {
            String encrypted = pemBlock(text, "ENCRYPTED PRIVATE KEY");
            if (encrypted == null)
                throw new InvalidKeySpecException("no PKCS#8 key (BEGIN PRIVATE KEY or BEGIN ENCRYPTED PRIVATE KEY); convert the key with openssl pkcs8 -topk8.");
            EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(Base64.getDecoder().decode(encrypted));
            // For PBES2 the usable algorithm name comes from the parameters' text form; other
            // schemes are used by their own name.
            String algorithm = "PBES2".equalsIgnoreCase(info.getAlgName()) ? info.getAlgParameters().toString() : info.getAlgName();
            // The key is decrypted with the same password as the store.
            SecretKey key = SecretKeyFactory.getInstance(algorithm).generateSecret(new PBEKeySpec(sslCertStorePassword.toCharArray()));
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.DECRYPT_MODE, key, info.getAlgParameters());
            spec = info.getKeySpec(cipher);
        }
        // The spec does not say which algorithm the key uses, so the factories are tried in this
        // order and the first that accepts the key wins.
        for (String algorithm : new String[]{"RSA", "EC", "DSA"})
        {
            try
            {
                return KeyFactory.getInstance(algorithm).generatePrivate(spec);
            }
            catch (InvalidKeySpecException e)
            {
            }
        }
        throw new InvalidKeySpecException("Unsupported private key in " + sslCertStore + ".");
    }

    public SSLContext getSslContext()
    {
        return sslContext;
    }

    public int getSslStartMode() { return sslStartMode; }
    public String getSslCertStore() { return sslCertStore; }
    public String getSslCertStorePassword() { return sslCertStorePassword; }
    public int getSslCertStoreType() { return sslCertStoreType; }
    public String getSslCert() { return sslCertSubject; }
    public String getSslContextProtocol() { return "TLS"; }
    public boolean isSslAuthenticateClients() { return false; }
    public boolean getSslAcceptServerCert() { return false; }
    public String getSslProvider() { return sslProvider; }
    public void setSslProvider(String v) { sslProvider = v; }
    public int getSslCipherStrength() { return sslCipherStrength; }
    public void setSslCipherStrength(int v) { sslCipherStrength = v; }
    public int getSslEnabledProtocols() { return sslEnabledProtocols; }
    public void setSslEnabledProtocols(int v) { sslEnabledProtocols = v; }
    public String getSslEnabledCipherSuites() { return sslEnabledCipherSuites; }
    public void setSslEnabledCipherSuites(String v) { sslEnabledCipherSuites = v; }
    public int getSslSecurityFlags() { return sslSecurityFlags; }
    public void setSslSecurityFlags(int v) { sslSecurityFlags = v; }
    public boolean isSslClientMode() { return sslClientMode; }
    public void setSslClientMode(boolean v) { sslClientMode = v; }

    //=== socket settings

    public void setTimeout(int seconds) { timeout = seconds; }
    public int getTimeout() { return timeout; }
    public int getSendBufferSize() { return sendBufferSize; }
    public void setSendBufferSize(int v) { sendBufferSize = v; }
    public int getReceiveBufferSize() { return receiveBufferSize; }
    public void setReceiveBufferSize(int v) { receiveBufferSize = v; }
    public boolean isSocketKeepAlive() { return socketKeepAlive; }
    public void setSocketKeepAlive(boolean v) { socketKeepAlive = v; }
    public boolean isLinger() { return linger; }
    public void setLinger(boolean v) { linger = v; }
    public int getLingerTime() { return 0; }
    public int getKeepAliveTime() { return 0; }
    public int getKeepAliveInterval() { return 0; }
    public String getLocalHost() { return localHost; }
    public void setLocalHost(String v) { localHost = v; }
    public int getLocalPort() { return localPort; }
    public void setLocalPort(int v) { localPort = v; }
    public int getFirewallType() { return 0; }
    public String getFirewallHost() { return ""; }
    public boolean getUseIpv6() { return false; }
}
