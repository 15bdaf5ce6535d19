/*
 * Template handler that writes one RSS item. The constructor turns the element's attributes into
 * expressions and rejects unknown ones. execute evaluates them against the cache store, picks an
 * existing entry or creates one, and takes the description from the desc attribute or from the
 * output of the child elements. Description and title are set on the entry only for the duration
 * of writeEntry and restored afterwards, and an optional meta entry is pushed around the same
 * write.
 */
package ZaldaRia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class RssItemPush
  implements Transform
{
  private Element template;
  private TemplateExpression itemAttr;
  private TemplateExpression titleAttr;
  private TemplateExpression descriptionAttr;
  private TemplateExpression metaAttr;
  private TemplateExpression encodingAttr;
  /**
   * Reassigned on every execute call; holds the entry being written.
   */
  private CacheEntry item;
  
  public RssItemPush(Element element)
    throws MappingException
  {
    this.template = element;
    for (Enumeration e = this.template.attributes.elements(); e.hasMoreElements();)
    {
      AttributeNode attr = (AttributeNode)e.nextElement();
      String name = attr.getName();
      String value = attr.getValue();
      // Matching ignores case: item and title must match exactly, while desc, meta and encod only
      // need to be prefixes, so description and encoding are both accepted.
      if (name.equalsIgnoreCase("item")) {
        this.itemAttr = new TemplateExpression(value, this.template);
      } else if (name.equalsIgnoreCase("title")) {
        this.titleAttr = new TemplateExpression(value, this.template);
      } else if (name.toLowerCase().startsWith("desc")) {
        this.descriptionAttr = new TemplateExpression(value, this.template);
      } else if (name.toLowerCase().startsWith("meta")) {
        this.metaAttr = new TemplateExpression(value, this.template);
      } else if (name.toLowerCase().startsWith("encod")) {
        this.encodingAttr = new TemplateExpression(value, this.template);
      } else {
        // Any other attribute makes construction fail rather than being ignored.
        throw new MappingException("rsb:push", "Unknown attribute " + name + ".", this.template);
      }
    }
  }
  
  public void execute(CacheStore ds)
    throws ConnectorException
  {
    ds.begin();
    
    ds.writeName(this.template.name);
    
    boolean cdata = false;
    String value = null;
    String title = null;
    Vector descriptionValue = null;
    Vector titleValue = null;
    // Only an encoding value of cdata, in any letter case, turns on the CDATA flag.
    if ((this.encodingAttr != null) && (this.encodingAttr.evaluate(ds).toLowerCase().equals("cdata"))) {
      cdata = true;
    }
    if (this.itemAttr != null)
    {
      this.item = ds.getEntry(this.itemAttr.evaluate(ds));
      if (this.item == null) {
        // The item expression is evaluated a second time to build the message.
        throw new MappingException("rsb:push", "No such item " + this.itemAttr
          .evaluate(ds), this.template);
      }
    }
    else
    {
      // Without an item attribute a fresh entry is created for this call.
      this.item = ds.createEntry();
    }
    if (this.titleAttr != null) {
      title = this.titleAttr.evaluate(ds);
    }
    if (this.descriptionAttr == null)
    {
      // Without a desc attribute the description is the output of the child elements
      OutputStream out = null;
      try
      {
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        // The current output is saved and replaced by a memory buffer so the children's output can
        // be captured as the description.
        out = ds.openOutput();
        ds.setOutput(bas);
        Element child = null;
        for (Enumeration e = this.template.getChildren().elements(); e.hasMoreElements();)
        {
          child = (Element)e.nextElement();
          Transform transform = (Transform)child.handler;
          if (transform != null) {
            transform.execute(ds);
          }
        }
        byte[] buf = bas.toByteArray();
        if (buf.length > 0)
        {
          // The captured bytes are also copied to the saved output, so the children's text still
          // reaches the stream.
          if (out != null) {
            out.write(buf);
          }
          value = StringUtils.toText(buf);
        }
      }
      catch (IOException ioex)
      {
        throw new MappingException("rsb:push", "Unable to write to the template stream.", this.template);
      }
      finally
      {
        // The saved output is put back even when a child fails, and an empty capture becomes null
        // so no description is set.
        ds.setOutput(out);
        if (value != null)
        {
          if (value.equals("")) {
            value = null;
          }
        }
      }
    }
    else
    {
      value = this.descriptionAttr.evaluate(ds);
    }
    if (value != null)
    {
      // The existing values are saved before being overwritten so the finally block can put them
      // back after the write.
      descriptionValue = this.item.getList("rss:description", false);
      this.item.setAttribute("rss:description", value);
    }
    if (title != null)
    {
      titleValue = this.item.getList("rss:title", false);
      this.item.setAttribute("rss:title", title);
    }
    if (cdata) {
      this.item.setAttribute("_cdata_description", "true");
    }
    CacheEntry meta = null;
    if (this.metaAttr != null) {
      // A meta expression naming no entry leaves meta null, so nothing is pushed.
      meta = ds.getEntry(this.metaAttr.evaluate(ds));
    }
    if (meta != null) {
      ds.pushEntry(meta);
    }
    try
    {
      ds.writeEntry(this.item);
    }
    finally
    {
      // Restoring runs even if writeEntry throws, leaving the entry's title and description as
      // they were before this call, and the meta entry is popped to match the earlier push.
      if (value != null) {
        this.item.restoreAttribute("rss:description", descriptionValue);
      }
      if (title != null) {
        this.item.restoreAttribute("rss:title", titleValue);
      }
      if (meta != null) {
        ds.popEntry();
      }
    }
  }
}
