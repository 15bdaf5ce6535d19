/*
 * Builds a node that holds exactly two association ends, read from the context under End[1] and
 * End[2], and looks an end up by its role name.
 */
package ZaldaRia;

class DualEndNode extends BaseNode
{
  private AssociationEnd mFirst;
  private AssociationEnd mSecond;

  public DualEndNode(String name,ParseContext context)
  {
    super(name,context);

    {
      String pushBookmark = context.getPath();
      context.setPath(pushBookmark + "/End[1]");
      mFirst = new AssociationEnd(getDocument(),context);
      context.setPath(pushBookmark + "/End[2]");
      mSecond = new AssociationEnd(getDocument(),context);
      // Restores the original path, so parsing after this constructor sees the node's own path
      // again.
      context.setPath(pushBookmark);
    }
  }

  public AssociationEnd getEndByName(String name)
  {

    if (StringUtils.sameText(name,mFirst.getRole()))
    {
      return mFirst;
    }
    else if (StringUtils.sameText(name,mSecond.getRole()))
    {
      return mSecond;
    }
    else
    {
      return null;
    }
  }
}
