package ZaldaRia;

import java.util.Vector;

/**
 * Represents a single node in an XML document so that the namespace
 * information is preserved.
 * 
 */
public class NamespacedNode
{
	/**
	 * Empty strings rather than null let qualifiedName() run without null checks.
	 */
	public NamespacedNode()
	{
		this("", "", "");
	}
	
	public NamespacedNode(String prefix, String name, String uri)
	{
		this.name = name;
		this.uri = uri;
		this.prefix = prefix;
	}

	/**
	 * The unqualified name of the node, i.e. no prefix.
	 * 
	 */
	public String name;
	
	/**
	 * The XML namespace associated with this node.
	 * 
	 */
	public String uri;
	
	/**
	 * Prefix associated with this node.
	 * 
	 */
	public String prefix;
	
	public boolean flagged;
	
	/**
	 * Raw Vector of ChildNode. findChild casts every element, so adding any other type makes it
	 * throw ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	public Vector         children = new Vector();
	
	/**
	 * The prefixed name of the node.
	 */
	public String qualifiedName()
	{
		String result;
		
		// Prefix "xs" with name "element" gives "xs:element"; an empty prefix gives the bare name.
		// A null prefix throws.
		if (prefix.length() > 0)
			result = prefix+":"+name;
		else
			result = name;
		return result;
	}
	
	/**
	 * Adds a ChildNode object to the list of children of this NamespacedNode
	 * object.
	 * 
	 * @param	name	String The plain name of the child node.
	 * @param	value	String The value of the child node.
	 */
	@SuppressWarnings("unchecked")
	public ChildNode addChild(String name, String value)
	{
		// ChildNode takes the value first, then the name.
		ChildNode curr = new ChildNode(value, name);
		
		children.add(curr);
		return curr;
	}
	
	/**
	 * Finds the last added child named ,,name,,
	 * 
	 * @param	name	The name of the child.
	 */
	public ChildNode findChild(String name)
	{
		// Scans from the end so the most recent duplicate wins. Returns null when no child has the
		// name.
		for (int i = children.size()-1; i >= 0; i--)
		{
			ChildNode curr = (ChildNode)children.get(i);
			if (curr.getName().equals(name))
				return curr;
		}
		return null;
	}
}
