package ZaldaRia;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScriptFunctionsTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Function names are matched in any case, so atn2 and ATN2 both work.
     */
    private static String sql(String name, String... args) throws ConnectorException
    {
        return FunctionRegistry.evaluate(name, args);
    }

    /** Evaluates a template against a store whose current item has the given attribute pairs. */
    private static String eval(String template, String... attrs) throws ConnectorException
    {
        CacheStore store = new CacheStore();
        CacheEntry item = store.getEntry("_input");
        // Attributes come as name, value pairs. Repeating a name such as "m#" adds another value.
        for (int i = 0; i < attrs.length; i += 2) item.set(attrs[i], attrs[i + 1]);
        store.setCurrent(item);
        return new TemplateExpression(template, null).evaluate(store);
    }

    @Test
    public void sqlFunctionsByName() throws Exception
    {
        assertEquals(Math.atan2(1, 2), Double.parseDouble(sql("atn2", "1", "2")), 1e-12);
        assertEquals("A", sql("CHAR", "65"));
        // A code outside the character range gives null.
        assertNull(sql("CHAR", "300"));
        assertEquals("abc", sql("CONCAT", "a", "b", "c"));
        assertEquals("1.0", sql("COS", "0"));
        // True comes back as "1".
        assertEquals("1", sql("ENDSWITH", "hello", "llo"));
        assertEquals("a;b", sql("XML_EXTRACT", "<r><x>a</x><x>b</x></r>", "/r/x", ";"));
        assertEquals("xyxy", sql("REPLICATE", "xy", "2"));
        // The result is Java's Double.toString of the radians.
        assertEquals("" + Math.PI, sql("RADIANS", "180"));
        assertTrue(sql("CURRENT_DATE").matches("\\d+/\\d+/\\d{4} \\d+:\\d\\d:\\d\\d [AP]M"));
        assertEquals(Math.atan2(1, -2), Double.parseDouble(sql("ATN2", "1", "-2")), 1e-12);
        try
        {
            sql("COS", "x");
            fail();
        }
        catch (ConnectorException e)
        {
            // Errors carry the function name as their code.
            assertEquals("COS", e.getCode());
        }
        try
        {
            sql("NOSUCH");
            fail();
        }
        catch (ConnectorException e)
        {
            assertEquals("NOSUCH", e.getCode());
        }
    }

    @Test
    public void patIndexMatchesOneCharacterPerUnderscore() throws Exception
    {
        // % matches any run and _ exactly one character, while . is literal. The result is the
        // 1-based position, or 0 when nothing matches. "abbbc" has three characters between a and
        // c, so the result is 0.
        assertEquals("0", sql("PATINDEX", "%a_c%", "abbbc"));
        assertEquals("2", sql("PATINDEX", "%a_c%", "xabc"));
        assertEquals("0", sql("PATINDEX", "%a.c%", "abc"));
        assertEquals("3", sql("PATINDEX", "%a.c", "xxa.c"));
        assertEquals("0", sql("PATINDEX", "a_c", "abc"));
    }

    @Test
    public void formattersByNameInChains() throws Exception
    {
        assertEquals("HELLO-ELL", eval("[a | toupper]-[a | toupper | substring(1, 3)]", "a", "hello"));
        assertEquals("a|b", eval("[m | implode('|')]", "m#", "a", "m#", "b"));
        assertEquals("2", eval("[m#]", "m#", "a", "m#", "b"));
        // With n = 4.5: ceiling gives 5, mod(2) gives 0.5, and divide with no divisor gives 4.5/2
        // = 2.25.
        assertEquals("5 0.5 2.25 yes", eval("[n | ceiling] [n | mod(2)] [n | divide] [n | contains('.5', 'yes', 'no')]", "n", "4.5"));
        // 'x' does not start with 5, so the third argument is given. [n] is evaluated inside the
        // arguments.
        assertEquals("5 yes", eval("[n] ['x' | startswith([n], 'no', 'yes')]", "n", "5"));
        // Characters that are not letters are ignored, but a value with no letters is not upper
        // case.
        assertEquals("true false false", eval("[a | isupper] [b | isupper] [c | isupper]", "a", "ABC 1", "b", "AbC", "c", "123"));
        // "ab  " is not all digits, so isdigits gives its second argument, which happens to read
        // "true".
        assertEquals("ab true", eval("[t | trim] [t | isdigits('x', 'true')]", "t", "ab  "));
        // The extension includes its dot.
        assertEquals(".txt file.txt", eval("[p | getextension] [p | getfilename]", "p", "/d/file.txt"));
        assertEquals("<span style=\"color:red\">x</span>", eval("[v | style('color:red')]", "v", "x"));
        try
        {
            eval("[missing]");
            fail();
        }
        catch (ConnectorException e)
        {
            assertEquals("rsb:evaluation", e.getCode());
        }
    }

    @Test
    public void pathChildTestsTheParameterUnderTheAttribute() throws Exception
    {
        File dir = tmp.newFolder("d");
        String child = new File(dir, "f.txt").getPath();
        // The attribute is the parent path and the argument is the candidate child.
        assertEquals("yes", eval("[p | ischild([c], 'yes', 'no')]", "p", dir.getPath(), "c", child));
        assertEquals("no", eval("[p | ischild([c], 'yes', 'no')]", "p", child, "c", dir.getPath()));
    }

    @Test
    public void sqlEscapeResetsTheDialectOnEachCall() throws Exception
    {
        SqlEscapeFormatter f = new SqlEscapeFormatter();
        assertEquals("'a' || x'0A' ", f.evaluate("a\n", new String[] { "sqlite" }));
        // The sqlite dialect of the first call does not carry over.
        assertEquals("'a' + CHAR(10) ", f.evaluate("a\n", new String[0]));
    }

    @Test
    public void dateFormatsUseDotNetSpecifiers() throws Exception
    {
        assertEquals("2020-03-04T05:06:07", eval("[d | toutc('s')]", "d", "2020-03-04T05:06:07Z"));
        // 07:06 at +02:00 is 05:06 UTC.
        assertEquals("03/04/20 05:06", eval("[d | toutc('MM/dd/yy HH:mm')]", "d", "2020-03-04T07:06:07+02:00"));
        // fff gives the milliseconds and zzz the offset with a colon.
        assertEquals("2020-03-04T05:06:07.000+00:00", DateValue.parse("2020-03-04T05:06:07Z").convert("yyyy-MM-dd'T'HH:mm:ss.fffzzz", true));
    }

    @Test
    public void setRejectsAnInvalidNamespace() throws Exception
    {
        CacheStore store = new CacheStore();
        store.setCurrent(store.getEntry("_input"));
        SetElement.applySet(new SetElement("x", null, null, "xmlns:a=\"urn:a\"", null), store);
        assertEquals("urn:a", store.getEntry("x").getNamespace("a"));
        try
        {
            // A namespace must be given as xmlns:prefix="uri".
            SetElement.applySet(new SetElement("x", null, null, "a=urn:a", null), store);
            fail();
        }
        catch (MappingException e)
        {
            assertEquals("Invalid namespace: a=urn:a", e.getMessage());
        }
    }

    @Test
    public void xmlNodeInsertsAtPositionAndCountsNamedSiblings()
    {
        XmlNode root = new XmlNode(null, "r", 0);
        XmlNode a = new XmlNode(null, "a", 0), b = new XmlNode(null, "b", 0), c = new XmlNode(null, "a", 0);
        root.addChild(a);
        root.addChild(b);
        root.insertAt(c, 1);
        assertSame(c, root.getChildAt(1));
        XmlNode d = new XmlNode(null, "d", 0);
        // A position past the end appends.
        root.insertAt(d, 9);
        assertSame(d, root.getLastChild());
        // Named siblings include the node itself, so a and c make 2.
        assertEquals(2, a.getSiblingCount("a"));
        // Path indexes count from 1.
        assertSame(c, root.selectPath("a[2]"));
        assertNull(root.selectPath("b[2]"));
        root.removeChild(c);
        assertEquals(3, root.getChildCount());
        assertSame(b, root.getChildAt(1));
    }

    @Test
    public void mimeParamJoinsAllContinuationParts() throws Exception
    {
        // The continuation parts are percent-decoded as UTF-8 and joined into one parameter.
        Vector params = MimeParam.parse("name*0*=utf-8''a%20; name*1*=b; name*2*=%C3%A9");
        assertEquals("a bé", MimeParam.getParamValue(params, "name"));
        assertEquals(1, params.size());
    }

    @Test
    public void associationEndsAreFoundByRole() throws Exception
    {
        ParseContext ctx = new ParseContext("<Schema><Association Name='A'><End Role='Order' Type='Ns.Order' Multiplicity='*'>"
            + "<OnDelete Action='Cascade'/></End><End Role='Line' Type='Ns.Line' Multiplicity='1'/></Association></Schema>");
        ctx.setPath("/Schema/Association");
        DualEndNode assoc = new DualEndNode("Ns", ctx);
        // Roles match in any case, and the type comes back without the namespace prefix.
        assertEquals("Order", assoc.getEndByName("order").getType());
        // Multiplicity '*' reads as 2 and '1' as 1; OnDelete Cascade reads as 1.
        assertEquals(2, assoc.getEndByName("Order").getMultiplicity());
        assertEquals(1, assoc.getEndByName("Order").getOnDeleteAction());
        assertEquals(1, assoc.getEndByName("Line").getMultiplicity());
        assertNull(assoc.getEndByName("x"));
    }
}
