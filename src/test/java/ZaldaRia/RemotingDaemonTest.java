package ZaldaRia;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.After;
import org.junit.Test;

/**
 * Tests of the daemon's option parsing, start-up from options or an ini file, connection handling
 * and licence activation.
 */
public class RemotingDaemonTest
{
    private RemotingServer server = new MySqlProtocolTest.LicensedServer();
    /**
     * Shared by all tests in the JVM, so every call reuses the same connection string.
     */
    private static StandIn standIn;

    @After
    public void stop()
    {
        server.shutdown();
    }

    /**
     * Port 0 lets the system pick a free port. It is closed again so the daemon can bind it, and
     * another process could take it in between.
     */
    static int freePort() throws Exception
    {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    /** The connection string of a NetSuite stand-in, started once, with the given password. */
    static synchronized String netSuite(String password) throws Exception
    {
        if (standIn == null)
        {
            standIn = new StandIn("admin@example.com");
            standIn.before();
        }
        // Only the password differs per call, so the connection string must contain
        // "Password=secret" for the replacement to take effect.
        return standIn.connectionString().replace("Password=secret", "Password=" + password);
    }

    static File iniFile(String text) throws Exception
    {
        File f = File.createTempFile("remoting", ".ini");
        // The file is removed when the JVM exits, not at the end of the test.
        f.deleteOnExit();
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f;
    }

    @Test
    public void helpPrintsEveryOption() throws Exception
    {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush, so everything printed reaches the buffer before it is read.
        System.setOut(new PrintStream(buf, true));
        try
        {
            RemotingDaemon.startServer(server, RemotingDaemon.parseArgs(new String[]{"--help"}), "daemon");
        }
        finally
        {
            // Restored in finally so a failing start does not leave System.out captured for later
            // tests.
            System.setOut(old);
        }
        String usage = buf.toString();
        for (OptionDescriptor option : RemotingDaemon.buildOptions().options)
            assertTrue(option.longName, usage.contains("--" + option.longName));
        // Printing help must not start the listener.
        assertFalse(server.server.isListening());
    }

    @Test
    public void versionAndNodeIdPrintWithoutStartingAServer() throws Exception
    {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try
        {
            RemotingDaemon.main(new String[]{"--version"});
            RemotingDaemon.main(new String[]{"-n"});
        }
        finally
        {
            System.setOut(old);
        }
        // Splits on either line ending.
        String[] lines = buf.toString().split("\\r?\\n");
        assertEquals(RemotingDaemon.SERVICE_NAME + " 1.0", lines[0]);
        // The node id is 16 upper-case hex digits.
        assertTrue(lines[1], lines[1].matches("[0-9A-F]{16}"));
    }

    @Test
    public void unknownOptionOrMissingArgumentIsAnError() throws Exception
    {
        try
        {
            RemotingDaemon.parseArgs(new String[]{"--bogus"});
            fail();
        }
        catch (ConnectorException e)
        {
            assertEquals("Unrecognized option: --bogus.", e.getMessage());
        }
        try
        {
            RemotingDaemon.parseArgs(new String[]{"-P"});
            fail();
        }
        catch (ConnectorException e)
        {
            assertEquals("Missing argument for option: -P.", e.getMessage());
        }
        // A flag takes no value and reads as null. -P takes the next argument and is stored under
        // the long name "port". A long option also accepts name=value.
        ParsedArguments args = RemotingDaemon.parseArgs(new String[]{"--test", "-P", "1", "--session-timeout=5"});
        assertTrue(args.hasOption("test"));
        assertNull(args.getOptionValue("test"));
        assertEquals("1", args.getOptionValue("port"));
        assertEquals("5", args.getOptionValue("session-timeout"));
    }

    @Test
    public void startsListeningAndAcceptsConnections() throws Exception
    {
        int port = freePort();
        RemotingDaemon.startServer(server, RemotingDaemon.parseArgs(new String[]{
                "-P", "" + port, "-u", "admin", "-p", "secret", "-c", netSuite("secret")}), "daemon");
        Socket client = new Socket("127.0.0.1", port);
        // Connections are accepted asynchronously, so this polls for up to 5 seconds in 20 ms
        // steps.
        long end = System.currentTimeMillis() + 5000;
        while (server.server.getConnections().size() == 0 && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(1, server.server.getConnections().size());
        assertTrue(server.isGranted("", "admin"));
        client.close();
    }

    @Test
    public void connectionsGetTheirOwnIdsAndAFailedTlsStartIsReported() throws Exception
    {
        final java.util.Vector<String> disconnected = new java.util.Vector<String>();
        server = new RemotingServer()
        {
            @Override
            public void onDisconnect(String connectionId)
            {
                disconnected.add(connectionId);
            }
        };
        // A loopback listener with a backlog of 5 that nothing accepts from; connects complete
        // through the backlog.
        ServerSocket peer = new ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress());
        try
        {
            // two sockets with the same hash code are two connections
            for (int i = 0; i < 2; i++)
            {
                // Equal hash codes must not merge connections, so each one gets its own id.
                Socket s = new Socket()
                {
                    @Override
                    public int hashCode()
                    {
                        return 7;
                    }
                };
                s.connect(peer.getLocalSocketAddress());
                assertTrue(server.server.acceptSocket(s));
            }
            assertEquals(2, server.server.getConnections().size());
            // TLS from the start without a certificate: the connection closes and the server hears of it
            ServerConnection tls = new DaemonConnection(server.server, new Socket(peer.getInetAddress(), peer.getLocalPort()), new Object(), "tls");
            tls.setSslStartMode(1);
            // Registered under "tls" so the failed start is reported with that id.
            server.server.connections.put("tls", tls);
            tls.setConnected(true, false);
            assertEquals(java.util.Arrays.asList("tls"), disconnected);
        }
        finally
        {
            server.shutdown();
            peer.close();
        }
    }

    @Test
    public void aClientThatResetsOnConnectingIsClosed() throws Exception
    {
        final java.util.Vector<String> closed = new java.util.Vector<String>();
        server = new RemotingServer()
        {
            @Override
            public void onClosed(String connectionId, int code, String text)
            {
                closed.add(connectionId);
            }
        };
        server.server.setListening(true);
        Socket client = new Socket("127.0.0.1", server.getLocalPort());
        // A linger of 0 makes close send a reset instead of a normal close.
        client.setSoLinger(true, 0);
        client.close();
        long end = System.currentTimeMillis() + 5000;
        while (closed.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(1, closed.size());
        // The reset connection is removed once onClosed has run.
        assertEquals(0, server.server.getConnections().size());
    }

    @Test
    public void iniFileGivesEachDatabaseItsOwnConnectionString() throws Exception
    {
        int port = freePort();
        // [mysqld] sets the port and connection limit, [users] the logins, [databases] one
        // connection string each, and [acl] limits hr to bob. The quotes around the hr value are
        // stripped.
        File ini = iniFile("[mysqld]\nport=" + port + "\nmax-connections=3\n[users]\nalice=pw1\nbob=pw2\n"
                + "[databases]\nsales=" + netSuite("secret") + "\nhr=\"User=b;Password=y;AccountId=2\"\n[acl]\nhr=bob\n");
        RemotingDaemon.startServer(server, RemotingDaemon.parseArgs(new String[]{"-f", ini.getPath()}), "daemon");
        // Database names are stored upper-case.
        assertEquals(netSuite("secret"), server.databases.get("SALES"));
        assertEquals("User=b;Password=y;AccountId=2", server.databases.get("HR"));
        assertEquals(port, server.getLocalPort());
        assertEquals(3, server.server.getMaxConnections());
        assertTrue(server.isGranted("hr", "bob"));
        assertFalse(server.isGranted("hr", "alice"));
    }

    @Test
    public void unknownDatabaseWithoutConnectionStringIsRefused() throws Exception
    {
        File ini = iniFile("[databases]\nsales=User=a;Password=x;AccountId=1\n");
        PrintStream old = System.out;
        // Whatever the failed start prints is discarded.
        System.setOut(new PrintStream(new ByteArrayOutputStream()));
        try
        {
            RemotingDaemon.startServer(server, RemotingDaemon.parseArgs(new String[]{
                    "-f", ini.getPath(), "-d", "nosuch", "-P", "" + freePort()}), "daemon");
            fail();
        }
        catch (ConnectorException e)
        {
            // -d names a database not in the ini, so the start fails with a general message.
            // Nothing listens and no database stays registered.
            assertEquals("The remoting daemon can not be started.", e.getMessage());
        }
        finally
        {
            System.setOut(old);
        }
        assertFalse(server.server.isListening());
        assertTrue(server.databases.isEmpty());
    }

    /** Starts the daemon; what it printed, ending in "FAILED" when it did not start. */
    private static String start(RemotingServer server, String... args) throws Exception
    {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        // Both streams go to one buffer, so messages keep their order and "FAILED" comes last.
        System.setErr(new PrintStream(buf, true));
        try
        {
            RemotingDaemon.startServer(server, RemotingDaemon.parseArgs(args), "daemon");
        }
        catch (ConnectorException e)
        {
            System.out.print("FAILED");
        }
        finally
        {
            System.setOut(out);
            System.setErr(err);
        }
        return buf.toString();
    }

    @Test
    public void startLogsInToTheTestedDatabaseAndStopsOnItsError() throws Exception
    {
        File ini = iniFile("[users]\nadmin=secret\n[databases]\nsales=" + netSuite("secret") + "\nother=" + netSuite("wrong") + "\n");
        // without a licence the start stops at the driver's licence error
        String text = start(new RemotingServer(), "-f", ini.getPath(), "-P", "" + freePort());
        assertTrue(text, text.contains("Could not find a valid license") && text.endsWith("FAILED"));
        // behind the licence check, --test logs in to the named database, whose password is wrong
        text = start(new MySqlProtocolTest.LicensedServer(), "-f", ini.getPath(), "-P", "" + freePort(), "--test", "other");
        assertTrue(text, text.contains("Invalid login attempt.") && text.endsWith("FAILED"));
        // Without --test, the start's test login succeeds and the server is left listening.
        text = start(server, "-f", ini.getPath(), "-P", "" + freePort());
        assertTrue(text, text.contains("Test connection successful.") && !text.endsWith("FAILED"));
        assertTrue(server.server.isListening());
    }

    @Test
    public void licenseOptionPromptsThenReportsTheRefusalAndWritesNoLicence() throws Exception
    {
        File home = java.nio.file.Files.createTempDirectory("home").toFile();
        // A separate JVM is used because -l reads stdin and ends the process with an exit code.
        // user.home points at an empty temp folder, so any licence written there would show up.
        Process daemon = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home,
                "-cp", System.getProperty("java.class.path"), "ZaldaRia.RemotingDaemon", "-l").redirectErrorStream(true).start();
        daemon.getOutputStream().write("TRIAL\nAda\nada@example.com\n".getBytes());
        // Closing stdin ends the answers to the three prompts.
        daemon.getOutputStream().close();
        // "\\A" as the delimiter reads the whole output as one token; stderr is merged into it.
        String text = new java.util.Scanner(daemon.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertEquals(text, 1, daemon.waitFor());
        // The prompts print without line breaks, so they run together.
        assertTrue(text, text.contains("Type of license (TRIAL or FULL): Name: Email: "));
        assertTrue(text, text.contains("The license server refused to activate the license"));
        assertEquals(0, home.list().length);
        // No licence file appears next to the test classes either.
        assertFalse(new File("target/classes/cdata.jdbc.netsuite.lic").exists());
        home.delete();
    }
}
