/*
 * Lists custom field definitions as output items. execute loads its inputs and then fills the
 * reference keys in one of two ways: from the customfieldtype attribute, or, without it, from one
 * CustomizationInfo query per customization type. It then runs a single CustomRecordSearch and
 * copies each result row into context attributes before pushing it as an item. Both operations
 * report their rows through addRecord, which appends to the shared records vector, so records is
 * cleared before each run and read only after the run returns.
 */
package ZaldaRia;

import java.util.Vector;

public class CustomFieldLister extends BaseConnectorCommand implements Describable, RowListener
{
  /**
   * Returns the command's rsb:info description, which declares wildcard inputs and outputs because
   * the accepted parameters vary with the operation.
   */
  public String getInfo()
  {
      StringBuffer sb = new StringBuffer();
      sb.append("<rsb:info ");
      sb.append("                    desc='Lists custom record information for one or many custom record types.'>");
      sb.append("<input name='*'               desc='Inputs may vary for various operations.' />");
      sb.append("<output name='*'              desc='Entities may be returned with many values.' />");
      sb.append("</rsb:info>");
      return sb.toString();
  }

  public void execute(RequestContext ctx) throws ConnectorException
  {
    // loadInputs runs first because the branches below add keys to inputs or remove them, and both
    // operations are then run with that same collection.
    loadInputs(ctx);
    // v holds one customization type per field reference, in the order the references are added;
    // the output loop pairs it with search rows by position.
    Vector v = new Vector();
    // The customfieldtype attribute is read from ctx directly, not from inputs, and it decides
    // which way the reference keys are filled.
    if (ctx.getAttribute("customfieldtype") == null)
    {
      // No type given: collect the references of every custom field of each customization type.
      String[] ops = {"crmCustomField", "entityCustomField", "itemCustomField", "itemNumberCustomField", "itemOptionCustomField", "otherCustomField", "transactionBodyCustomField", "transactionColumnCustomField"};
      // The plain reference keys are removed before any operation runs, so those operations see
      // only the '#' keys set below.
      inputs.remove("basereftype");
      inputs.remove("type");
      inputs.remove("internalid");
      inputs.remove("scriptid");
      for (int i = 0; i < ops.length; i++)
      {
        // Each pass reuses the same inputs and overwrites customizationtype with the current entry
        // of ops.
        inputs.set("customizationtype", ops[i]);
        inputs.set("includeinactives", "false");
        // records must be emptied before each run because addRecord only appends; without this,
        // rows from earlier types would be read again in the loop below.
        records.clear();
        // Passing this as the listener routes each returned row to addRecord.
        runOperation(new CustomizationInfo(), ctx, inputs, this);
        for (int j = 0; j < records.size(); j++)
        {
          ResultRow r = (ResultRow)records.elementAt(j);
          // For each reference, the '#' keys take its type and ids and v gains the type; two
          // crmCustomField rows followed by one entityCustomField row leave v holding
          // crmCustomField twice, then entityCustomField.
          inputs.set("basereftype#", "CustomizationRef");
          inputs.set("type#", ops[i]);
          inputs.set("internalid#", r.getValue("customizationref_internalid"));
          inputs.set("scriptid#", r.getValue("customizationref_scriptid"));
          v.add(ops[i]);
        }
      }
    }
    else
    {
      // With a type given, internalid and scriptid are set to empty strings only when absent, so
      // values from the caller are kept and both keys exist for the search.
      if (inputs.count("internalid") == 0) inputs.set("internalid", "");
      if (inputs.count("scriptid") == 0) inputs.set("scriptid", "");
      inputs.set("type", ctx.getAttribute("customfieldtype"));
      inputs.set("basereftype", "CustomizationRef");
      // v gets a single entry here, so only the first search row receives CustomFieldType and
      // later rows get null from the check in the output loop.
      v.add(ctx.getAttribute("customfieldtype"));
    }
      // Requests five lists from the search; they are read back as the five Aggregate attributes
      // at the end of each row.
      inputs.set("listnames","deptAccessList,itemsList,roleaccesslist,subAccessList,translationsList");
      // Clearing drops the CustomizationInfo rows so that records holds only search rows when the
      // loop reads it.
      records.clear();
      runOperation(new CustomRecordSearch(), ctx, inputs, this);
      for (int i=0; i<records.size(); i++)
      {
        ResultRow r = (ResultRow)records.elementAt(i);
        // Most attributes copy the column of the same name; the exceptions are Internalid, which
        // comes from record_internalid, and the lower-case scriptid and description columns.
        ctx.setAttribute("Internalid", r.getValue("record_internalid"));  
        ctx.setAttribute("Scriptid", r.getValue("scriptid"));
        ctx.setAttribute("Label", r.getValue("Label"));
        ctx.setAttribute("Description", r.getValue("description"));
        ctx.setAttribute("Help", r.getValue("Help"));
        // Takes the type for row i from v by position and falls back to null when there are more
        // rows than entries, which keeps elementAt from being called out of range.
        ctx.setAttribute("CustomFieldType", i<v.size()?(String)v.elementAt(i):null);  
        ctx.setAttribute("AccessLevel", r.getValue("AccessLevel"));
        ctx.setAttribute("CheckSpelling", r.getValue("CheckSpelling"));
        ctx.setAttribute("DefaultChecked", r.getValue("DefaultChecked"));
        ctx.setAttribute("DefaultSelection_InternalId", r.getValue("DefaultSelection_InternalId"));
        ctx.setAttribute("DefaultSelection_Name", r.getValue("DefaultSelection_Name"));
        ctx.setAttribute("DefaultValue", r.getValue("DefaultValue"));
        ctx.setAttribute("DisplayType", r.getValue("DisplayType"));
        ctx.setAttribute("DynamicDefault", r.getValue("DynamicDefault"));
        ctx.setAttribute("FieldType", r.getValue("FieldType"));
        ctx.setAttribute("GlobalSearch", r.getValue("GlobalSearch"));
        ctx.setAttribute("IsFormula", r.getValue("IsFormula"));
        ctx.setAttribute("IsMandatory", r.getValue("IsMandatory"));
        ctx.setAttribute("IsParent", r.getValue("IsParent"));
        ctx.setAttribute("ItemSubType", r.getValue("ItemSubType"));
        ctx.setAttribute("MaxLength", r.getValue("MaxLength"));
        ctx.setAttribute("MaxValue", r.getValue("MaxValue"));
        ctx.setAttribute("MinValue", r.getValue("MinValue"));
        ctx.setAttribute("Owner_Name", r.getValue("Owner_Name"));
        ctx.setAttribute("Owner_InternalId", r.getValue("Owner_InternalId"));
        ctx.setAttribute("SelectRecordType_InternalId", r.getValue("SelectRecordType_InternalId"));
        ctx.setAttribute("SelectRecordType_Name", r.getValue("SelectRecordType_Name"));
        ctx.setAttribute("StoreValue", r.getValue("StoreValue"));
        ctx.setAttribute("ShowInList", r.getValue("ShowInList"));
        ctx.setAttribute("Subtab_Name", r.getValue("Subtab_Name"));
        ctx.setAttribute("Subtab_InternalId", r.getValue("Subtab_InternalId"));
        ctx.setAttribute("RecType_InternalId", r.getValue("RecType_InternalId"));
        ctx.setAttribute("RecType_Name", r.getValue("RecType_Name"));
        ctx.setAttribute("AvailableExternally", r.getValue("AvailableExternally"));
        ctx.setAttribute("AppliesToContact", r.getValue("AppliesToContact"));
        ctx.setAttribute("AppliesToTask", r.getValue("AppliesToTask"));
        ctx.setAttribute("AppliesToMfgProjectTask", r.getValue("AppliesToMfgProjectTask"));
        ctx.setAttribute("AppliesToProjectTask", r.getValue("AppliesToProjectTask"));
        ctx.setAttribute("AppliesToPhoneCall", r.getValue("AppliesToPhoneCall"));
        ctx.setAttribute("AppliesToEvent", r.getValue("AppliesToEvent"));
        ctx.setAttribute("AppliesToCase", r.getValue("AppliesToCase"));
        ctx.setAttribute("AppliesToCampaign", r.getValue("AppliesToCampaign"));
        ctx.setAttribute("AppliesPerKeyword", r.getValue("AppliesPerKeyword"));
        ctx.setAttribute("AppliesToSolution", r.getValue("AppliesToSolution"));
        ctx.setAttribute("AppliesToAllItems", r.getValue("AppliesToAllItems"));
        ctx.setAttribute("AppliesToSerialized", r.getValue("AppliesToSerialized"));
        ctx.setAttribute("AppliesToStatement", r.getValue("AppliesToStatement"));
        ctx.setAttribute("AppliesToLots", r.getValue("AppliesToLots"));
        ctx.setAttribute("AppliesToGiftCerts", r.getValue("AppliesToGiftCerts"));
        ctx.setAttribute("AppliesToInventory", r.getValue("AppliesToInventory"));
        ctx.setAttribute("AppliesToService", r.getValue("AppliesToService"));
        ctx.setAttribute("AppliesToOtherCharge", r.getValue("AppliesToOtherCharge"));
        ctx.setAttribute("AppliesToGroup", r.getValue("AppliesToGroup"));
        ctx.setAttribute("AppliesToKit", r.getValue("AppliesToKit"));
        ctx.setAttribute("AppliesToItemAssembly", r.getValue("AppliesToItemAssembly"));
  
        ctx.setAttribute("AppliesToCustomer", r.getValue("AppliesToCustomer"));
        ctx.setAttribute("AppliesToProject", r.getValue("AppliesToProject"));
        ctx.setAttribute("AppliesToVendor", r.getValue("AppliesToVendor"));
        ctx.setAttribute("AppliesToEmployee", r.getValue("AppliesToEmployee"));
        ctx.setAttribute("AppliesToOtherName", r.getValue("AppliesToOtherName"));
        ctx.setAttribute("AppliesToPartner", r.getValue("AppliesToPartner"));
        ctx.setAttribute("AppliesToWebSite", r.getValue("AppliesToWebSite"));
        ctx.setAttribute("AppliesToPriceList", r.getValue("AppliesToPriceList"));
        ctx.setAttribute("AppliesToIssue", r.getValue("AppliesToIssue"));
        
        ctx.setAttribute("BodyPurchase", r.getValue("BodyPurchase"));
        ctx.setAttribute("BodySale", r.getValue("BodySale"));
        ctx.setAttribute("BodyOpportunity", r.getValue("BodyOpportunity"));
        ctx.setAttribute("BodyJournal", r.getValue("BodyJournal"));
        ctx.setAttribute("BodyExpenseReport", r.getValue("BodyExpenseReport"));
        ctx.setAttribute("BodyStore", r.getValue("BodyStore"));
        ctx.setAttribute("BodyTransferOrder", r.getValue("BodyTransferOrder")); 
        ctx.setAttribute("BodyItemReceipt", r.getValue("BodyItemReceipt"));
        ctx.setAttribute("BodyItemReceiptOrder", r.getValue("BodyItemReceiptOrder"));
        ctx.setAttribute("BodyItemFulfillment", r.getValue("BodyItemFulfillment"));
        ctx.setAttribute("BodyItemFulfillmentOrder", r.getValue("BodyItemFulfillmentOrder")); 
        ctx.setAttribute("BodyInventoryAdjustment", r.getValue("BodyInventoryAdjustment")); 
        ctx.setAttribute("BodyAssemblyBuild", r.getValue("BodyAssemblyBuild")); 
        ctx.setAttribute("BodyPrintFlag", r.getValue("BodyPrintFlag")); 
        ctx.setAttribute("BodyPickingTicket", r.getValue("BodyPickingTicket")); 
        ctx.setAttribute("BodyPrintPackingSlip", r.getValue("BodyPrintPackingSlip")); 
        ctx.setAttribute("BodyCustomerPayment", r.getValue("BodyCustomerPayment")); 
        ctx.setAttribute("BodyVendorPayment", r.getValue("BodyVendorPayment")); 
        ctx.setAttribute("BodyDeposit", r.getValue("BodyDeposit")); 
        ctx.setAttribute("BodyBom", r.getValue("BodyBom")); 
        ctx.setAttribute("BodyPrintStatement", r.getValue("BodyPrintStatement")); 
        ctx.setAttribute("ColExpense", r.getValue("ColExpense"));
        ctx.setAttribute("ColPurchase", r.getValue("ColPurchase"));
        ctx.setAttribute("ColSale", r.getValue("ColSale"));
        ctx.setAttribute("ColOpportunity", r.getValue("ColOpportunity"));
        ctx.setAttribute("ColStore", r.getValue("ColStore"));
        ctx.setAttribute("ColStoreHidden", r.getValue("ColStoreHidden"));
        ctx.setAttribute("ColJournal", r.getValue("ColJournal"));
        ctx.setAttribute("ColBuild", r.getValue("ColBuild"));
        ctx.setAttribute("ColExpenseReport", r.getValue("ColExpenseReport"));
        ctx.setAttribute("ColTime", r.getValue("ColTime"));
        ctx.setAttribute("ColTransferOrder", r.getValue("ColTransferOrder"));
        ctx.setAttribute("ColItemReceipt", r.getValue("ColItemReceipt"));
        ctx.setAttribute("ColItemReceiptOrder", r.getValue("ColItemReceiptOrder"));
        ctx.setAttribute("ColItemFulfillment", r.getValue("ColItemFulfillment"));
        ctx.setAttribute("ColItemFulfillmentOrder", r.getValue("ColItemFulfillmentOrder"));
        ctx.setAttribute("ColPrintFlag", r.getValue("ColPrintFlag"));
        ctx.setAttribute("ColPickingTicket", r.getValue("ColPickingTicket"));
        ctx.setAttribute("ColPackingSlip", r.getValue("ColPackingSlip"));
        ctx.setAttribute("ColReturnForm", r.getValue("ColReturnForm"));
        ctx.setAttribute("ColStoreWithGroups", r.getValue("ColStoreWithGroups"));
        ctx.setAttribute("ColGroupOnInvoices", r.getValue("ColGroupOnInvoices"));
        ctx.setAttribute("ColKitItem", r.getValue("ColKitItem"));
        ctx.setAttribute("ColAllItems", r.getValue("ColAllItems"));
        ctx.setAttribute("ColOptionLabel", r.getValue("ColOptionLabel"));
        ctx.setAttribute("ColTimeGroup", r.getValue("ColTimeGroup"));
        
        
        // These attributes carry the list columns requested through listnames; the column names
        // read here are capitalised differently from the names in that request.
        ctx.setAttribute("DeptAccessListAggregate", r.getValue("DeptAccessList")); 
        ctx.setAttribute("ItemsListAggregate", r.getValue("ItemsList")); 
        ctx.setAttribute("RoleAccessListAggregate", r.getValue("RoleAccessList")); 
        ctx.setAttribute("SubAccessListAggregate", r.getValue("SubAccessList")); 
        ctx.setAttribute("TranslationsListAggregate", r.getValue("TranslationsList")); 
         // All of a row's attributes are set before pushItem emits the item for that row.
         ctx.pushItem();
      }
  }


  /**
   * RowListener callback used by both operations; it appends each row as given, so the caller must
   * clear records before every run.
   */
  public void addRecord(ResultRow record) throws ConnectorException
  {
    records.add(record);
  }
}
