package ZaldaRia;

/**
 * <!--c-->
 *
 * The Visitor is used when visiting the elements in a Parse Context (Element, Tag, Text, etc)
 * Visitor can be subclassed by a class to take action in various Xml Classes without altering the
 * class hierachy. When an element accepts the visitor object, the visit method is called on that class.
 *
 */
interface Visitor
{
  /**
   * <!--f-->
   *
   * Puts the visitor to action on the given element
   *
   * @param e the element taking action on
   *
   * @throws MappingException if an error occurred from taking action on the element
   */
  void visit(Element e) throws MappingException;
}
