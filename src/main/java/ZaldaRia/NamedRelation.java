/*
 * Node holding a relationship name plus from-role and to-role names read from a ParseContext,
 * alongside free-form caption, label, description, note, extra and suffix strings and index,
 * length and count numbers with plain getters and setters. The three parsed values have getters
 * only, so they are fixed once the parsing constructor has run. The no-argument constructor leaves
 * every string empty and every number zero.
 */
package ZaldaRia;

public class NamedRelation extends BaseNode {
  private String relationship = "";
  private String fromRole = "";

  private String caption = "";
  private String label = "";
  private int index = 0;
  private String description = "";
  private int length = 0;

  private String toRole = "";
  private String note = "";
  private String extra = "";
  private int count = 0;
  private String suffix = "";

  public NamedRelation() {
  }

  public String getFromRole() {
    return fromRole;
  }

  public String getCaption() {
    return caption;
  }

  public void setCaption(String caption) {
    this.caption = caption;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public int getLength() {
    return length;
  }

  public void setLength(int length) {
    this.length = length;
  }

  /**
   * Passes the raw relationship attribute through the inherited resolveName; getRelationship
   * returns it without that step.
   */
  public String getRelationshipName() {
    return resolveName(relationship);
  }

  public String getToRole() {
    return toRole;
  }

  public String getNote() {
    return note;
  }

  public void setNote(String note) {
    this.note = note;
  }

  public String getExtra() {
    return extra;
  }

  public void setExtra(String extra) {
    this.extra = extra;
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public String getSuffix() {
    return suffix;
  }

  public void setSuffix(String suffix) {
    this.suffix = suffix;
  }

  /**
   * The BaseNode constructor runs first, then the Relationship, FromRole and ToRole attributes are
   * read; all other fields keep their defaults.
   */
  public NamedRelation(String name, ParseContext c) {
    super(name, c);
    relationship = c.getAttribute("Relationship");
    fromRole = c.getAttribute("FromRole");
    toRole = c.getAttribute("ToRole");
  }

  public String getRelationship() {
    return relationship;
  }

  @Override
  public Object clone()
      throws CloneNotSupportedException {
    return super.clone();
  }
}
