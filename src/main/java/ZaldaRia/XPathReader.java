/*
 * Parses an XML string into a DOM once, then answers queries relative to a current element that
 * setXPath moves. Each path is resolved from the root by select: the first non-empty step must
 * match the root element, each later step picks the n-th matching child element, and any failure
 * yields null. getText, getElementName and getChildCount read the current element and return empty
 * or zero when there is none.
 */
package ZaldaRia;

import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/** Reads an XML document by simple paths (/a/b, /a/[2], /a/b[2]), matching local names case-insensitively. */
public class XPathReader {

  protected Element root;
  protected Element current;

  public void parse(String xml) throws ConnectorException {
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setExpandEntityReferences(false);
      // DOCTYPE declarations are refused, so a document that has one fails to parse.
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      root = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
      current = root;
    } catch (Exception ex) {
      // Any failure becomes a ConnectorException, and root and current keep their previous values.
      throw new ConnectorException("XML", "Invalid XML: " + ex.getMessage());
    }
  }

  // Moves to the element at the path; none there leaves no current element.
  public void setXPath(String path) {
    current = select(path);
  }

  public boolean hasXPath(String path) {
    return select(path) != null;
  }

  public String getText() {
    // getTextContent joins the text of all descendants, not only the element's direct text.
    return current == null ? "" : current.getTextContent();
  }

  public String getElementName() {
    return current == null ? "" : current.getNodeName();
  }

  public int getChildCount() {
    int n = 0;
    for (Node c = current == null ? null : current.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c instanceof Element) n++;
    }
    return n;
  }

  protected Element select(String path) {
    if (root == null || path == null) return null;
    // Leading, trailing and doubled slashes give empty steps, which are skipped, so /a//b selects
    // the same element as a/b.
    String[] steps = path.split("/");
    Element at = null;
    for (int i = 0; i < steps.length; i++) {
      String step = steps[i].trim();
      if (step.length() == 0) continue;
      String name = step;
      int index = 1;
      int b = step.indexOf('[');
      // A bracket counts only when the step ends with ]. The index is 1-based, and a non-numeric
      // index such as [x] makes the whole path fail.
      if (b >= 0 && step.endsWith("]")) {
        name = step.substring(0, b);
        try {
          index = Integer.parseInt(step.substring(b + 1, step.length() - 1).trim());
        } catch (NumberFormatException ex) {
          return null;
        }
      }
      if (at == null) {
        // The root matches only with index 1, so /a[2] selects nothing even when the root is a.
        if (!matches(root, name) || index != 1) return null;
        at = root;
        continue;
      }
      Element found = null;
      int n = 0;
      for (Node c = at.getFirstChild(); c != null && found == null; c = c.getNextSibling()) {
        // Only element children count toward the index. For <a><b/>x<c/><b/></a>, /a/b[2] is the
        // last child, and /a/[2] is c because an empty name matches any element.
        if (c instanceof Element && matches((Element) c, name) && ++n == index) found = (Element) c;
      }
      if (found == null) return null;
      at = found;
    }
    return at;
  }

  private static boolean matches(Element e, String name) {
    if (name.length() == 0 || name.equals("*")) return true;
    String local = e.getNodeName();
    // The prefix is dropped and the comparison ignores case, so Envelope matches soap:envelope;
    // namespace URIs are not compared.
    if (local.indexOf(':') >= 0) local = local.substring(local.indexOf(':') + 1);
    return local.equalsIgnoreCase(name);
  }
}
