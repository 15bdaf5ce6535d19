package ZaldaRia;

/** The XML value of an aggregate column and the path of the element to write from it ("/[1]": the root). */
public class XPathBuilder {

  private String options = "";
  private String input = "";
  private String path = "/[1]";

  public void setOptions(String options) {
    this.options = options;
  }

  public void setInput(String input) {
    this.input = input == null ? "" : input;
  }

  public String getInput() {
    return input;
  }

  public void setPath(String path) {
    this.path = path;
  }
}
