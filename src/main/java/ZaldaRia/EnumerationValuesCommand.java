package ZaldaRia;

/** Command ENUMERATIONVALUES: the values of an enumeration (simple type) of the NetSuite schemas, with the connection's settings. */
public class EnumerationValuesCommand extends BaseConnectorCommand implements RowListener {

  public String getInfo() {
    return "<rsb:info desc='Lists the values of an enumeration in the NetSuite schemas.'>"
        + "<input name='type' desc='The name of the enumeration, for example GetAllRecordType.' required='true'/>"
        + "<output name='value' desc='A value of the enumeration.'/>"
        + "</rsb:info>";
  }

  public void execute(RequestContext ctx) throws ConnectorException {
    // Runs before params is filled and before the operation starts.
    initialize(ctx);
    // An empty type counts as missing.
    if (StringUtils.isNullOrEmpty(ctx.getValue("type")))
      throw NetsuiteErrorFactory.createException("EnumerationValues", "Specify a value for {0}", new Object[] { "type" });
    params.set("type", ctx.getValue("type"));
    runOperation(new NetsuiteListsSchema(), ctx, params, this);
  }

  /**
   * Each result row becomes one output row with the single field value.
   */
  public void addRecord(ResultRow row) throws ConnectorException {
    context.setOutput("value", row.getValue("value"));
    context.pushRow();
  }
}
