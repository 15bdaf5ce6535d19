/*
 * A formatter that parses the attribute value as XML and evaluates params[0] as an XPath
 * expression that must return a node set. It joins the text content of the selected nodes in list
 * order with params[1], or with a comma when params[1] is absent. getInfo describes that
 * signature.
 */
package ZaldaRia;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Formatter flattenxml(xpath[, separator]): the text of the nodes an XPath selects in the XML value, joined.
 */
public class XmlFlattener extends AbstractFunction
{
    public String getInfo()
    {
        return "<rsb:info title='[rss:attr | flattenxml(xpath[, separator])]' desc='Returns the text of the nodes the XPath selects in the XML attribute value, separated by the separator.'>" +
               "<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
               "<input name='xpath' desc='The XPath used to select the nodes.' required='true'/>" +
               "<input name='separator' desc='The optional separator.' default=','/>" +
               "<output desc='The flattened values.'/>" +
               "</rsb:info>";
    }

    @Override
    public String evaluate(String xml, String[] params) throws ConnectorException
    {
        // The xpath is the only required argument; an empty separator joins the values with
        // nothing between them.
        if (params == null || params.length < 1)
            throw new ConnectorException("FLATTENXML", "You must set the xpath parameter.");
        // Example: for <r><v>1</v><v>2</v></r> with //v and separator ;, the result is 1;2. With
        // no separator it is 1,2, and a path that selects nothing gives an empty string.
        String separator = params.length > 1 ? params[1] : ",";
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // DOCTYPE declarations are refused, so XML that has one fails with a FLATTENXML error.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            // An expression that yields no node set, such as count(//v), throws during evaluation
            // and ends up as a FLATTENXML error.
            NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(params[0], doc, XPathConstants.NODESET);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < nodes.getLength(); i++)
            {
                if (i > 0) sb.append(separator);
                // For an element this joins all descendant text, so <v>a<b>c</b></v> gives ac; for
                // an attribute node it is the attribute value.
                sb.append(nodes.item(i).getTextContent());
            }
            return sb.toString();
        }
        catch (Exception e)
        {
            // Parse, XPath and configuration failures all become one FLATTENXML exception that
            // carries only the message.
            throw new ConnectorException("FLATTENXML", StringUtils.messageOf(e));
        }
    }
}
