/*
 * Drives the JDK SAX parser over an XML string and forwards its events to an XmlHandler. When
 * buildDom is set, it first loads the same string into an XPathReader, so the path getters work
 * during and after the pass. An inner DefaultHandler2 buffers character data so that each text run
 * between tags or comments reaches the handler in one call. It replaces the attribute lists at
 * every start and end tag, so the attribute getters describe only the element just started and
 * return its attributes only inside the handler's startElement.
 */
package ZaldaRia;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DefaultHandler2;

/** An XML reader on the JDK's SAX parser that calls an XmlHandler per element; with buildDom it also keeps the document for path reads. */
public class XmlParser {

  protected XmlHandler handler;
  protected boolean validate = false;
  protected boolean buildDom = false;
  protected boolean ignoreWhitespace = false;
  protected boolean trimText = false;
  protected boolean reportComments = false;
  /**
   * Parallel lists: index i of attributes and attributePrefixes describe the same attribute.
   */
  protected List<AttributeNode> attributes = new ArrayList<AttributeNode>();
  protected List<String> attributePrefixes = new ArrayList<String>();
  /**
   * Holds the DOM only when buildDom is set; otherwise the path getters have no document and
   * return empty or zero.
   */
  protected XPathReader dom = new XPathReader();

  public XmlParser() {
  }

  public XmlParser(Object handler, Object owner) {
    // A handler object that is not an XmlHandler leaves the handler null, so parse runs no SAX
    // pass.
    if (handler instanceof XmlHandler) this.handler = (XmlHandler) handler;
  }

  public void setHandler(XmlHandler handler) {
    this.handler = handler;
  }

  public void setValidate(boolean validate) {
    this.validate = validate;
  }

  public void setBuildDom(boolean buildDom) {
    this.buildDom = buildDom;
  }

  public void setIgnoreWhitespace(boolean ignoreWhitespace) {
    this.ignoreWhitespace = ignoreWhitespace;
  }

  public void setTrimText(boolean trimText) {
    this.trimText = trimText;
  }

  public void setReportComments(boolean reportComments) {
    this.reportComments = reportComments;
  }

  public void parseXml(String xml) throws ConnectorException {
    parse(xml);
  }

  // Reads the document, calling the handler for each element, text run and comment.
  public void parse(String xml) throws ConnectorException {
    // The DOM pass runs first, so malformed XML throws here before any handler call.
    if (buildDom) dom.parse(xml);
    if (handler == null) return;
    try {
      SAXParserFactory f = SAXParserFactory.newInstance();
      f.setValidating(validate);
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      javax.xml.parsers.SAXParser p = f.newSAXParser();
      Callbacks cb = new Callbacks();
      // Registering the callbacks as lexical handler is what delivers comment events.
      p.setProperty("http://xml.org/sax/properties/lexical-handler", cb);
      p.parse(new InputSource(new StringReader(xml)), cb);
    } catch (SAXParseException ex) {
      // The handler receives the line and message before the exception is thrown.
      handler.error(ex.getLineNumber(), ex.getMessage());
      throw new ConnectorException("XML", "Invalid XML at line " + ex.getLineNumber() + ": " + ex.getMessage());
    } catch (Exception ex) {
      throw new ConnectorException("XML", "Invalid XML: " + ex.getMessage());
    }
  }

  // The attributes of the element being started, without its namespace declarations.
  public List<AttributeNode> getAttributes() {
    List<AttributeNode> plain = new ArrayList<AttributeNode>();
    for (int i = 0; i < attributes.size(); i++) {
      // Drops xmlns:p declarations and a bare xmlns attribute; attributes with another prefix,
      // such as xml:lang, are kept.
      if (!attributePrefixes.get(i).equals("xmlns") && !(attributePrefixes.get(i).equals("") && attributes.get(i).getName().equals("xmlns"))) plain.add(attributes.get(i));
    }
    return plain;
  }

  public int getAttributeCount() {
    return attributes.size();
  }

  // By index, every attribute including namespace declarations; the local part of its name (p for xmlns:p).
  public String getAttributeName(int index) {
    return attributes.get(index).getName();
  }

  public String getAttributeValue(int index) {
    return attributes.get(index).getValue();
  }

  /**
   * An empty string for an unprefixed attribute, including a bare xmlns declaration.
   */
  public String getAttributePrefix(int index) {
    return attributePrefixes.get(index);
  }

  public void setXPath(String path) {
    // Moves the DOM cursor; without buildDom there is no document, so every path fails.
    dom.setXPath(path);
  }

  public String getText() {
    return dom.getText();
  }

  public int getChildCount() {
    return dom.getChildCount();
  }

  public String getElementName() {
    return dom.getElementName();
  }

  private class Callbacks extends DefaultHandler2 {

    private StringBuilder text = new StringBuilder();

    private void flushText() {
      // Text is delivered late: it accumulates across characters calls and is sent when the next
      // tag or comment arrives.
      if (text.length() == 0) return;
      String t = text.toString();
      text.setLength(0);
      // A whitespace-only run goes to ignorableWhitespace, or is dropped when ignoreWhitespace is
      // set. Other runs go to characters, trimmed only with trimText; for example, "  hi " becomes
      // "hi".
      if (t.trim().length() == 0) {
        if (!ignoreWhitespace) handler.ignorableWhitespace(t);
        return;
      }
      handler.characters(trimText ? t.trim() : t);
    }

    public void startElement(String uri, String local, String qname, Attributes atts) {
      flushText();
      // New lists at every start tag ensure the getters see only this element's attributes.
      attributes = new ArrayList<AttributeNode>();
      attributePrefixes = new ArrayList<String>();
      for (int i = 0; i < atts.getLength(); i++) {
        String n = atts.getQName(i);
        int c = n.indexOf(':');
        // Prefix and name are split at the first colon of the qualified name: xmlns:p gives xmlns
        // and p, and xml:lang gives xml and lang.
        attributes.add(new AttributeNode(c < 0 ? n : n.substring(c + 1), atts.getValue(i)));
        attributePrefixes.add(c < 0 ? "" : n.substring(0, c));
      }
      // Only whether attributes exist is passed; the handler reads them through the parser's
      // getters.
      handler.startElement(uri, local, qname, atts.getLength() > 0);
    }

    public void endElement(String uri, String local, String qname) {
      flushText();
      // Cleared at end tags, so attribute getters called from endElement see none, and
      // hasAttributes is always false there.
      attributes = new ArrayList<AttributeNode>();
      attributePrefixes = new ArrayList<String>();
      handler.endElement(uri, local, qname, false);
    }

    public void characters(char[] ch, int start, int length) {
      text.append(ch, start, length);
    }

    public void ignorableWhitespace(char[] ch, int start, int length) {
      // Ignorable whitespace joins the same buffer, so flushText classifies it together with
      // ordinary text.
      text.append(ch, start, length);
    }

    public void comment(char[] ch, int start, int length) {
      flushText();
      // The buffer is flushed even when comments are not reported, so text on either side of a
      // comment arrives in two calls.
      if (reportComments) handler.comment(new String(ch, start, length));
    }

    public void processingInstruction(String target, String data) {
      // Example: <?pi x?> reaches specialSection with target pi and data x.
      handler.specialSection(target, data);
    }

    public void error(SAXParseException ex) {
      // Recoverable errors, such as validation errors, are reported to the handler and parsing
      // continues.
      handler.error(ex.getLineNumber(), ex.getMessage());
    }
  }
}
