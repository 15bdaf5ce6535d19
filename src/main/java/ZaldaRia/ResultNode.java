package ZaldaRia;

import java.util.Hashtable;
import java.util.Vector;

/** One element of a parsed response record: name, prefix, text, attributes and child elements. */
public class ResultNode {

  public String name = "";
  public String prefix = "";
  public String text = "";
  public Hashtable<String, String> attributes = new Hashtable<String, String>();
  public Hashtable<String, String> attributePrefixes = new Hashtable<String, String>();
  public Vector<ResultNode> children = new Vector<ResultNode>();
}
