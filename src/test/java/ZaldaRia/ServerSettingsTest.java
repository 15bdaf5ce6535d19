package ZaldaRia;

import static org.junit.Assert.*;

import java.io.File;
import org.junit.Test;

public class ServerSettingsTest
{
    @Test
    public void proxySendsBasicAuthorizationOnlyWithCredentials()
    {
        // Without credentials the header is empty, not a Basic header with blank fields.
        assertEquals("", new ProxySettings("proxy.local", 8080).getAuthHeader());
        ProxySettings proxy = new ProxySettings("proxy.local", 8080, "user", "pass");
        assertEquals("Basic dXNlcjpwYXNz", proxy.getAuthHeader());
        // An empty password counts as no credentials, so clearing it alone drops the header.
        proxy.setPassword("");
        assertEquals("", proxy.getAuthHeader());
        // ProxySettings2 must agree with ProxySettings in both the anonymous and the credentialed
        // case.
        assertEquals("", new ProxySettings2("proxy.local", 8080).getAuthorizationHeader());
        assertEquals("Basic dXNlcjpwYXNz", new ProxySettings2("proxy.local", 8080, "user", "pass").getAuthorizationHeader());
    }

    @Test
    public void firewallAuthorizationIsBase64OfUserAndPassword()
    {
        assertEquals("dXNlcjpwYXNz", new FirewallSettings("fw.local", "pass", 1080, 2, "user").getAuthorization());
        FirewallSettings2 fw = new FirewallSettings2();
        fw.setUser("user");
        fw.setPassword("pass");
        assertEquals("dXNlcjpwYXNz", fw.getAuthorization());
        // Once connected, the user can no longer change, and the setter throws code 211.
        fw.setConnected(true);
        try
        {
            fw.setUser("other");
            fail();
        }
        catch (AppException e)
        {
            assertEquals(211, e.getCode());
        }
    }

    @Test
    public void settingsTreeSavesAndLoadsItsFile() throws Exception
    {
        // save() and the no-argument constructor both use this fixed file in the working
        // directory. A file left over from another run would be loaded in place of the one saved
        // here.
        File file = new File("RSSBus.SQLBroker.xml");
        assertFalse("a settings file is in the way", file.exists());
        try
        {
            SettingsTree tree = new SettingsTree();
            tree.setBoolean("RunAsAService", true);
            // The '<' checks that values are escaped on save and restored on load.
            tree.setValue("Title", "a<b");
            tree.addChild("Database").setValue("Name", "sales");
            tree.addChild("Database").setValue("Name", "hr");
            tree.save();
            assertTrue(file.exists());
            SettingsTree loaded = new SettingsTree();
            assertTrue(loaded.isRunAsService());
            // Lookups ignore case, so "title" finds the value saved as "Title".
            assertEquals("a<b", loaded.getValue("title"));
            assertEquals(2, loaded.getCount("database"));
            // Children are compared as a set, so the result does not depend on the order they are
            // read back.
            java.util.Set<String> names = new java.util.HashSet<String>();
            names.add(loaded.getChildAt("Database", 0).getValue("Name"));
            names.add(loaded.getChildAt("Database", 1).getValue("Name"));
            assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("sales", "hr")), names);
            // loading again reads the same names
            loaded.load();
            assertEquals("a<b", loaded.getValue("title"));
            assertEquals(2, loaded.getCount("database"));
        }
        finally
        {
            // Deleted even on failure, so the existence check at the start passes next time.
            file.delete();
        }
    }

    @Test
    public void componentConfigReadsAndSetsCharsets()
    {
        ConnectorStub component = new ConnectorStub();
        // A "charset" option is read back under the name "Encoding".
        component.getConfigProperty(new ConfigOption("charset", "ISO-8859-1"));
        assertEquals("ISO-8859-1", component.getConfigValue("Encoding"));
        try
        {
            // An unknown name throws code 202 rather than returning null.
            component.getConfigValue("nosuch");
            fail();
        }
        catch (AppException e)
        {
            assertEquals(202, e.getCode());
        }
    }
}
