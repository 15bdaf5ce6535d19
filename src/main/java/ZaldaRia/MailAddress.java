package ZaldaRia;

public class MailAddress extends ConnectionSettings {
  private String displayName = "";
  private String address = "";
  private String comment = "";
  private int type = 0;

  public MailAddress() {
    this("","","",0);
  }

  public MailAddress(String address) {
    this("", address, "", 0);
  }

  public MailAddress(String address, int type) {
    this("", address, "", type);
  }

  public MailAddress(String displayName,String address,String comment,int type) {
    this.displayName = displayName;
    this.address = address;
    this.comment = comment;
    this.type = type;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getAddress() {
    return address;
  }

  public String getComment() {
    return comment;
  }

  public int getType() {
    return type;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public void setType(int type) {
    this.type = type;
  }
  /**
   * With a display name this gives "name" <address>; with an empty one, the bare address.
   */
  public String toDisplayString(){
    if(displayName.length() > 0){
      return "\"" + displayName + "\" <" + address + ">";
    }else{
      return address;
    }
  }
  /**
   * Only address and type count; displayName and comment are ignored, matching hashCode.
   */
  @Override
  public boolean equals(Object object){
    if(object instanceof MailAddress){
      MailAddress correspondingAddress = (MailAddress)object;
      return address.equals(correspondingAddress.getAddress()) && type == correspondingAddress.getType();
    }else{
      return false;
    }
  }
  @Override
  public int hashCode(){
    return address.hashCode() * 31 + type;
  }
  @Override
  public Object clone() throws CloneNotSupportedException{
    return super.clone();
  }
}
