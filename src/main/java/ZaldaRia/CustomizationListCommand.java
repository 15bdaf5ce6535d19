package ZaldaRia;

/** Reads the customizations of a type: getCustomizationId for customizationtype, then getList of those references, one row per record. */
public class CustomizationListCommand extends NetSuiteOperation implements CommandInfo
{
  public String getInfo()
  {
    return "<rsb:info desc='Gets the full records of the customizations of a type.'>"
         + namespaceDeclaration + inputDefinitions
         + "<input name='customizationtype' desc='The customization type, for example entityCustomField or customList.' required='true'/>"
         + "<input name='includeinactives' desc='Whether inactive customizations are included.' default='false'/>"
         + "<output name='*' desc='The values of each customization record.'/>"
         + outputDefinitions + "</rsb:info>";
  }

  public void execute(final RequestContext context) throws ConnectorException
  {
    this.context = context;
    requireValue("customizationtype");
    // The context must also be a ServiceHost; any other context fails here with a
    // ClassCastException.
    ServiceHost host = (ServiceHost) context;
    ResultRow params = new ResultRow();
    params.addAll(context.getRow());
    params.set("customizationtype", context.getValue("customizationtype"));
    params.set("includeinactives", config.getValue("includeinactives"));
    ResultRow[] refs = host.invoke(new CustomizationInfo(), params);
    // No customizations of the type means no getList request and no output rows.
    if (refs.length == 0) return;

    ResultRow list = new ResultRow();
    list.addAll(context.getRow());
    // customizationtype is not passed on to CustomRecordSearch, which reads the type from type#
    // instead.
    list.remove("customizationtype");
    for (int i = 0; i < refs.length; i++) {
      list.set("basereftype#", "CustomizationRef");
      list.set("type#", context.getValue("customizationtype"));
      list.set("internalid#", refs[i].getValue("customizationref_internalid"));
      list.set("scriptid#", "");
    }
    host.execute(new CustomRecordSearch(), list, new RowListener() {
      public void addRecord(ResultRow row) throws ConnectorException {
        String[] names = row.getNames();
        for (int i = 0; i < names.length; i++) {
          // Every value of every field is copied onto the indexed outputs. pushRow then emits one
          // row per record returned.
          for (int j = 0; j < row.getValueCount(names[i]); j++) context.setOutput(names[i] + "#", row.getValueAt(names[i], j));
        }
        context.pushRow();
      }
    });
  }
}
