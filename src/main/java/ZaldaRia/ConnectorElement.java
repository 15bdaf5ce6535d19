/*
 * Handles the root rsb:connector element. The constructor rejects a non-root element, stores
 * recognized attributes under normalized keys and takes the language. As a Visitor it collects
 * each child whose handler is an ElementBase and passes that language down to it. It refuses to
 * execute on its own; the operation inside must be executed instead.
 */
package ZaldaRia;

import java.util.Enumeration;
import java.util.Hashtable;

public class ConnectorElement extends ElementBase implements Visitor, Transform {
  public Hashtable attributes = new Hashtable();
  private Element element;

  public ConnectorElement(Element element) throws MappingException  {
    this.element = element;

    if (element.getParent() != null) 
    {
      throw new MappingException("rsb:connector","rsb:connector should be the root CXMLElement.",element);
    }
    
    Enumeration e = element.attributes.elements();
    while (e.hasMoreElements()) {
      AttributeNode attrib = (AttributeNode)e.nextElement();
      String key = attrib.getName();
      String val = attrib.getValue();
      
      if (key.equalsIgnoreCase("version")) {
        attributes.put("version",val);
      } else {
        // Any attribute starting with "lang" sets the language and does not go into the table.
        if (key.startsWith("lang")) {
          language = val;
        } else {
          if (key.equals("company")) {
            attributes.put("company",val);
          } else if (key.startsWith("copy")) {
            attributes.put("copyright",val);
          } else if (key.startsWith("trade")) {
            attributes.put("trademark",val);
          } else if (key.equals("title")) {
            attributes.put("title",val);
          } else if (key.startsWith("key")) {
            attributes.put("keywords",val);
          } else if (key.startsWith("desc")) {
            attributes.put("description",val);
          } else if (key.equals("url")) {
            attributes.put("url",val);
          } else {
            // An unrecognized attribute fails the whole mapping instead of being ignored.
            throw new MappingException("rsb:connector","Unknown attribute \"" + key + "\".",element);
          }
        }
      }      
    }
  }

  @Override
  public void execute(CacheStore cacheStore) throws ConnectorException {
    throw new ConnectorException("rsb:script_connector","Acme connectors cannot be executed by themselves, execute the operation inside.");
  }

  @Override
  public void visit(Element element) throws MappingException {
    if (element.handler instanceof ElementBase) {      
      ElementBase b = (ElementBase)element.handler;
      children.addElement(b);
      // A child keeps its own language unless the connector set one.
      if (language != null) {
        b.language = language;
      }
    }
  }
}
