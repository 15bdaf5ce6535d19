package ZaldaRia;

/** The callbacks XmlParser makes while it reads a document; element names are the qualified names as written. */
public interface XmlHandler {

  void startElement(String uri, String local, String name, boolean hasAttributes);

  void endElement(String uri, String local, String name, boolean hasAttributes);

  void characters(String text);

  default void comment(String text) {}

  default void error(int code, String message) {}

  default void entity(String name, String[] value) {}

  default void ignorableWhitespace(String text) {}

  default void meta(String text) {}

  default void startPrefixMapping(String prefix, String uri) {}

  default void endPrefixMapping(String prefix) {}

  default void specialSection(String name, String text) {}

  default void rawData(byte[] data) {}
}
