/*
 * Implements the rsb:set mapping step, which sets an attribute, declares a namespace or copies
 * content on a cache entry. Construction turns the item, attr, value, ns and copyfrom settings
 * into template expressions, read either from an element's attributes or passed directly, and
 * validates their combination. execute clears status, pushes the element's info, runs applySet and
 * then pushes null. applySet picks the target entry from item or from the current entry and
 * applies attr, ns and copyfrom in that order, with evaluateValue supplying the attribute value;
 * subclasses may override evaluateValue and getTagName.
 */
package ZaldaRia;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public class SetElement implements Transform {
  private TemplateExpression attrExpr, copyFromExpr, itemExpr, nsExpr;

  protected Element       element;
  protected TemplateExpression   valueExpr;

  public SetElement(Element e) throws MappingException {
    this.element = e;
    String itemf = null, attrf = null, valuef = null, nsf = null,  copyfrom = null;

    // Any attribute other than the five known ones fails the mapping at construction time.
    for ( Enumeration enums = this.element.attributes.elements(); enums.hasMoreElements(); ) {
      AttributeNode currentNode = ( (AttributeNode) enums.nextElement() );
      String attribute = currentNode.getName();
      String attributeValue = currentNode.getValue();

      if ( attribute.equals("item") ) {
        itemf = attributeValue;
      } else if ( attribute.equals("attr") ) {
        attrf = attributeValue;
      } else if ( attribute.equals("value") ) {
        valuef = attributeValue;
      } else if ( attribute.equals("ns") ) {
        nsf = attributeValue;
      } else if ( attribute.equals("copyfrom") ) {
        copyfrom = attributeValue;
      } else {
          throw new MappingException(getTagName(), "Unknown attribute \"" + attribute + "\".", this.element);
      }
    }

    initExpressions(itemf, attrf, valuef, nsf, copyfrom);
  }
  
  /**
   * Leaves element null, so the expressions get a null element and evaluateValue never falls back
   * to child elements.
   */
  public SetElement(String itemf, String attrf, String valuef, String nsf, String copyfrom) throws MappingException {
      initExpressions(itemf, attrf, valuef, nsf, copyfrom);
  }
  
  private void initExpressions(String itemf, String attrf, String valuef, String nsf, String copyfrom) throws MappingException {
      if ( itemf != null )    { this.itemExpr = new TemplateExpression(itemf, this.element); }
      if ( attrf != null )    { this.attrExpr = new TemplateExpression(attrf, this.element); }
      if ( valuef != null )   { this.valueExpr = new TemplateExpression(valuef, this.element); }
      if ( nsf != null )      { this.nsExpr = new TemplateExpression(nsf, this.element); }
      if ( copyfrom != null ) { this.copyFromExpr = new TemplateExpression(copyfrom, this.element); }

      // At least one of attr or item is required; copyfrom may go with item but not with attr.
      if ( (attrExpr == null) && (itemExpr == null) ) {
          throw new MappingException(getTagName(), "The 'attr' or the 'item' parameter  must be specified.", this.element);
      }
      if (  (copyFromExpr != null) && (attrExpr != null) ) {
          throw new MappingException(getTagName(), "You cannot copy an item into an attribute.", this.element);
      }
  }

  public void execute(CacheStore cacheStore)
    throws ConnectorException {
    cacheStore.clearStatus();
    cacheStore.pushElement(this.element.elementInfo);
    applySet(this, cacheStore);
    cacheStore.pushElement(null);
  }

  public static void applySet(SetElement element, CacheStore cacheStore)
    throws ConnectorException {
    CacheEntry node = null;
    if ( element.itemExpr != null ) {
        String item = element.itemExpr.evaluate(cacheStore);
        // item names the target entry; without it, the store's current entry is used.
        node = cacheStore.getEntry(item);
    } else {
        node = cacheStore.getCurrent();
    }

    String attr = null;
    if (element.attrExpr != null) {
        attr = element.attrExpr.evaluate(cacheStore);
    }
    
    // The value, including any child output, is evaluated only when attr is present.
    if (attr != null) {
        String value = element.evaluateValue(cacheStore);
        // A dotted attr such as order.id is split at the first dot into entry order and attribute
        // id, which is why it cannot be combined with item.
        int dotPos = attr.indexOf('.');
        if ( element.itemExpr != null && dotPos != -1 ) {
            throw new MappingException(element.getTagName(), 
                "You can either specify an item name using the item parameter or as part of the attr not both." + " Item parameter specified is " 
                + element.itemExpr.evaluate(cacheStore) + " and attr parameter specified is " + attr + ".", element.element);
        }
        if ( dotPos != -1 ) {
            String itemName = attr.substring(0, dotPos);
            String attrName = attr.substring(dotPos + 1);
            CacheEntry elem = cacheStore.getEntry(itemName);
            elem.setAttribute(attrName, value);
        } else {
            node.setAttribute(attr, value);
        }
    }
    
    if (element.nsExpr != null) {
        NamespaceDecl nsDecl = new NamespaceDecl(element.nsExpr.evaluate(cacheStore));
        // A null prefix from the parsed declaration marks the ns value as invalid.
        if (nsDecl.prefix == null) {
        throw new MappingException(element.getTagName(), "Invalid namespace: " + element.nsExpr.evaluate(cacheStore), element.element);
        }
        node.declareNamespace(nsDecl.prefix, nsDecl.uri);
    }
    if ( element.copyFromExpr != null ) {
        // The copyfrom entry is looked up with findEntry and must exist before its content is
        // copied into the target.
        CacheEntry copyFromNode = cacheStore.findEntry(element.copyFromExpr.evaluate(cacheStore));
        if ( copyFromNode == null ) {
            throw new MappingException(element.getTagName(), "The item " + element.copyFromExpr.evaluate(cacheStore) + " does not exist.", element.element);
        }
        node.copyFrom(copyFromNode, true);
    }

  }

  protected String getTagName() {
      return "rsb:set";
  }

  // Allows override.
  protected String evaluateValue(CacheStore cacheStore)
      throws ConnectorException {
      String val = "";

      // With no value attribute, the children run with the store's output redirected to a byte
      // buffer, and the captured bytes become the value; children without a handler are skipped.
      if ( ( this.valueExpr == null) && (this.element != null)) {
          // The value attribute does not exist, but the current element may
          // have children. In that case, encapsulate the children as a bytearray
          // and use them as the sole value.
          OutputStream oldOut = null;

          try {
              ByteArrayOutputStream out = new ByteArrayOutputStream();
              oldOut = cacheStore.openOutput();
              cacheStore.setOutput(out);

              for (java.util.Enumeration e = this.element.getChildren().elements(); e.hasMoreElements();) {
                  Transform t = (Transform)((Element)e.nextElement()).handler;
                  if (t != null) {
                    t.execute(cacheStore);
                  }
              }

              byte[] bvalue = out.toByteArray();
              val = StringUtils.toText(bvalue);
          } finally {
              // Restores the previous output in finally, so later writes reach the original stream
              // even when a child fails.
              cacheStore.setOutput(oldOut);
          }
      } else if ( this.valueExpr != null ) {
          val = this.valueExpr.evaluate(cacheStore);
      }
      // Empty when there is neither a value expression nor an element.
      return val;
  }
}
