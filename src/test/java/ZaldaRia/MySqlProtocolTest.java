package ZaldaRia;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.security.AlgorithmParameters;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each test gets its own daemon, started from a fresh ini file on a free port. session-timeout=2
 * is what idleSessionsTimeOut waits past. verbosity=2 and logfile write the log that later tests
 * read back.
 */
public class MySqlProtocolTest
{
    /**
     * Some tests reassign this field to restart the daemon, and stop() shuts down whichever
     * instance it holds at the end.
     */
    private RemotingServer server = new LicensedServer();
    private int port;
    private File log;

    @Before
    public void start() throws Exception
    {
        port = RemotingDaemonTest.freePort();
        log = File.createTempFile("remoting", ".log");
        log.deleteOnExit();
        // alice is granted only sales and bob both databases. The hr entry is built with a
        // different password. The max_allowed_packet value here is what @@max_allowed_packet must
        // report.
        File ini = RemotingDaemonTest.iniFile("[mysqld]\nport=" + port + "\nsession-timeout=2\nverbosity=2\nlogfile=" + log.getPath() + "\n"
                + "[users]\nalice=pw1\nbob=pw2\n[databases]\nsales=" + RemotingDaemonTest.netSuite("secret") + "\nhr=" + RemotingDaemonTest.netSuite("wrong") + "\n"
                + "[acl]\nsales=alice,bob\nhr=bob\n[mysql_vars]\nmax_allowed_packet=1048576\n");
        RemotingDaemon.startServer(server, RemotingDaemon.parseArgs(new String[]{"-f", ini.getPath()}), "daemon");
    }

    @After
    public void stop()
    {
        server.shutdown();
    }

    private Connection connect(String database, String user, String password) throws SQLException
    {
        return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + port + "/" + database, user, password);
    }

    /**
     * Returns null when the statement succeeds, else "code message", so callers can test the MySQL
     * error number with startsWith.
     */
    private static String errorOf(Connection c, String sql)
    {
        try
        {
            c.createStatement().execute(sql);
            return null;
        }
        catch (SQLException e)
        {
            return e.getErrorCode() + " " + e.getMessage();
        }
    }

    @Test
    public void authenticatesUsersAndRefusesWrongPasswordsAndUngrantedDatabases() throws Exception
    {
        // 1045 is the MySQL code for a bad password, 1044 for a database the user has no grant on,
        // and 1049 for an unknown database.
        connect("sales", "alice", "pw1").close();
        try
        {
            connect("sales", "alice", "wrong");
            fail();
        }
        catch (SQLException e)
        {
            assertEquals(1045, e.getErrorCode());
            assertTrue(e.getMessage(), e.getMessage().contains("Access denied for user 'alice'"));
        }
        try
        {
            connect("hr", "alice", "pw1");
            fail();
        }
        catch (SQLException e)
        {
            assertEquals(1044, e.getErrorCode());
        }
        try
        {
            connect("nosuch", "bob", "pw2");
            fail();
        }
        catch (SQLException e)
        {
            assertEquals(1049, e.getErrorCode());
        }
    }

    @Test
    public void useSelectsAGrantedDatabase() throws Exception
    {
        Connection c = connect("sales", "bob", "pw2");
        // USE switches to any granted database, not only the one named at login.
        c.createStatement().execute("USE hr");
        ResultSet rs = c.createStatement().executeQuery("SELECT DATABASE()");
        assertTrue(rs.next());
        assertEquals("hr", rs.getString(1));
        assertTrue(errorOf(c, "USE nosuch").startsWith("1049 "));
        c.setCatalog("sales");
        assertEquals("sales", c.getCatalog());
        c.close();
    }

    @Test
    public void sessionVariables() throws Exception
    {
        Connection c = connect("sales", "alice", "pw1");
        Statement s = c.createStatement();
        ResultSet rs = s.executeQuery("SELECT @@version, @@max_allowed_packet AS packet, @@session.autocommit");
        assertTrue(rs.next());
        assertEquals("5.5.29", rs.getString(1));
        assertEquals("1048576", rs.getString("packet"));
        assertEquals("1", rs.getString(3));
        // One SET carries three assignments: a CONCAT expression, an unqualified name and SET
        // NAMES, which must change character_set_client.
        s.execute("SET @@session.sql_mode = CONCAT('ANSI', ',NO_BACKSLASH_ESCAPES'), wait_timeout=10, NAMES latin1");
        // The pattern must match wait_timeout alone, so the second rs.next() is false.
        rs = s.executeQuery("SHOW VARIABLES LIKE 'wait%'");
        assertTrue(rs.next());
        assertEquals("wait_timeout", rs.getString(1));
        assertEquals("10", rs.getString(2));
        assertFalse(rs.next());
        rs = s.executeQuery("SELECT @@sql_mode, @@character_set_client");
        assertTrue(rs.next());
        assertEquals("ANSI,NO_BACKSLASH_ESCAPES", rs.getString(1));
        assertEquals("latin1", rs.getString(2));
        // 1193 is an unknown system variable, 1064 a syntax error.
        assertTrue(errorOf(c, "SELECT @@nosuch").startsWith("1193 "));
        assertTrue(errorOf(c, "SET 42").startsWith("1064 "));
        // another session starts from the server's values
        Connection other = connect("sales", "bob", "pw2");
        rs = other.createStatement().executeQuery("SELECT @@wait_timeout");
        assertTrue(rs.next());
        // 28800 is the server value, so wait_timeout=10 set above stayed in the first session.
        assertEquals("28800", rs.getString(1));
        other.close();
        c.close();
    }

    /** A server handed the driver's connections as Driver.connect opens them after its licence check. */
    static class LicensedServer extends RemotingServer
    {
        @Override
        protected Connection openConnection(String connectionString) throws SQLException
        {
            return JdbcFactory.createConnection(new DbCommand(connectionString, null));
        }
    }

    @Test
    public void rowsComeBackAsATextResultSetBehindTheLicenceCheck() throws Exception
    {
        // After the restart the field points to the new instance, so stop() shuts that one down.
        server.shutdown();
        server = new LicensedServer();
        start();
        Connection c = connect("sales", "alice", "pw1");
        // The rows come back as a MySQL text result set, and at least one must have NAME = "User".
        ResultSet rs = c.createStatement().executeQuery("SELECT * FROM sys_connection_props");
        assertEquals("NAME", rs.getMetaData().getColumnLabel(1));
        boolean user = false;
        while (rs.next()) user |= "User".equals(rs.getString("NAME"));
        assertTrue(user);
        c.close();
    }

    @Test
    public void queriesGoThroughTheDriverAndItsErrorsComeBack() throws Exception
    {
        Connection c = connect("sales", "alice", "pw1");
        // A driver error with no MySQL equivalent comes back as 1105 carrying the driver's
        // message. The connection must stay usable afterwards.
        String error = errorOf(c, "SELECT Name FROM Customer");
        assertNotNull(error);
        assertTrue(error, error.startsWith("1105 "));
        assertTrue(error, error.contains("Invalid column name: Name"));
        assertTrue(c.isValid(2));
        c.close();
        // Statements and logins reach this file because start() sets verbosity=2 and logfile.
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(text, text.contains("SELECT Name FROM Customer"));
        assertTrue(text, text.contains("user 'alice' logged in to 'sales'"));
    }

    @Test
    public void clientsSwitchToTlsWithTheConfiguredCertificate() throws Exception
    {
        File pfx = new File(log.getPath() + ".pfx");
        pfx.deleteOnExit();
        // keytool builds a self-signed PKCS12 keystore whose store and key passwords both match
        // ssl-password in the ini.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
                "-keyalg", "RSA", "-dname", "CN=localhost", "-storetype", "PKCS12", "-keystore", pfx.getPath(),
                "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        RemotingServer secure = new LicensedServer();
        int securePort = RemotingDaemonTest.freePort();
        File ini = RemotingDaemonTest.iniFile("[mysqld]\nport=" + securePort + "\nssl-cert=" + pfx.getPath() + "\nssl-password=changeit\n"
                + "[users]\nalice=pw1\n[databases]\nsales=" + RemotingDaemonTest.netSuite("secret") + "\n");
        RemotingDaemon.startServer(secure, RemotingDaemon.parseArgs(new String[]{"-f", ini.getPath()}), "daemon");
        try
        {
            // With sslMode=trust the client accepts the self-signed certificate without verifying
            // it. The TLS check is made on the server side below.
            Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + securePort + "/sales?sslMode=trust", "alice", "pw1");
            ResultSet rs = c.createStatement().executeQuery("SELECT @@version");
            assertTrue(rs.next());
            // Only one session is open, so the first key belongs to this connection.
            String id = (String) secure.sessions.keys().nextElement();
            assertTrue(secure.server.getConnection(id).socket instanceof javax.net.ssl.SSLSocket);
            c.close();
        }
        finally
        {
            // This daemon is not held in the field, so stop() would not close it.
            secure.shutdown();
        }
    }

    @Test
    public void idleSessionsTimeOut() throws Exception
    {
        Connection c = connect("sales", "alice", "pw1");
        // 3.5 s is past session-timeout=2 from start(), so the server must have dropped the
        // session and emptied sessions.
        Thread.sleep(3500);
        assertFalse(c.isValid(1));
        assertEquals(0, server.sessions.size());
    }

    @Test
    public void statusQueriesOfTheMysqlClientAreAnswered() throws Exception
    {
        Connection c = connect("sales", "alice", "pw1");
        ResultSet rs = c.createStatement().executeQuery("SELECT DATABASE(), USER() LIMIT 1");
        assertTrue(rs.next());
        assertEquals("sales", rs.getString(1));
        // USER() reports user@client address, and the client connects from 127.0.0.1.
        assertEquals("alice@127.0.0.1", rs.getString(2));
        // These status queries end in LIMIT 1, and the database character set must answer utf8.
        rs = c.createStatement().executeQuery("select @@character_set_client, @@character_set_connection, @@character_set_server, @@character_set_database limit 1");
        assertTrue(rs.next());
        assertEquals("utf8", rs.getString(4));
        c.close();
    }

    private static String pem(String label, byte[] der)
    {
        // MIME Base64 breaks lines at 76 characters, as PEM bodies expect.
        return "-----BEGIN " + label + "-----\n" + Base64.getMimeEncoder().encodeToString(der) + "\n-----END " + label + "-----\n";
    }

    /** A self-signed PFX (password changeit), its certificate with the key encrypted as openssl pkcs8 -topk8 -v2 aes-256-cbc does, and with the key as BEGIN RSA PRIVATE KEY. */
    static File[] certificateFiles(String base) throws Exception
    {
        // [0] is the PKCS12 keystore, [1] the certificate plus an encrypted PKCS#8 key, and [2]
        // the certificate plus a PKCS#1 key. All are deleted on exit.
        File[] files = {new File(base + ".pfx"), new File(base + "-pkcs8.pem"), new File(base + "-rsa.pem")};
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
                "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-storetype", "PKCS12", "-keystore", files[0].getPath(),
                "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(files[0]), "changeit".toCharArray());
        // getEncoded gives the unencrypted PKCS#8 PrivateKeyInfo DER.
        byte[] key = ((PrivateKey) store.getKey("server", "changeit".toCharArray())).getEncoded();
        String cert = pem("CERTIFICATE", store.getCertificate("server").getEncoded());
        Cipher cipher = Cipher.getInstance("PBEWithHmacSHA256AndAES_256");
        // Salt and IV are zero with 2048 iterations. They travel in the PBES2 parameters, so a
        // reader derives the same key from the password alone.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("PBEWithHmacSHA256AndAES_256").generateSecret(new PBEKeySpec("changeit".toCharArray())),
                new PBEParameterSpec(new byte[8], 2048, new IvParameterSpec(new byte[16])));
        AlgorithmParameters pbes2 = AlgorithmParameters.getInstance("PBES2");
        // Re-reading the cipher's parameters as PBES2 gives the algorithm identifier that
        // EncryptedPrivateKeyInfo needs.
        pbes2.init(cipher.getParameters().getEncoded());
        Files.write(files[1].toPath(), (cert + pem("ENCRYPTED PRIVATE KEY", new EncryptedPrivateKeyInfo(pbes2, cipher.doFinal(key)).getEncoded())).getBytes("US-ASCII"));
        // Skipping 26 bytes strips the PKCS#8 wrapper down to the bare RSAPrivateKey: 4 bytes
        // outer SEQUENCE header, 3 version, 15 rsaEncryption identifier and 4 OCTET STRING header.
        // The offset holds for the 2048-bit key generated above, whose lengths use two-byte length
        // fields.
        Files.write(files[2].toPath(), (cert + pem("RSA PRIVATE KEY", Arrays.copyOfRange(key, 26, key.length))).getBytes("US-ASCII"));
        for (File f : files)
            f.deleteOnExit();
        return files;
    }

    @Test
    public void aPemWithAnEncryptedPkcs8KeyServesTlsAndAnRsaKeyPemIsRefused() throws Exception
    {
        File[] files = certificateFiles(log.getPath());
        RemotingServer secure = new LicensedServer();
        int securePort = RemotingDaemonTest.freePort();
        // ssl-cert is appended at each start, so the same sections try both PEM files.
        String sections = "[users]\nalice=pw1\n[databases]\nsales=" + RemotingDaemonTest.netSuite("secret") + "\n[mysqld]\nport=" + securePort + "\nssl-password=changeit\nlogfile=" + log.getPath() + "\n";
        RemotingDaemon.startServer(secure, RemotingDaemon.parseArgs(new String[]{"-f", RemotingDaemonTest.iniFile(sections + "ssl-cert=" + files[1].getPath() + "\n").getPath()}), "daemon");
        try
        {
            Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + securePort + "/sales?sslMode=trust", "alice", "pw1");
            ResultSet rs = c.createStatement().executeQuery("SELECT @@version");
            assertTrue(rs.next());
            // TLS is checked on the server's socket, not inferred from the client succeeding.
            assertTrue(secure.server.getConnection((String) secure.sessions.keys().nextElement()).socket instanceof javax.net.ssl.SSLSocket);
            c.close();
        }
        finally
        {
            secure.shutdown();
        }
        try
        {
            // The PKCS#1 PEM must make startServer throw, and its reason must appear in the log
            // file.
            RemotingDaemon.startServer(new LicensedServer(), RemotingDaemon.parseArgs(new String[]{"-f", RemotingDaemonTest.iniFile(sections + "ssl-cert=" + files[2].getPath() + "\n").getPath()}), "daemon");
            fail();
        }
        catch (Exception e)
        {
            String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
            assertTrue(text, text.contains("no PKCS#8 key (BEGIN PRIVATE KEY or BEGIN ENCRYPTED PRIVATE KEY)"));
        }
    }
}
