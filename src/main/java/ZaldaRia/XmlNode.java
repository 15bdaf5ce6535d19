/*
 * Tree node for parsed XML. Each node links to its parent, its first and last child and both
 * siblings, and the insert and remove helpers keep childCount in step. Lookup walks those links
 * with a small path syntax of /-separated segments: ., .., names matched regardless of case with *
 * or empty as a wildcard, and optional [n], [last()] or [last()-k] positions. getPath rebuilds a
 * path the other way, from the root down, and each node keeps its text in its own StringBuffer.
 */
package ZaldaRia;

import java.util.StringTokenizer;
import java.util.Vector;

public class XmlNode extends NodeBase
{
  /**
   * The children form a doubly linked list from firstChild to lastChild, and only the methods here
   * update those links.
   */
  private XmlNode parent;
  private XmlNode previousSibling;
  private XmlNode nextSibling;
  private XmlNode firstChild;
  private XmlNode lastChild;
  /**
   * Text of this node; clone gives each copy its own buffer.
   */
  StringBuffer text = new StringBuffer();

  int position;
  int flag;


  /**
   * Number of direct children; insertAfter adds one and removeChild subtracts one.
   */
  private int childCount=0;
    private String name = "";
    /**
     * Position stored by the last select that matched this node by [n] or last(); getSegment shows
     * it for unnamed nodes.
     */
    private int index=0;

    public XmlNode()
    {
    }

    public XmlNode(XmlNode parent, int position)
    { this(parent, "", position);
    }


    /**
     * Sets only the parent reference; addChild or insertAt must still link the node into the
     * parent's list of children.
     */
    public XmlNode(XmlNode parent, String name, int position){
        this.name = name;
        this.parent = parent;
        this.position = position;
    }

    public String getName(){ return name; }
    public void setName(String name){ this.name = name; }

    /**
     * Named nodes use their name; unnamed ones show [index], which stays 0 until select matches
     * them by position.
     */
    private String getSegment()
    {
        if(name.length() > 0)
        {
            return name;
        }

        return "[" + index + "]";
    }

    /**
     * Builds the path from the root down, e.g. /Envelope/Body for Body under a root named
     * Envelope.
     */
    public String getPath()
    {
        String path = "";

        if(parent != null)
        {
            path = parent.getPath();
        }



        return path + "/" + getSegment();
    }

    public int getChildCount() { return childCount; }
    public XmlNode getFirstChild() { return firstChild; }
    public XmlNode getLastChild() { return lastChild; }
    public XmlNode getNextSibling() { return nextSibling; }
    public XmlNode getPreviousSibling() { return previousSibling; }
    public XmlNode getParent() { return parent; }

    public int getCount()
    {
        return childCount;
    }

    /**
     * Copies only the direct children's name, position and text into detached nodes with no
     * parent; grandchildren are not copied.
     */
    public Vector copyChildren()
    {
        Vector result = new Vector(childCount);
        XmlNode child = firstChild;
        while(child != null)
        {
            XmlNode childCopy = new XmlNode(null, child.name, child.position);
            childCopy.setText(child.getText());
            result.add(childCopy);
            child = child.nextSibling;
        }
        return result;
    }

    /**
     * Counts the parent's children that match name, this node included; a node without a parent
     * gives 0.
     */
    public int getSiblingCount(String name)
    {
        int count = 0;
        if(parent != null)
        {
          for(XmlNode node = parent.firstChild; node != null; node = node.nextSibling)
          {
            if(node.matchesName(name)) count++;
          }
        }

        return count;
    }

    /**
     * StringTokenizer skips empty tokens, so /a/b and a/b select alike, both starting from this
     * node; a path with no segment at all makes nextToken throw.
     */
    public XmlNode selectPath(String path)
    {
        return select(new StringTokenizer(path, "/"));
    }

    public XmlNode select(StringTokenizer segments)
    {
      return select(segments, false, false);
    }

    public XmlNode select(StringTokenizer segments, boolean allowEqual)
    {
      return select(segments, allowEqual, false);
    }

    /**
     * Resolves one segment from this node, then recurses into the match for the rest. allowEqual
     * lets the first segment match this node itself; alwaysIncrement shifts each numeric position
     * up by one, so [0] picks the first match.
     */
    public XmlNode select(StringTokenizer segments, boolean allowEqual, boolean alwaysIncrement)
    {
        XmlNode node = null;
        String name = segments.nextToken();

        if(name.equals("."))
        {
            node = this;
        }
        else if(name.equals(".."))
        {
            node = parent;
        }
        else
        {
            String position = "";

            int i = 0;
            int index = 0;
            // A '[' needs a closing ']', otherwise the substring call throws.
            if((i = name.indexOf('['))> -1)
            {
                int end = name.indexOf(']', i);
                position = name.substring(i + 1, end).trim();
                name = name.substring(0, i).trim();
            }


            // With no children, a positioned segment falls through to the plain name search below,
            // which finds nothing.
            if((position.length() > 0) && firstChild != null)
            {
                if(isAllDigits(position))
                {
                  // [n] counts only siblings that match the name, starting at 1, and n outside
                  // 1..childCount returns null. With children a, b, a, the segment a[2] passes the
                  // first a (n becomes 1), then b, then stops on the third child when n reaches 0.
                  i = parseIndex(position);
                  if(alwaysIncrement)
                  {
                    i++;
                  }
                  if((i < 1) || (i > childCount))
                  {
                    return null;
                  }
                  if(!allowEqual)
                  {
                    index = 0;
                    node = firstChild;
                    while(node != null)
                    {
                        if(node.matchesName(name))
                        {
                            i--;
                        }
                        if(i == 0)
                        {
                            break;
                        }
                        node = node.nextSibling;
                    }
                    // An n within childCount but above the number of matches runs off the end and
                    // returns null.
                    if(node == null) return null;
                    // Stores the requested n, without the alwaysIncrement shift, for getSegment.
                    node.index = parseIndex(position);
                  }
                  else if(i != 1)
                  {
                    // Under allowEqual only position 1 passes, and the match can then only be this
                    // node itself, through the check below.
                    return null;
                  }
                }
                else
                {
                  // Any other position must start with last(); anything else returns null.
                  if(!position.startsWith("last()"))
                  {
                    return null;
                  }
                  int offset = 0;
                  // An offset after '-' counts back from the last match: last() is the last match,
                  // last()-1 the one before it; last()- with no digits acts as last().
                  if((i = position.indexOf('-')) > -1)
                  {
                    String offsetStr = position.substring(i+1).trim();
                    if(!isAllDigits(offsetStr))
                    {
                      return null;
                    }
                    offset = parseIndex(offsetStr);
                  }
                  node = lastChild;
                  // index becomes childCount minus the offset, counting all children and not only
                  // the matching ones.
                  index = node.parent.childCount - offset;
                  while(node != null)
                  {
                    if(node.matchesName(name))
                    {
                      if(offset == 0)
                      {
                        break;
                      }
                      offset--;
                    }
                    node = node.previousSibling;
                  }
                  if(node == null) return null;
                  node.index = index;
                }
            }
          else
          {
              // Without a position, the first matching child wins; under allowEqual no child is
              // searched.
              if(!allowEqual)
              {
                node = firstChild;
                while(node != null)
                {
                    if(node.matchesName(name))
                    {
                        break;
                    }
                    node = node.nextSibling;
                }
              }
            }
        }

      // A match on this node replaces any child found above.
      if(allowEqual && matchesName(name))
      {
        node = this;
      }

        // Later segments always use allowEqual false, and a missing node ends the walk with null.
        if(segments.hasMoreTokens()  && (node != null))
        {
            return node.select(segments, false, alwaysIncrement);
        }

        return node;
    }

    /**
     * An empty name or * matches every node; other names compare regardless of case.
     */
    public boolean matchesName(String name)
    {
        if((name.length() == 0) || name.equals("*"))
        {
            return true;
        }

        return this.name.equalsIgnoreCase(name);
    }

    private static boolean isAllDigits(String str)
    {
        for (int i = 0; i < str.length(); i++)
        {

            if (!Character.isDigit(str.charAt(i)))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Assumes digits only, as isAllDigits checked; an empty string gives 0, and long strings
     * overflow int without any error.
     */
    private static int parseIndex(String str)
    {
        int result = 0;
        for (int i = 0; i < str.length(); i++)
        {
            int c = str.charAt(i) - '0';
            result = (result * 10) + c;
        }

        return result;

    }

    /**
     * Sets the parent first, then links the child after the current last child.
     */
    public void addChild(XmlNode child)
    {
      child.parent = this;
        insertAfter(lastChild, child);
    }

    private void insertAfter(XmlNode sibling, XmlNode child)
    {
      // childCount grows before linking; an empty list or a null sibling puts the child at the
      // front.
      this.childCount++;
        if((firstChild == null) || (lastChild == null) || (sibling == null))
        {
            prependChild(child);
            return;
        }

        XmlNode oldNext = sibling.nextSibling;
        sibling.nextSibling = child;
        child.previousSibling = sibling;
        child.nextSibling = oldNext;
        if(oldNext == null)
        {
            lastChild = child;
        }
        else
        {
            oldNext.previousSibling = child;
        }
    }

    // Puts the child in front of the current first child.
    private void prependChild(XmlNode child)
    {
        // The first child added to an empty list becomes both first and last.
        if(firstChild == null)
        {
          lastChild = child;
          firstChild = child;
          child.nextSibling = null;
          child.previousSibling = null;
        }
        else
        {
          child.nextSibling = firstChild;
          firstChild.previousSibling = child;
          firstChild = child;
        }
    }



    /**
     * The path is resolved from this node, but only a direct child is removed; removeChild ignores
     * a deeper match.
     */
    public void removePath(String path)
    {
      XmlNode node = selectPath(path);
      if(node != null)
      {
        removeChild(node);
      }
    }

    public void removeChild(XmlNode child)
    {
        // A node whose parent is not this one is ignored, so childCount stays correct.
        if(child.parent != this)
        {
          return;
        }

        this.childCount--;



        XmlNode prior = child.previousSibling;
        XmlNode next = child.nextSibling;

        // Relinks the neighbours, moving firstChild or lastChild when the child sat at an end.
        if(prior == null)
        {
          firstChild = next;
        }
        else
        {
          prior.nextSibling = next;
        }

        if(next == null)
        {
          lastChild = prior;
        }
        else
        {
          next.previousSibling = prior;
        }
    }

    /**
     * Positions start at 0; a position past the end removes nothing.
     */
    public void removeAt(int pos)
    {
        XmlNode node = getChildAt(pos);
        if(node != null)
        {
          removeChild(node);
        }
    }

    public XmlNode findChild(String name)
    {
        XmlNode node = firstChild;
        while(node != null)
        {
            if(node.matchesName(name))
            {
                return node;
            }
            node = node.nextSibling;
        }
        return null;
    }

    /**
     * Follows pos links from the first child: 0 or a negative pos gives the first child, and a pos
     * at or past childCount gives null.
     */
    public XmlNode getChildAt(int pos)
    {
        XmlNode node = firstChild;
        while((pos-- > 0) &&(node != null))
        {
          node = node.nextSibling;
        }
        return node;
    }

    /**
     * A pos of 0 or less inserts at the front; otherwise the child goes after the child at
     * min(pos, childCount) - 1, so with 5 children pos 2 lands at index 2 and pos 9 appends.
     */
    public void insertAt(XmlNode child, int pos)
    {
        child.parent = this;
        insertAfter(pos <= 0 ? null : getChildAt(Math.min(pos, childCount) - 1), child);
    }

    public void addChildAt(XmlNode child, int pos)
    {
      insertAt(child, pos);
    }


  public String getText()
  {
    return text.toString();
  }

  /**
   * Replaces the text in the same buffer; StringBuffer appends a null argument as the four letters
   * null.
   */
  public void setText(String text)
  {
    this.text.setLength(0);
    this.text.append(text);
  }

  /**
   * super.clone gives a shallow copy that shares parent, sibling and child links; only the text
   * buffer is duplicated, so setText on the copy leaves the original's text alone.
   */
  @Override
  public Object clone() throws CloneNotSupportedException
  {
    XmlNode copy = (XmlNode) super.clone();
    copy.text = new StringBuffer(this.text);
    return copy;
  }
}
