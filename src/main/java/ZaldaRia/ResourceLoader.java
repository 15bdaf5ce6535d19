/*
 * Parses a script with SAX into an Element tree that keeps the source line of each element and
 * text run. Each element is then compiled into a handler chosen by its tag name. run prepares the
 * store and executes the root handler, and handlers run their children through runChildren. The
 * script field is set by load and is read by run. Parse, read and unknown-tag errors carry the
 * code "rsb:script".
 */
package ZaldaRia;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Loads an rsb script (file, classpath resource or text), compiles its tags to handlers and runs it on a CacheStore.
 */
public class ResourceLoader
{
    /**
     * Null until a load completes; each load replaces it.
     */
    public Script script;
    private final String path;
    /**
     * When null, the parser detects the encoding from the bytes; otherwise the stream is decoded
     * with this charset name.
     */
    private final String encoding;

    public ResourceLoader(String path)
    {
        this(path, null);
    }

    public ResourceLoader(String path, String encoding)
    {
        this.path = path;
        this.encoding = encoding;
    }

    /** Loads the script file given to the constructor. */
    public void load() throws ConnectorException
    {
        InputStream in;
        try
        {
            in = new FileInputStream(path);
        }
        catch (IOException e)
        {
            // Only opening the file is guarded here; read errors surface later from the parse in
            // the general load.
            throw new ConnectorException("rsb:script", "Unable to open the script " + path + ": " + e.getMessage());
        }
        load(null, path, in, null, null);
    }

    public void loadResource(Object owner, String name, InputStream data, Object a, Object b) throws ConnectorException
    {
        if (data == null) throw new ConnectorException("rsb:script", "The script resource " + name + " was not found.");
        load(owner, name, data, null, null);
    }

    /** Loads script data given as an InputStream, bytes or text. */
    public void load(Object owner, String name, Object data, Object a, Object b) throws ConnectorException
    {
        // Data that is neither a stream nor bytes is turned to text with String.valueOf, so null
        // data becomes the text "null" before it is converted to bytes.
        InputStream in = data instanceof InputStream ? (InputStream) data
            : new ByteArrayInputStream(data instanceof byte[] ? (byte[]) data : StringUtils.toBytes(String.valueOf(data)));
        TreeBuilder builder = new TreeBuilder();
        try
        {
            InputSource source = encoding == null ? new InputSource(in) : new InputSource(new InputStreamReader(in, encoding));
            SAXParserFactory.newInstance().newSAXParser().parse(source, builder);
        }
        catch (SAXParseException e)
        {
            throw new ConnectorException("rsb:script", "Invalid script " + name + ": " + e.getMessage() + " (line " + e.getLineNumber() + ")");
        }
        catch (Exception e)
        {
            throw new ConnectorException("rsb:script", "Unable to read the script " + name + ": " + StringUtils.messageOf(e));
        }
        finally
        {
            // The stream is closed whether or not parsing worked, including a stream the caller
            // passed in.
            try { in.close(); } catch (IOException e) { }
        }
        script = new Script(name, builder.root);
        // compile runs after script is assigned because it stores the first rsb:info into
        // script.info.
        compile(builder.root);
    }

    /**
     * Runs the script with the store: the current item starts as _input, _log writes to the store's logger, and
     * rsb:call runs ConnectorConfig's operations unless the store has another host.
     */
    public void run(CacheStore store) throws ConnectorException
    {
        // Each default is filled in only where missing, so values already on the store are kept.
        if (store.host == null) store.host = SchemaScript.operations(store);
        if (store.findEntry(LogChannel.LOG_NAME) == null) store.setEntry(LogChannel.LOG_NAME, new LogChannel(store));
        if (store.getCurrent() == null) store.setCurrent(store.getEntry("_input"));
        if (script.path != null) store.scriptPath = script.path;
        try
        {
            if (script.root.handler != null) ((Transform) script.root.handler).execute(store);
        }
        catch (ConnectorException e)
        {
            if (e.getClass() != ConnectorException.class) throw e;
            Object where = store.getCurrentElement();
            throw new ConnectorException(e.getCode(), e.getMessage() + " (" + (where != null ? where : "line " + store.getCurrentLine()) + ")", e.getDetails());
        }
    }

    /** Runs the handlers of an element's children, in order. */
    static void runChildren(Element element, CacheStore store) throws ConnectorException
    {
        Vector children = element.getChildren();
        for (int i = 0; i < children.size(); i++)
        {
            Element child = (Element) children.elementAt(i);
            if (child.handler == null) continue;
            // The line is recorded before each child runs, so a failure is reported at that
            // child's line.
            store.setCurrentLine(child.line);
            ((Transform) child.handler).execute(store);
        }
    }

    private void compile(Element e) throws MappingException
    {
        // Children of rsb:info are not compiled, because the info element is read as data by
        // Result and is not run.
        boolean info = e.name.equals("rsb:info");
        if (!info)
        {
            // Children are compiled before their parent, so a parent's handler is created when
            // every child handler already exists.
            Vector children = new Vector(e.getChildren());
            for (int i = 0; i < children.size(); i++) compile((Element) children.elementAt(i));
        }
        e.handler = createHandler(e);
        if (info && script.info == null) script.info = new Result(script.path, e);
        // A Visitor handler then sees each direct child, already compiled, in document order.
        if (e.handler instanceof Visitor)
        {
            Vector children = new Vector(e.getChildren());
            for (int i = 0; i < children.size(); i++) ((Visitor) e.handler).visit((Element) children.elementAt(i));
        }
    }

    private Object createHandler(Element e) throws MappingException
    {
        // Text nodes print their text, and elements without the rsb prefix are output as literals.
        // rsb tags map to their handlers, except rsb:info, which gets none so runChildren skips
        // it.
        if (e.name.equals(Element.TEXT)) return new TextOutput(e);
        if (!e.getPrefix().equals("rsb")) return new LiteralElement(e);
        String tag = e.getLocalName();
        if (tag.equals("script")) return new ScriptBlock(e);
        if (tag.equals("info")) return null;
        if (tag.equals("connector")) return new ConnectorElement(e);
        if (tag.equals("set")) return new SetElement(e);
        if (tag.equals("map")) return new MapTag(e);
        if (tag.equals("push")) return new RssItemPush(e);
        if (tag.equals("call")) return new CallTag(e);
        if (tag.equals("include")) return new IncludeTag(e);
        if (tag.equals("try")) return new TryBlock(e);
        if (tag.equals("catch")) return new CatchHandler(e);
        if (tag.equals("finally")) return new FinallyBlock(e);
        throw new MappingException("rsb:script", "Unknown tag " + e.name + ".", e);
    }

    /** Builds the Element tree with source lines; text runs become #text children. */
    private static class TreeBuilder extends DefaultHandler
    {
        /**
         * The first element opened, which is the document element.
         */
        Element root;
        private Element current;
        private Locator locator;
        private final StringBuilder text = new StringBuilder();
        private int textLine;

        public void setDocumentLocator(Locator locator)
        {
            this.locator = locator;
        }

        private int line()
        {
            return locator == null ? 0 : locator.getLineNumber();
        }

        private void flushText()
        {
            // Whitespace-only runs are dropped, but a kept run keeps its surrounding whitespace;
            // text outside the root is discarded because current is null there.
            if (current != null && text.toString().trim().length() > 0)
            {
                Element t = new Element(Element.TEXT, current, textLine);
                t.text = text.toString();
            }
            text.setLength(0);
        }

        public void startElement(String uri, String localName, String qName, Attributes atts)
        {
            flushText();
            Element e = new Element(qName, current, line());
            for (int i = 0; i < atts.getLength(); i++)
            {
                String n = atts.getQName(i);
                // Namespace declarations are skipped, so handlers never see xmlns attributes.
                if (n.equals("xmlns") || n.startsWith("xmlns:")) continue;
                e.attributes.addElement(new AttributeNode(n, atts.getValue(i)));
            }
            if (root == null) root = e;
            current = e;
        }

        public void endElement(String uri, String localName, String qName)
        {
            flushText();
            // Moves back to the parent; closing the root leaves current null.
            current = current.getParent();
        }

        public void characters(char[] ch, int start, int length)
        {
            // The line is taken at the first chunk, so a run split over several calls reports
            // where it began.
            if (text.length() == 0) textLine = line();
            text.append(ch, start, length);
        }
    }
}
