package ZaldaRia;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests of script loading and running: every tag, schema files, input items, error locations and
 * result formats.
 */
public class ScriptEngineTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(String name, String text) throws Exception
    {
        File f = new File(tmp.getRoot(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f;
    }

    private static final String HEAD = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">\n";

    /** A host with an op 'people' pushing two rows and an op 'fails' raising code boom. */
    private static OperationContext host(CacheStore store)
    {
        OperationContext host = new OperationContext(store, null, null);
        // Each pushed row carries the current "name"; the first row uses the caller's "prefix".
        host.register("people", new CommandInfo() {
            public String getInfo() { return ""; }
            public void execute(RequestContext ctx) throws ConnectorException {
                ctx.setOutput("name", "ann " + ctx.getValue("prefix"));
                ctx.pushRow();
                ctx.setOutput("name", "bob");
                ctx.pushRow();
            }
        });
        host.register("fails", new CommandInfo() {
            public String getInfo() { return ""; }
            public void execute(RequestContext ctx) throws ConnectorException {
                throw new ConnectorException("boom", "boom happened");
            }
        });
        return host;
    }

    /**
     * Runs a script against a fresh store, recording each log entry as "type:message".
     */
    private static CacheStore run(File script, Vector<String> log) throws ConnectorException
    {
        CacheStore store = new CacheStore();
        // The host writes its rows into the same store it belongs to.
        store.host = host(store);
        final Vector<String> logged = log;
        store.logger = new DataProviderLogger(new LogSink() {
            public void write(String channel, CacheEntry entry, Object context) {
                logged.add(entry.getValue("type") + ":" + entry.getValue("message"));
            }
        });
        ResourceLoader loader = new ResourceLoader(script.getPath());
        loader.load();
        loader.run(store);
        return store;
    }

    @Test
    public void scriptWithEveryTagGivesTheRows() throws Exception
    {
        write("inc.rsb", HEAD + "<rsb:set item='inc' attr='from' value='included'/><rsb:push item='inc'/></rsb:script>");
        // prefix is set to Dr, so "[prefix | toupper | substring(1, 3)]" gives "R": it starts at
        // index 1 of "DR" and the length is cut to what remains. "[prefix#]" counts one value,
        // which makes extra.n "R-1".
        File main = write("main.rsb", HEAD
            + "<rsb:info title='People' desc='test'>\n"
            + "  <attr name='name' xs:type='string'/><attr name='upper' xs:type='string'/>\n"
            + "  <input name='prefix' default='Mr'/>\n"
            + "</rsb:info>\n"
            + "<rsb:set attr='prefix' value='Dr'/>\n"
            + "<rsb:set item='extra' attr='n' value=\"[prefix | toupper | substring(1, 3)]-[prefix#]\"/>\n"
            + "<rsb:call op='people'>\n"
            + "  <rsb:set attr='upper' value='[name | toupper]'/>\n"
            + "  <rsb:push/>\n"
            + "</rsb:call>\n"
            + "<rsb:map from='extra' to='mapped' map='x n'/>\n"
            + "<rsb:push item='mapped'/>\n"
            + "<rsb:try>\n"
            + "  <rsb:call op='fails'/>\n"
            + "  <rsb:catch code='boo*'><rsb:set item='caught' attr='msg' value='[_code]: [_message]'/></rsb:catch>\n"
            + "  <rsb:finally><rsb:set item='caught' attr='final' value='yes'/></rsb:finally>\n"
            + "</rsb:try>\n"
            + "<rsb:push item='caught'>Caught [caught.msg | startswith('boom', 'B', 'other')]</rsb:push>\n"
            + "<rsb:include file='inc.rsb'/>\n"
            + "<rsb:set attr='_log.info' value='done [extra.n]'/>\n"
            + "</rsb:script>");
        Vector<String> log = new Vector<String>();
        CacheStore store = run(main, log);
        Vector<CacheEntry> rows = store.getItems();
        // Two rows come from the call, then mapped, caught and the included item, for 5 in all.
        assertEquals(5, rows.size());
        assertEquals("ann Dr", rows.get(0).getValue("name"));
        assertEquals("ANN DR", rows.get(0).getValue("upper"));
        assertEquals("BOB", rows.get(1).getValue("upper"));
        // map='x n' copies extra.n into mapped.x.
        assertEquals("R-1", rows.get(2).getValue("x"));
        // The catch code 'boo*' matches boom as a wildcard.
        assertEquals("boom: boom happened", rows.get(3).getValue("msg"));
        assertEquals("yes", rows.get(3).getValue("final"));
        // startswith gives its second argument because the value starts with 'boom'.
        assertEquals("Caught B", rows.get(3).getValue("rss:description"));
        // The body text goes only to the pushed row, not to the item itself.
        assertNull(store.getEntry("caught").getValue("rss:description"));
        assertEquals("included", rows.get(4).getValue("from"));
        // Setting _log.info writes one info entry to the logger.
        assertEquals("[info:done R-1]", log.toString());

        // A second load, without running, still gives the info block.
        ResourceLoader loader = new ResourceLoader(main.getPath());
        loader.load();
        Result info = loader.script.getInfo();
        // Columns come in the order of the attr elements.
        assertArrayEquals(new String[] { "name", "upper" }, info.getColumnNames());
        CacheEntry args = new CacheEntry();
        info.apply(args);
        // apply fills inputs with their defaults. The result is Mr here, since Dr was only set
        // while the script ran.
        assertEquals("Mr", args.getValue("prefix"));
    }

    @Test
    public void savedSearchSchemaFileGivesColumnsAndRows() throws Exception
    {
        // the layout SavedSearchSchemaCommand writes
        String LS = "\r\n";
        // The layout uses CRLF and nests an rsb:script method='GET' inside the outer one.
        write("MySearch.rsd", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + LS + LS
            + "  <rsb:info title=\"MySearch\" description=\"d\">" + LS + LS
            + "    <attr name='Name' xs:type='string' description='' other:iscustom='false'  readonly='true'/>" + LS
            + "    <attr name='Amount' xs:type='double' description='' other:iscustom='true'  readonly='true'/>" + LS
            + "    <input name='rows@next' xs:type='string' description='paging'/>" + LS
            + "  </rsb:info>" + LS + LS + LS + LS
            + "<rsb:script method='GET'>" + LS
            + "  <rsb:set attr='savedsearchid' value='42'/>" + LS
            + "  <rsb:set attr='searchtype' value='Transaction'/>" + LS
            + "  <rsb:call op='netsuiteadoExecuteSavedSearch'>" + LS
            + "    <rsb:push/>" + LS + "  </rsb:call>" + LS + LS
            + "</rsb:script>" + LS + LS + LS + "</rsb:script>");
        // MySearch.rsd is found by a name of different case; an unknown name gives null.
        File file = SchemaScript.find(tmp.getRoot().getPath(), "mysearch");
        SchemaScript table = new SchemaScript(file);
        assertArrayEquals(new String[] { "Name", "Amount" }, table.getInfo().getColumnNames());
        CacheStore store = new CacheStore();
        OperationContext host = new OperationContext(store, null, null);
        host.register("netsuiteadoExecuteSavedSearch", new CommandInfo() {
            public String getInfo() { return ""; }
            public void execute(RequestContext ctx) throws ConnectorException {
                for (int i = 1; i <= 2; i++) {
                    // The inner sets reach the op as inputs, giving "Transaction 42/2" for the
                    // second row.
                    ctx.setOutput("Name", ctx.getValue("searchtype") + " " + ctx.getValue("savedsearchid") + "/" + i);
                    ctx.setOutput("Amount", "" + i);
                    ctx.pushRow();
                }
            }
        });
        store.host = host;
        Vector<CacheEntry> rows = table.select(store, null);
        assertEquals(2, rows.size());
        assertEquals("Transaction 42/2", rows.get(1).getValue("Name"));
        assertEquals("2", rows.get(1).getValue("Amount"));
        assertNull(SchemaScript.find(tmp.getRoot().getPath(), "other"));
    }

    @Test
    public void inputItemKeepsRepeatedValues() throws Exception
    {
        CacheStore store = new CacheStore();
        CacheEntry input = new InputParamsBuilder().buildInput(store, new InputSource() {
            public String[] getNames() { return new String[] { "a", "b", null }; }
            public String[] getValues(String name) { return name.equals("a") ? new String[] { "1", "2" } : new String[0]; }
        });
        assertSame(store.getEntry("_input"), input);
        // Value positions count from 1, and a name with no values reads as "".
        assertEquals("2", input.getValueAt("a", 2));
        assertEquals(2, input.getValueCount("a"));
        assertEquals("", input.getValue("b"));
    }

    @Test
    public void errorsGiveTheTagAndLine() throws Exception
    {
        try
        {
            new ResourceLoader(write("a.rsb", HEAD + "<rsb:set attr='a' value='1'/>\n<rsb:bogus/>\n</rsb:script>").getPath()).load();
            fail();
        }
        catch (MappingException e)
        {
            assertEquals("Unknown tag rsb:bogus. (line 3)", e.getMessage());
        }
        try
        {
            new ResourceLoader(write("b.rsb", HEAD + "\n<rsb:set attr='a' value='[x | nosuch(1)]'/>\n</rsb:script>").getPath()).load();
            fail();
        }
        catch (MappingException e)
        {
            assertEquals("Unknown formatter nosuch. (line 3)", e.getMessage());
        }
        try
        {
            run(write("c.rsb", HEAD + "<rsb:set attr='a' value='x'/>\n<rsb:set attr='b' value='[a | substring]'/>\n</rsb:script>"), new Vector<String>());
            fail();
        }
        catch (ConnectorException e)
        {
            // A formatter failing while the script runs raises a ConnectorException whose code is
            // the formatter name.
            assertEquals("substring", e.getCode());
            // The message names the tag and its line.
            assertEquals("You must set one parameter. (rsb:set (line 3))", e.getMessage());
        }
        // an uncaught code passes the catch and still runs finally
        try
        {
            run(write("d.rsb", HEAD + "<rsb:try><rsb:call op='fails'/><rsb:catch code='other'/>"
                + "<rsb:finally><rsb:set item='f' attr='ran' value='1'/></rsb:finally></rsb:try></rsb:script>"), new Vector<String>());
            fail();
        }
        catch (ConnectorException e)
        {
            // The catch for 'other' lets code boom through.
            assertEquals("boom", e.getCode());
        }
    }

    @Test
    public void tagsAfterACallIncludeOrSetReportTheirOwnLine() throws Exception
    {
        write("inc.rsb", HEAD + "<rsb:set item='inc' attr='from' value='included'/></rsb:script>");
        // None of these tags before the failing push may shift the line it reports.
        String[] before = { "<rsb:call op='people'><rsb:push/></rsb:call>", "<rsb:include file='inc.rsb'/>", "<rsb:set attr='a' value='x'/>" };
        for (int i = 0; i < before.length; i++)
        {
            try
            {
                run(write("l" + i + ".rsb", HEAD + before[i] + "\n<rsb:push title='[a | substring]'/>\n</rsb:script>"), new Vector<String>());
                fail();
            }
            catch (ConnectorException e)
            {
                assertTrue(e.getMessage(), e.getMessage().endsWith(". (line 3)"));
            }
        }
    }

    @Test
    public void relativePathLeavesOutTheSeparator()
    {
        // The path is relative to the working directory, with no leading separator.
        assertEquals("a" + File.separator + "b.rsb", MapKeys.toRelativePath(new File("a", "b.rsb").getAbsolutePath()));
    }

    @Test
    public void rendererWritesEachFormat() throws Exception
    {
        // Line breaks in the output are CRLF.
        assertEquals("{\r\n\"d\" : {\r\n\"EntitySets\" : [\r\n\"Accounts\", \"Items\"\r\n]\r\n}\r\n}",
            render("dsdefault_json", "Accounts", "Items"));
        // json escapes the quote.
        assertEquals("{\"items\":[{\"name\":\"a\\\"b\"},{\"name\":\"c\"}]}", render("json", "a\"b", "c"));
        // csv quotes a value containing a comma; tsv leaves it as is.
        assertEquals("name\r\n\"a,b\"\r\nc\r\n", render("csv", "a,b", "c"));
        assertEquals("name\r\na,b\r\n", render("tsv", "a,b"));
        assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<rss version=\"2.0\">\r\n<channel>\r\n<item><name>a&lt;</name></item>\r\n"
            + "</channel>\r\n</rss>", render("rss", "a<"));
        assertTrue(render("dsdefault", "Accounts").contains("<collection href=\"Accounts\"><atom:title>Accounts</atom:title></collection>"));
        assertTrue(render("odata_json", "x").startsWith("{\"d\":{\"results\":[{\"name\":\"x\"}]}}"));
        assertTrue(render("html", "x").contains("<tr><th>name</th></tr>\r\n<tr><td>x</td></tr>"));
        // an unknown format reports its error through rss
        String rss = render("nosuch", "x");
        // An unknown format falls back to rss with an error item whose code is format.
        assertTrue(rss, rss.contains("<item><title>Error: format</title><description>Feed formatter nosuch could not be found."));
        // a custom format registered in the options
        CacheStore store = new CacheStore();
        // The arguments are the head, the template for each row and the tail.
        store.options.formatters.put("lines", new FormatterDefinition("(", "<[name | toupper]>", ")"));
        assertEquals("(<A><B>)", render(store, "lines", "a", "b"));
        // jsonp wraps the json in a call of the callback input, which must be a function name
        store = new CacheStore();
        store.getArguments().set("callback", "app.show_1");
        // A dot and an underscore are allowed in the callback; a space is not.
        assertEquals("app.show_1({\"items\":[{\"name\":\"a\"}]});", render(store, "jsonp", "a"));
        store = new CacheStore();
        store.getArguments().set("callback", "show items");
        try
        {
            render(store, "jsonp", "a");
            fail();
        }
        catch (ConnectorException e)
        {
            assertEquals("format", e.getCode());
        }
    }

    private static String render(String format, String... names) throws ConnectorException
    {
        return render(new CacheStore(), format, names);
    }

    private static String render(CacheStore store, String format, String... names) throws ConnectorException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        store.out = out;
        store.options.format = format;
        // recordOutcome collects the rows and process writes them all at once.
        ResultRenderer r = new ResultRenderer(null);
        for (String n : names)
        {
            CacheEntry e = new CacheEntry();
            e.set("name", n);
            r.recordOutcome(store, e);
        }
        r.process(store);
        return new String(out.toByteArray());
    }
}
