package ZaldaRia;

class DualEndNode extends BaseNode
{
  private EndMarker mFirst;
  private EndMarker mSecond;

  public DualEndNode(String name,ParseContext context)
  {
    super(name,context);

    {
      String pushBookmark = context.getPath();
      context.setPath(pushBookmark + "/End[1]");
      mFirst = new EndMarker(getDocument(),context);
      context.setPath(pushBookmark + "/End[2]");
      mSecond = new EndMarker(getDocument(),context);
      context.setPath(pushBookmark);
    }
  }

  public EndMarker getEndByName(String name)
  {

    if (StringUtils3.namesMatch(name,mFirst.getName()))
    {
      return mFirst;
    }
    else if (StringUtils3.namesMatch(name,mSecond.getName()))
    {
      return mSecond;
    }
    else
    {
      return null;
    }
  }
}
