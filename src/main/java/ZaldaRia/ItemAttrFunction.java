/*
 * Returns the single value of an attribute reference, rejecting both arrays and absent values.
 */
package ZaldaRia;

class ItemAttrFunction
  implements ValuesFunction
{
  public String evaluate(String[] value, String[] params)
    throws ConnectorException
  {
    // More than one value means the name refers to an array, which must be read as a count or an
    // indexed element instead.
    if (value.length > 1) {
      throw NetsuiteErrorFactory.createException("rsb:evaluation", "Trying to access an array as a value. Please use name# to get the count, or name#1 to reference a value.", new Object[0]);
    }
    // An empty array or a null first entry counts as a missing attribute.
    if ((value.length > 0) && (value[0] != null)) {
      return value[0];
    }
    throw NetsuiteErrorFactory.createException("rsb:evaluation", "Trying to access the value of an attribute that does not exist.", new Object[0]);
  }
  
  public String getInfo()
  {
    return "<rsb:info title='[item.attr]' descr='Gets the value of the attribute specified.'/>";
  }
}
