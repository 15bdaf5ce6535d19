package ZaldaRia;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * An XPath cursor over an XML document (CSDL schemas): the current path, its element's attributes, moves by path.
 */
public class ParseContext
{
    private final Document document;
    private final XPath xpath = XPathFactory.newInstance().newXPath();
    private String path = "";

    public ParseContext(String xml) throws AppException
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Any DOCTYPE makes parsing fail, so no DTD or external entity is read.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        }
        catch (Exception e)
        {
            throw new AppException(e, "Invalid XML: " + e.getMessage());
        }
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    /** The attribute of the element at the current path; "" when it or the element is missing. */
    public String getAttribute(String name)
    {
        Element e = find(path);
        return e == null ? "" : e.getAttribute(name);
    }

    /** Whether an element is at the path; if so the cursor moves to it. */
    public boolean hasElement(String path)
    {
        if (find(path) == null) return false;
        // The cursor moves only on a match; a miss leaves the current path as it was.
        this.path = path;
        return true;
    }

    private Element find(String path)
    {
        try
        {
            // Each lookup evaluates the path from the document root; a relative path is resolved
            // against the root, not the current path.
            Object node = xpath.evaluate(path, document, XPathConstants.NODE);
            return node instanceof Element ? (Element) node : null;
        }
        catch (Exception e)
        {
            // An invalid XPath and a non-element result both count as not found.
            return null;
        }
    }
}
