package ZaldaRia;

/**
 * Base of the tree nodes that can be cloned (XmlNode).
 */
public abstract class NodeBase implements Cloneable
{
}
