package ZaldaRia;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TdsProtocolTest
{
    private RemotingServer server = new MySqlProtocolTest.LicensedServer();
    private int port;
    private File log;

    @Before
    public void start() throws Exception
    {
        // Loads the jTDS driver so DriverManager can resolve jdbc:jtds URLs.
        Class.forName("net.sourceforge.jtds.jdbc.Driver");
        port = RemotingDaemonTest.freePort();
        log = File.createTempFile("remoting", ".log");
        log.deleteOnExit();
        // hr gets a back-end connection string with the wrong password, so a login to hr succeeds
        // but its queries fail. The ACL lets alice reach only sales.
        File ini = RemotingDaemonTest.iniFile("[common]\nprotocol=TDS\n[tdsd]\nport=" + port + "\nverbosity=2\nlogfile=" + log.getPath() + "\n"
                + "[users]\nalice=pw1\nbob=pw2\n[databases]\nsales=" + RemotingDaemonTest.netSuite("secret") + "\nhr=" + RemotingDaemonTest.netSuite("wrong") + "\n"
                + "[acl]\nsales=alice,bob\nhr=bob\n");
        RemotingDaemon.startServer(server, RemotingDaemon.parseArgs(new String[]{"-f", ini.getPath()}), "daemon");
    }

    @After
    public void stop()
    {
        server.shutdown();
    }

    private Connection connect(String database, String user, String password) throws SQLException
    {
        // The database follows the port in the URL. Extra properties can be appended to it after
        // ';', as the TLS test does.
        return DriverManager.getConnection("jdbc:jtds:sqlserver://127.0.0.1:" + port + "/" + database + ";loginTimeout=5", user, password);
    }

    @Test
    public void loginChecksUsersPasswordsAndDatabases() throws Exception
    {
        Connection c = connect("sales", "alice", "pw1");
        assertEquals("sales", c.getCatalog());
        c.close();
        try
        {
            connect("sales", "alice", "wrong");
            fail();
        }
        catch (SQLException e)
        {
            // A wrong password is refused at login with error 18456.
            assertEquals(18456, e.getErrorCode());
            assertTrue(e.getMessage(), e.getMessage().contains("Access denied for user 'alice'"));
        }
        try
        {
            connect("hr", "alice", "pw1");
            fail();
        }
        catch (SQLException e)
        {
            // The password is right but the ACL keeps alice out of hr, giving error 4060.
            assertEquals(4060, e.getErrorCode());
        }
    }

    @Test
    public void rowsComeBackAsTokensBehindTheLicenceCheck() throws Exception
    {
        server.shutdown();
        server = new MySqlProtocolTest.LicensedServer();
        start();
        Connection c = connect("sales", "alice", "pw1");
        java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT * FROM sys_connection_props");
        assertEquals("NAME", rs.getMetaData().getColumnName(1));
        boolean user = false;
        while (rs.next()) user |= "User".equals(rs.getString("NAME"));
        assertTrue(user);
        c.close();
    }

    @Test
    public void useChangesTheDatabaseAndQueriesGoThroughTheDriver() throws Exception
    {
        Connection c = connect("sales", "bob", "pw2");
        // USE switches database only where the ACL allows it, and bob is listed for hr.
        c.createStatement().execute("USE hr");
        assertEquals("hr", c.getCatalog());
        try
        {
            c.createStatement().executeQuery("SELECT Name FROM Customer");
            fail();
        }
        catch (SQLException e)
        {
            // The failed back-end login of hr comes back as error 50000, carrying the driver's
            // message.
            assertEquals(50000, e.getErrorCode());
            assertTrue(e.getMessage(), e.getMessage().contains("Invalid login attempt."));
        }
        try
        {
            c.createStatement().execute("USE nosuch");
            fail();
        }
        catch (SQLException e)
        {
            // An unknown database name gives error 911.
            assertEquals(911, e.getErrorCode());
        }
        c.close();
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        // With verbosity=2 the query text is written to the log file.
        assertTrue(text, text.contains("SELECT Name FROM Customer"));
    }

    @Test
    public void aClauseOnItsOwnLineStaysWithItsStatement() throws Exception
    {
        Connection c = connect("sales", "alice", "pw1");
        // The SET on its own line must stay with its UPDATE. No row matches, so the count is 0.
        assertEquals(0, c.createStatement().executeUpdate("UPDATE Customer\nSET Phone = '1' WHERE ExternalId = 'none'"));
        c.close();
        // A SELECT that continues an INSERT stays with it, while the next SELECT and the SET
        // become statements of their own.
        assertEquals(java.util.Arrays.asList("INSERT INTO Customer (CompanyName)\nSELECT CompanyName FROM Customer", "SELECT 1", "SET NOCOUNT ON"),
                RemotingServer.splitBatch("INSERT INTO Customer (CompanyName)\nSELECT CompanyName FROM Customer\nSELECT 1\nSET NOCOUNT ON"));
    }

    private static SSLContext trusting(File pfx) throws Exception
    {
        KeyStore store = KeyStore.getInstance("PKCS12");
        // The keystore password must match the ssl-password written into the server's ini.
        store.load(new FileInputStream(pfx), "changeit".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        // Only trust managers are set, so the client presents no certificate.
        context.init(null, trust.getTrustManagers(), null);
        return context;
    }

    @Test
    public void withACertificateTheTlsHandshakeRunsInPreloginAndClientsCheckTheCertificate() throws Exception
    {
        // without a certificate a client that asks for encryption goes on unencrypted
        connect("sales;ssl=request", "alice", "pw1").close();
        File[] files = MySqlProtocolTest.certificateFiles(log.getPath());
        // A certificate the server never uses, to check that trusting only it makes the connection
        // fail.
        File other = MySqlProtocolTest.certificateFiles(log.getPath() + "-other")[0];
        // The default context is global to the JVM, so it is restored in finally.
        SSLContext saved = SSLContext.getDefault();
        try
        {
            // The server is restarted with each file in turn, and both must pass a client that
            // trusts only files[0].
            for (File cert : new File[]{files[0], files[1]})
            {
                server.shutdown();
                server = new MySqlProtocolTest.LicensedServer();
                port = RemotingDaemonTest.freePort();
                File ini = RemotingDaemonTest.iniFile("[common]\nprotocol=TDS\n[tdsd]\nport=" + port + "\nssl-cert=" + cert.getPath() + "\nssl-password=changeit\n"
                        + "[users]\nalice=pw1\n[databases]\nsales=" + RemotingDaemonTest.netSuite("secret") + "\n");
                RemotingDaemon.startServer(server, RemotingDaemon.parseArgs(new String[]{"-f", ini.getPath()}), "daemon");
                SSLContext.setDefault(trusting(files[0]));
                Connection c = connect("sales;ssl=authenticate", "alice", "pw1");
                java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT * FROM sys_connection_props");
                assertTrue(rs.next());
                // Confirms the server side of the session really switched to TLS.
                assertTrue(server.server.getConnection(server.sessions.keys().nextElement()).socket instanceof SSLSocket);
                c.close();
                SSLContext.setDefault(trusting(other));
                try
                {
                    connect("sales;ssl=authenticate", "alice", "pw1");
                    fail();
                }
                catch (SQLException e)
                {
                    // Trusting only the other certificate makes path validation fail, and the
                    // message names PKIX.
                    assertTrue(e.getMessage(), e.getMessage().contains("PKIX"));
                }
            }
        }
        finally
        {
            SSLContext.setDefault(saved);
        }
    }
}
