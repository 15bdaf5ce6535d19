/*
 * Lists custom record types and pushes one output row per record found. Without an internalid or
 * scriptid input, it first runs a CustomizationInfo operation for all custom record types,
 * excluding inactive ones, and turns each result into #-suffixed reference parameters. Otherwise
 * it searches for the ids given. In both cases a CustomRecordSearch follows, and addRecord, called
 * back as the RowListener, fills the shared records list, which each step clears first.
 */
package ZaldaRia;

public class ListCustomRecordTypes extends BaseConnectorCommand implements CommandInfo, RowListener {

    public String getInfo() {
        // place requested XML response into the return string
        StringBuffer desc = new StringBuffer();
        desc.append("<rsb:info                     desc='Lists custom record information for one or many custom record types.'>");
        desc.append("<input name='*'               desc='Inputs may vary for various operations.' />");
        desc.append("<output name='*'              desc='Entities may be returned with many values.' />");
        desc.append("</rsb:info>"); // root
        return desc.toString();
    }

    public void execute(RequestContext ctx) throws ConnectorException {

        // Runs before any access to params or records below.
        prepare(ctx);

        // The list-all path is taken only when neither id was supplied as input; supplying either
        // one selects the direct search.
        if(ctx.inputCount("internalid") == 0 && ctx.inputCount("scriptid") == 0) {
            params.set("customizationtype", "customRecordType");
            params.set("includeinactives","false");
         
            // All customRecord Items for the connectedAccount
            records.clear();
            // records was cleared just before, so the rows read in the loop below come only from
            // this operation.
            runOperation(new CustomizationInfo(), ctx, params, this);

            // The plain keys are removed before the loop writes their #-suffixed forms.
            params.remove("basereftype");
            params.remove("type");
            params.remove("internalid");
            params.remove("scriptid");

            for(int i=0 ; i < records.size(); i++) {
                ResultRow rr = (ResultRow)records.elementAt(i);
                params.set("basereftype#", "CustomizationRef");
                params.set("type#", "customRecordType");
                // The reference ids are read from each CustomizationInfo row's customizationref
                // columns.
                params.set("internalid#", rr.getValue("customizationref_internalid"));
                params.set("scriptid#", rr.getValue("customizationref_scriptid"));
            }
        }
        else {
            // An id that was not supplied is set to an empty string, so in this branch both
            // internalid and scriptid are present for the search.
            if(params.count("internalid") == 0)
                params.set("internalid","");
            if(params.count("scriptid") == 0) {
                params.set("scriptid","");
            }
            params.set("basereftype","CustomizationRef");
            params.set("type","customRecordType");
        }

        // Requests ten sublists. Each one comes back in the column of the same name and is output
        // with an Aggregate suffix.
        params.set("listnames","childrenList,formsList,linksList,managersList,onlineFormsList,parentsList,permissionsList,sublistsList,tabsList,translationsList");
        // Cleared again so the customization rows are not mixed into the search results.
        records.clear();
        runOperation(new CustomRecordSearch(), ctx, params, this);

        for(int j=0 ; j < records.size(); j++) {
            ResultRow rr = (ResultRow)records.elementAt(j);

            // The internalid output comes from the record_internalid column, and Name comes from
            // recordName.
            ctx.setOutput("internalid", rr.getValue("record_internalid"));
            ctx.setOutput("scriptid", rr.getValue("scriptid"));
            ctx.setOutput("Name", rr.getValue("recordName"));
            ctx.setOutput("accessType", rr.getValue("accessType"));
            ctx.setOutput("allowAttachments", rr.getValue("allowAttachments"));
            ctx.setOutput("allowNumberingOverride", rr.getValue("allowNumberingOverride"));
            ctx.setOutput("allowQuickSearch", rr.getValue("allowQuickSearch"));
            ctx.setOutput("description", rr.getValue("description"));
            ctx.setOutput("disclaimer", rr.getValue("disclaimer"));
            // enableInlineEditing is read from the enableDle column.
            ctx.setOutput("enableInlineEditing", rr.getValue("enableDle"));
            ctx.setOutput("enableMailMerge", rr.getValue("enableMailMerge"));
            ctx.setOutput("enableNameTranslation", rr.getValue("enableNameTranslation"));
            ctx.setOutput("enableNumbering", rr.getValue("enableNumbering"));
            ctx.setOutput("includeName", rr.getValue("includeName"));
            ctx.setOutput("isAvailableOffline", rr.getValue("isAvailableOffline"));
            ctx.setOutput("isInactive", rr.getValue("isInactive"));
            ctx.setOutput("isNumberingUpdateable", rr.getValue("isNumberingUpdateable"));
            ctx.setOutput("isOrdered", rr.getValue("isOrdered"));
            ctx.setOutput("numberingCurrentNumber", rr.getValue("numberingCurrentNumber"));
            ctx.setOutput("numberingInit", rr.getValue("numberingInit"));
            ctx.setOutput("numberingMinDigits", rr.getValue("numberingMinDigits"));
            ctx.setOutput("numberingPrefix", rr.getValue("numberingPrefix"));
            ctx.setOutput("numberingSuffix", rr.getValue("numberingSuffix"));
            ctx.setOutput("owner_internalid", rr.getValue("owner_internalid"));
            ctx.setOutput("owner_name", rr.getValue("owner_name"));
            ctx.setOutput("showCreationDate", rr.getValue("showCreationDate"));
            ctx.setOutput("showCreationDateOnList", rr.getValue("showCreationDateOnList"));
            ctx.setOutput("showId", rr.getValue("showId"));
            ctx.setOutput("showLastModified", rr.getValue("showLastModified"));
            ctx.setOutput("showLastModifiedOnList", rr.getValue("showLastModifiedOnList"));
            ctx.setOutput("showNotes", rr.getValue("showNotes"));
            ctx.setOutput("showOwner", rr.getValue("showOwner"));

            ctx.setOutput("childrenListAggregate", rr.getValue("childrenList"));
            ctx.setOutput("formsListAggregate", rr.getValue("formsList"));
            ctx.setOutput("linksListAggregate", rr.getValue("linksList"));
            ctx.setOutput("managersListAggregate", rr.getValue("managersList"));
            ctx.setOutput("onlineFormsListAggregate", rr.getValue("onlineFormsList"));
            ctx.setOutput("parentsListAggregate", rr.getValue("parentsList"));
            ctx.setOutput("permissionsListAggregate", rr.getValue("permissionsList"));
            ctx.setOutput("sublistsListAggregate", rr.getValue("sublistsList"));
            ctx.setOutput("tabsListAggregate", rr.getValue("tabsList"));
            ctx.setOutput("translationsListAggregate", rr.getValue("translationsList"));

            // Each record becomes one output row, and when there are no matches nothing is pushed.
            ctx.pushRow();
        }
    }

    /**
     * Called for each row an operation produces, and rows accumulate until the next
     * records.clear().
     */
    public void addRecord(ResultRow record) throws ConnectorException {
        records.add(record);
    }
}
