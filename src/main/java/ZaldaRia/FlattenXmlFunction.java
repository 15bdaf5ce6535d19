package ZaldaRia;

/**
* XML Flattening Function.
*/
public class FlattenXmlFunction extends FunctionBase implements Function {
  /**
   * One flattener is shared by every instance of this class.
   */
  private static final XmlFlattener flattener = new XmlFlattener();

  public FlattenXmlFunction() {
  }

  public String getInfo(){
    return "<rsb:info title='XML_EXTRACT(xml, xpath [, separator])' " +
           "desc='Extracts an XML document using the specified XPath to flatten the XML. A " +
           "comma is used to separate the outputs by default, but this can be changed by specifying the third parameter.'>" +
           "<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />" +
           "<input name='xml' desc='The XML document to extract.' required='true'/>" +
           "<input name='xpath' desc='The XPath used to select the nodes. The nodes selected will be returned in a token-separated list.' required='true'/>" +
           "<input name='separator' desc='The optional token used to separate the items in the flattened response. If this is not specified, the separator will be a comma.' default=','/>" +
           "<output desc='The result of adding the specified parameter value to the attribute value.' xsi:type='string'/>" +
           "</rsb:info>";
  }

  @Override
  public String evaluate(String[] params) throws ConnectorException {
    // Needs at least the xml and the xpath; the separator stays optional.
    if (params.length < 2)
      throw NetsuiteErrorFactory.createException("FLATTENXML", "You must set at least two parameters.", new Object[0]);

    // Drops the xml argument: params ["x", "/a", ";"] become parms ["/a", ";"], with params[0]
    // passed on separately.
    String[] parms = new String[params.length - 1];
    for (int i = 1; i < params.length; i++) {
      parms[i - 1] = params[i];
    }

    return flattener.evaluate(params[0], parms);
  }

}
