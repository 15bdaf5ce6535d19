package ZaldaRia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class NetsuiteSearchConnector extends BaseConnectorCommand implements CommandInfo, RowListener  {
  private static final int MAX_PAGE_SIZE = 100;
  private static final int LIST_PAGE_SIZE = 25;
  //Key = table, Value = columns
  private Hashtable<String, Hashtable<String, FieldMapping>> searchColumnsByTable = new Hashtable<String, Hashtable<String, FieldMapping>>();
  private Hashtable<String, Hashtable<String, FieldMapping>> bodyColumnsByTable = new Hashtable<String, Hashtable<String, FieldMapping>>();
  private List<FieldMapping> dateColumns = new ArrayList<FieldMapping>();
  private String tableName = "";
  private String apiVersion = "";
  private String countMode = "";
  private String lineRecordId = null;
  private int lineNumber = 0;
 
  public String getInfo() {
    return "";
  }

  public void execute(RequestContext context) throws ConnectorException {
    initialize(context);
    loadMetadata(context);    
    
    //Get the API version
    String tableVersion = "";
    if (!StringUtils.isNullOrEmpty(settings.getProperty("version"))) {
      apiVersion = settings.getProperty("version");      
    } 
    boolean includeCustomFields = StringUtils.toBoolean(settings.getProperty("IncludeCustomFieldColumns"), false);
    
    tableName = context.getInput("table");
    String listName = "";
    
    //Get the requested table's information
    params.set("tablename", tableName);
    params.set("connectionobject", NetSuiteEndpoints.getConnectionObject(context));
    results.clear();
    ((ServiceHost)context).execute(new NetSuiteTableLister(), params, this);      
    if (results.size() == 0) {
      throw new InvalidCriteriaException("Unable to find a table that matches " + tableName + ".");
    }
    if (results.size() > 1) {
      throw new InvalidCriteriaException("Only one table was requested yet information for multiple tables was returned when looking for " + tableName + ".");
    }
    CacheEntry currentTableInfo = (CacheEntry)results.elementAt(0);
    tableName = currentTableInfo.getValue("tablename");
    
    if (StringUtils.toBoolean(currentTableInfo.getValue("ishidden"), true)) {
      throw new InvalidCriteriaException("The table [" + tableName + "] is currently marked as hidden. Please try setting the IncludeChildTables connection property to True.");
    }
    
    boolean isCustomTable = StringUtils.toBoolean(currentTableInfo.getValue("iscustomtable"), false);
    
    //Check to see if the user has specified to list/retrieve aggregate columns or not.
    boolean listAndRetrieveAggregateCols = false;
    if (!StringUtils.isNullOrEmpty(settings.getProperty("aggregateColumnMode")) && settings.getProperty("aggregateColumnMode").equalsIgnoreCase("ListAndRetrieve")) {
      listAndRetrieveAggregateCols = true;
    }
    
    //Get the list of allowed columns
    params.set("query:table", tableName);
    results.clear();
    ((ServiceHost)context).execute(new ListColumnsCommand(), params, this);      
    
    //Get the query's state (normal or join)
    CacheEntry queryInfo = ((ServiceHost)context).getCache().getEntry("_query");
    if (queryInfo.getValue(NetsuiteSearchTranslator.CRITERIA_PROPERTY) == null) {
      translateQuery(context, queryInfo);
    }
    String[] joinTables = new String[0];
    
    if (StringUtils.toBoolean(queryInfo.getValue("IsJoin"), false)) {
      joinTables = StringUtils.split(queryInfo.getValue("NetsuiteJoinTables"), ',');
      params.set("isjoin", "true"); 
      for (int tableIndex = 0; tableIndex < joinTables.length; tableIndex++) {
        Hashtable searchColumnsForThisTable = new Hashtable();
        Hashtable bodyColumnsForThisTable = new Hashtable();
        
        String joinTable = joinTables[tableIndex].substring(0, joinTables[tableIndex].indexOf('='));
        params.set("tablename", joinTable);
      
        //Get the list of allowed columns
        ResultRow[]rc = ((ServiceHost)context).fetch(new ListColumnsCommand(), params);
        collectCustomColumns(rc, searchColumnsForThisTable);        
        this.searchColumnsByTable.put(joinTable, searchColumnsForThisTable);
        collectSearchColumns(rc, bodyColumnsForThisTable);        
        this.bodyColumnsByTable.put(joinTable, bodyColumnsForThisTable);        
      }
    } else {
      Hashtable searchColumnsForThisTable = new Hashtable();
      Hashtable bodyColumnsForThisTable = new Hashtable();
      params.set("query:table", tableName);      
      //Get the list of allowed columns
      ResultRow[]rc = ((ServiceHost)context).fetch(new ListColumnsCommand(), params);
      collectCustomColumns(rc, searchColumnsForThisTable);        
      this.searchColumnsByTable.put(tableName, searchColumnsForThisTable);
      collectSearchColumns(rc, bodyColumnsForThisTable);        
      this.bodyColumnsByTable.put(tableName, bodyColumnsForThisTable);
    }       
    params.set("limit", queryInfo.getValue("limit"));
      
    //Set the page size
    if (!StringUtils.isNullOrEmpty(settings.getProperty("pagesize"))) {
      params.set("pagesize", settings.getProperty("pagesize"));
    } else {
      //A listname means it's a subtable
      if (!StringUtils.isNullOrEmpty(currentTableInfo.getValue("listname"))) {      
        params.set("pagesize", LIST_PAGE_SIZE + "");
      }
      else
        params.set("pagesize", MAX_PAGE_SIZE + "");
    }
    
    //Set the list name to push the data on
    if (!StringUtils.isNullOrEmpty(currentTableInfo.getValue("listname"))) {
      listName = currentTableInfo.getValue("listname");
      listAndRetrieveAggregateCols = true;
      params.set("pushOnList", listName);
    }
    
    //Build the list of columns if needed    
    String listNames = "";
    if (listAndRetrieveAggregateCols) {
      listNames = buildAggregateColumnList(listName, includeCustomFields);
    }
    params.set("listnames", listNames);
      
    //Get the count mode
    countMode = queryInfo.getValue("NetsuiteCount");
    String filterOn = "";
    if (!StringUtils.toBoolean(settings.getProperty("supportenhancedsql"), false) && StringUtils.toBoolean(queryInfo.getValue("NetsuiteClientFilter"), false)) {
      filterOn = queryInfo.getValue("CriteriaTempDB");
    }
    //NetSuite counts the records its search matched, not the lines of their lists
    if (!StringUtils.isNullOrEmpty(currentTableInfo.getValue("listname"))) {
      countMode = "None";
    }
    if (countMode.equals("CountOnly")) {
      //Limit the number of records that the search returns
      params.set("pagesize", "10");
    }
        
    //If there are still results to be processed, get the next rows
    if (!StringUtils.isNullOrEmpty(context.getInput("rows@next"))) {
      String[] nextRows = StringUtils.split(context.getInput("rows@next"), '|');
      fetchPage(nextRows[0], nextRows[1]);
    }
    else {
      if (listAndRetrieveAggregateCols && !countMode.equals("CountOnly")) {
        params.set("bodyfieldsonly", "false");
      }
      
      CommandInfo op = new SearchOperation();
      
      String sourceSearchName = currentTableInfo.getValue("searchname");
      
      
      //If there is a list name and we got here, then this is a subtable, so we need to treat it as such.
      if (!StringUtils.isNullOrEmpty(listName) && tableName.endsWith("_" + listName)) {
        params.set("bodyfieldsonly", "false");
      }
      
      //Set the namespace
      String recordType = tableName;
      String nameSpace = currentTableInfo.getValue("namespaceuri");
      if (!StringUtils.isNullOrEmpty(sourceSearchName)) {
        if ((sourceSearchName.equals("TransactionSearchAdvanced")) && !StringUtils.isNullOrEmpty(currentTableInfo.getValue("searchtype"))) {
          nameSpace = String.format("urn:sales_%1$s.transactions.webservices.netsuite.com", apiVersion);
        } else if ((sourceSearchName.equals("ItemSearchAdvanced")) && !StringUtils.isNullOrEmpty(currentTableInfo.getValue("searchtype"))) {
          nameSpace = String.format("urn:accounting_%1$s.lists.webservices.netsuite.com", apiVersion);          
        } else if (sourceSearchName.equals("GetAll")) {
          recordType = currentTableInfo.getValue("searchtype");
          op = new GetAllOperation();
        } else if (sourceSearchName.equals("GetList") && isCustomTable) { 
          op = new CustomRecordSearch();          
        }
      }
      
      //These variables hold the select field list, join statements, and WHERE criteria
      String xSelect = "";
      String joinSearch = "";
      String whereParams = queryInfo.getValue("NetsuiteCriteria");
            
      //If the table is a custom table, the recordType should be set to the customrecord form.
      if (isCustomTable) {
        recordType = "CustomRecord";
      }
      
      if (StringUtils.toBoolean(queryInfo.getValue("IsJoin"), false)) {
        //Get the joined fields to select.
        joinSearch = queryInfo.getValue("NetsuiteColumns");
      } else {
        params.set("query:table", tableName);
        dateColumns = collectDateColumns(((ServiceHost)context).fetch(new ListColumnsCommand(), params));
      }
      
      //If the saved search ID isn't empty, then set it.  Otherwise, set it to empty    
      String searchIdText = "";
      if (!StringUtils.isNullOrEmpty(context.getInput("savedsearchid"))) {
        searchIdText = " platformSearch:savedSearchId=\"" + StringUtils.escapeXml(context.getInput("savedsearchid")) + "\"";
      }
      
      if (op instanceof SearchOperation) {
        //Build the full records type and tail part of the search.
        //This is the main part of the query
        String searchXml = String.format("<search xmlns=\"urn:messages_%1$s.platform.webservices.netsuite.com\">\r\n" +
                "  <searchRecord xmlns:platformSearch=\"%2$s\" xsi:type=\"platformSearch:%3$s\"%4$s>\r\n"+            
                    "%5$s" + //Where Criteria,
                    "%6$s" + //Join fields
                    "  </searchRecord>\r\n" +
                    "</search>", apiVersion, nameSpace, sourceSearchName, searchIdText, whereParams, joinSearch);
        
        params.set("query", searchXml);        
      } else if (op instanceof GetAllOperation) {
        params.set("recordtype", recordType);
      } else if(op instanceof CustomRecordSearch) {
        if (isCustomTable) {
          params.set("basereftype", "CustomizationRef");
          params.set("type", "customList");
          params.set("internalid", currentTableInfo.getValue("internalid"));
          params.set("scriptid", "");
          params.set("pushonlist", "customValueList");

        }
      }      
      
      //Run the search      
      results.clear();
      runOperation(op, context, params, this);
    }
    
    //Convert the results and 
    if (countMode.equals("CountOnly")) {
      if (results.size() > 0) {
        context.setOutput("count", ((CacheEntry)results.elementAt(0)).getValue("totalrecords"));
      }
      else {
        context.setOutput("count", "0");
      }
      //Return the result
      context.pushRow();
    } else if (isCustomTable && currentTableInfo.getValue("searchname").equals("GetList")) {
      
      emitCustomValueList(filterOn);
      
    } else if (joinTables.length > 0) {
      boolean foundRows = false;
      while (!foundRows && results.size() > 0) {
        //If there are joins, apply join-level filters
        foundRows = applyJoinFilters(joinTables, filterOn);
        
        //If nothing was emitted, get the next result set
        if (!foundRows && results.size() > 0) {
          CacheEntry rr = (CacheEntry)results.elementAt(results.size() - 1);
          if (!(StringUtils.isNullOrEmpty(rr.getValue("searchid")) || StringUtils.isNullOrEmpty(rr.getValue("pageindex")))) {
            fetchPage(rr.getValue("searchid"), rr.getValue("pageindex"));
          }
        }
      }
    } else if (!StringUtils.isNullOrEmpty(listName)) {
      //Handle subtables
      while (!emitItemList(listName, filterOn) && results.size() > 0) {    
        CacheEntry rr = (CacheEntry)results.elementAt(0);
        String pageIndex = rr.getValue("pageindex");
        String searchId = rr.getValue("searchid");
        if (pageIndex == null || searchId == null) {
          break;
        } else {
          fetchPage(searchId, pageIndex);    
        }
      }
    } else {
      //Write custom fields to the row, and return the result.
      emitRecords(filterOn);
    }
  }
  
  private void fetchPage(String searchId, String pageIndex) throws ConnectorException {
    params.set("searchid", searchId);
    params.set("pageindex", pageIndex);    
    results.clear();
    runOperation(new SearchMoreWithId(), outputContext, params, this);       
  }
  
  private boolean applyJoinFilters(String[] joinTables, String filterOn) throws ConnectorException {
    boolean recordsEmitted = false;
    ArrayList tables = new ArrayList();
    for (int tableIndex = 0; tableIndex < joinTables.length; tableIndex++) {
      TableInfo info = loadTableInfo(outputContext, joinTables[tableIndex].substring(0, joinTables[tableIndex].indexOf('=')), joinTables[tableIndex].substring(joinTables[tableIndex].indexOf('=') + 1)); 
      tables.add(info);
    }
    
    for (int i=0; i < results.size(); i++) {
      CacheEntry myRecord  = (CacheEntry)results.elementAt(i);
      writeRecordFields(myRecord, 0, tables);
      outputContext.setOutput("filter@client", filterOn);
      outputContext.pushRow();
      recordsEmitted = true;
    }
    
    return recordsEmitted;
  }
  
  private void emitRecords(String filterOn) throws ConnectorException {
    for (int i=0; i < results.size(); i++) {
      CacheEntry myRecord = (CacheEntry)results.elementAt(i);
      writeRecordFields(myRecord, 0, null);        
      outputContext.setOutput("filter@client", filterOn);
      //Return the row
      outputContext.pushRow();
    }
  }
  
  private boolean emitItemList(String listName, String filterOn) throws ConnectorException {
    boolean foundRecords = false;
    
    int apiYear = 2013;
    if (apiVersion.length() >= 4) {
      apiYear = StringUtils.toInt(apiVersion.substring(0, 4));
    }
    
    //Name of the objects inside the list. For item, expense and line lists it is taken from the
    //first field of the nested type definition of the list.
    String aggregateObjectName = "item";
    
    if (listName.equals("itemList") || listName.equals("expenseList") || listName.equals("lineList")) {
      //Get the object name of items for subtables
      ComplexTypeDef recordType = (ComplexTypeDef)getTypeDefinition(tableName.substring(0, tableName.indexOf('_')));
      for (int i = 0; i < recordType.elements.size(); i++) {
        FieldDef field = (FieldDef)recordType.elements.elementAt(i);
        if (listName.equals(field.name)) {
          if (field.baseType != null) {
            ComplexTypeDef nestedObjectDef = (ComplexTypeDef)field.baseType;
            
            if (nestedObjectDef.elements.size() > 0) {
              FieldDef firstListField = (FieldDef)nestedObjectDef.elements.elementAt(0);
              aggregateObjectName = firstListField.name;
            }
          }
        }
      }
    }
    
    for (int i = 0; i < results.size(); i++) {
      CacheEntry myRecord = (CacheEntry)results.elementAt(i);
      
      //Get the list of fields returned for the item list
      Vector keys = myRecord.getKeys("netsuite:" + listName + "_*");
      if (keys.size() > 0) {
        foundRecords = true;
        
        int uniqueId = 1;
        
        //Get a list of table level fields
        Hashtable searchValueFields = bodyColumnsByTable.get(tableName);
        Hashtable fields = searchColumnsByTable.get(tableName);
        
        //Write table columns
        writeRecordFields(myRecord, 0, null);
        
        //Loop through the fields, and clear out empty values which would create invalid null objects
        for (int j = 0; j < keys.size(); j++) {
          if (myRecord.getValueCount((String)keys.elementAt(j)) > 0) {
            String key = ((String)keys.elementAt(j));
            String value = myRecord.getValueAt(key, 1);          
            String columnName = key.substring(9);
            
            //Try to clean-up the column name, if possible
            if (searchValueFields.containsKey(columnName)) {
              columnName = ((FieldMapping)searchValueFields.get(columnName)).columnName;
            }
            
            outputContext.setOutput(columnName, value);
          } else {
            keys.removeElementAt(j--);
          }
        }

        //Now, write custom field columns
        writeCustomFields(apiYear, fields, myRecord, "netsuite:" + listName + "_" + aggregateObjectName + "_", "");
        
        for (FieldMapping field : dateColumns) {
          String dateString = outputContext.getItem().getValue(field.columnName);
          if (!StringUtils.isNullOrEmpty(dateString)) { //If there is a value
            outputContext.setOutput(field.columnName, dateString.substring(0, 10)); //Write the date without the time.
          }
        }
        
        //Number the list rows within their record
        lineNumber = myRecord.getValue("record_internalid") != null && myRecord.getValue("record_internalid").equals(lineRecordId) ? lineNumber + 1 : 1;
        lineRecordId = myRecord.getValue("record_internalid");
        outputContext.setOutput("listid", "" + lineNumber);
        
        outputContext.setOutput("filter@client", filterOn);
        
        outputContext.pushRow();        
      }
    }
    return foundRecords;
  }

  private void emitCustomValueList(String filterOn) throws ConnectorException {
    for (int i = 0; i < results.size(); i++) {
      CacheEntry myRecord = (CacheEntry)results.elementAt(i);
      outputContext.setOutput("value", myRecord.getValue("customValueList_customValue_value"));
      outputContext.setOutput("valueId", myRecord.getValue("customValueList_customValue_valueId"));
      outputContext.setOutput("isInactive", myRecord.getValue("customValueList_customValue_isInactive"));
      outputContext.setOutput("abbreviation", myRecord.getValue("customValueList_customValue_abbreviation"));
      outputContext.setOutput("filter@client", filterOn);
      outputContext.pushRow();
    }
  }
  
  private void writeRecordFields(CacheEntry myRecord, int foundPos, ArrayList<TableInfo> joinTableInfos) throws ConnectorException {       
    int apiYear = 2013;
    if (apiVersion.length() >= 4) {
      apiYear = StringUtils.toInt(apiVersion.substring(0, 4));
    }
    //Loop through each field, and put the value if there is exactly one
    Vector keys = myRecord.getKeys("netsuite:*");
    for (int j = 0; j < keys.size(); j++) {
      String key = (String)keys.elementAt(j);
      if (myRecord.getValueCount(key) == 1) {
        String value = myRecord.getValue(key);
        String columnName = key.substring(9);
        if (columnName.contains("_searchvalue")) {
          columnName = columnName.replaceAll("_searchvalue", "");
        }
        outputContext.setOutput(columnName, value);
      }      
    }      
    
    keys = myRecord.getKeys("netsuite:record_*");
    for (int j = 0; j < keys.size(); j++) {
      String key = (String)keys.elementAt(j);
      String columnName = key.substring(16);
      String value = myRecord.getValue(key);
      outputContext.setOutput(columnName, value);
    }     
    
    keys = myRecord.getKeys("netsuite:searchRow_*");
    for (int j = 0; j < keys.size(); j++) {
      String key = (String)keys.elementAt(j);
      String columnName = key.substring(19);
      String value = myRecord.getValue(key);
      outputContext.setOutput(columnName, value);
    } 

    if (!StringUtils.isNullOrEmpty(myRecord.getValue("internalid_searchvalue_internalid"))) {
      outputContext.setOutput("internalid", myRecord.getValue("internalid_searchvalue_internalid"));
    }
    if (!StringUtils.isNullOrEmpty(myRecord.getValue("externalid_searchvalue_internalid"))) {
      outputContext.setOutput("externalid", myRecord.getValue("externalid_searchvalue_internalid"));
    }
    
    //Now, write the values 
    if (joinTableInfos == null) {
      //Write normal custom fields
      this.writeSubtableColumns(myRecord, tableName, foundPos, "", "");
      this.writeCustomFields(apiYear, searchColumnsByTable.get(tableName), myRecord, "", "");
    } else {
      //Write custom fields for joins
      for (TableInfo currentTableInfo : joinTableInfos) {
        //Types for transaction lists, like itemlist have multiple fields.  We only want to use the one that was joined
        //on with the type indicated in the join condition.
        if (!currentTableInfo.name.equals(tableName) && (currentTableInfo.searchName.equals("TransactionSearchAdvanced") || currentTableInfo.searchName.equals("ItemSearchAdvanced"))) {
          String joinedType = myRecord.getValue("netsuite:" + currentTableInfo.prefix + "_type_searchvalue");
          if (joinedType == null) {
            continue;
          } else if (!currentTableInfo.searchType.equals(joinedType)) {
            continue;
          }
        }              
        
        this.writeSubtableColumns(myRecord, currentTableInfo.name, foundPos, (currentTableInfo.prefix + "_"), currentTableInfo.safeName + "_");
        this.writeCustomFields(apiYear, searchColumnsByTable.get(currentTableInfo.name), myRecord, (currentTableInfo.prefix + "_"), currentTableInfo.safeName + "_");
        
        if (outputContext.getItem().getValueCount(currentTableInfo.prefix + "_internalid_internalid") == 1) {
          //Write the nested internal id as the join's internal id.
          outputContext.setOutput(currentTableInfo.prefix + "_internalid", outputContext.getItem().getValue(currentTableInfo.prefix + "_internalid_internalid"));
        }
          
        //Copy the prefixed columns to columns named after the joined table
        String[] columns = outputContext.getItem().findKeys(currentTableInfo.prefix + "_*");
        for (int i = 0; i < columns.length; i++) {
          outputContext.setOutput(currentTableInfo.safeName + "_" + columns[i].substring(currentTableInfo.prefix.length() + 1), outputContext.getItem().getValue(columns[i]));
        }
      }
    }
    
    //Write date columns, removing the time portion.
    for (FieldMapping field : dateColumns) {
      String dateString = outputContext.getItem().getValue(field.columnName);
      if (!StringUtils.isNullOrEmpty(dateString)) { //If there is a value
        outputContext.setOutput(field.columnName, dateString.substring(0, 10)); //Write the date without the time.
      }
    }
    
    //If countMode == "InlineCount", write the totalrecords count
    if (countMode.equals("InlineCount")) {
      outputContext.setOutput("count", myRecord.getValue("totalrecords"));
    }
    
    //If there are more records to be fetched, mark them for the next page
    if (!StringUtils.isNullOrEmpty(myRecord.getValue("searchid")) && !StringUtils.isNullOrEmpty(myRecord.getValue("pageindex"))) {
      outputContext.setOutput("rows@next", myRecord.getValue("searchid") + "|" + myRecord.getValue("pageindex"));
    }
  }
  
  private void writeSubtableColumns(CacheEntry myRecord, String fieldName, int foundPos, String fieldPrefix, String columnPrefix) throws ConnectorException {      
    //Loop through the columns for the table, and write the values
    Hashtable index = bodyColumnsByTable.get(fieldName);
    
    Enumeration e = index.keys();
    
    while(e.hasMoreElements()){
      String column = (String)e.nextElement();
      FieldMapping value = (FieldMapping)index.get(column);  
      
      //Make sure we're grabbing the right position for nillable join columns
      if (myRecord.getValueCount(fieldPrefix + column) >= foundPos + 1) {
        //If it is a date/datetime column, truncate them as date-only
        String dateString = myRecord.getValueAt(fieldPrefix + column, foundPos + 1);
        if (value.dataType.equalsIgnoreCase("date") && !StringUtils.isNullOrEmpty(dateString)) {
          dateString = dateString.substring(0, 10);
        }
        
        //Add the prefix to the field
        outputContext.setOutput(columnPrefix + value.columnName, dateString);
      }
    }
  }
  
  private void writeCustomFields(int apiYear, Hashtable<String, FieldMapping> index, CacheEntry myRecord, String fieldPrefix, String columnPrefix) throws ConnectorException {
    //Custom fields are keyed by script id after 2013, by internal id before
    String key = fieldPrefix + "customfieldlist_customfield_internalid";
    if (apiYear > 2013) {
      key = fieldPrefix + "customfieldlist_customfield_scriptid";
    }
    
    //This holds the value from each field, concatenated together as a comma delimited list, 
    //where the values are also in double quotes if they aren't empty, or the text "" if they are empty.
    StringBuilder sCurrentCustomFieldValue = new StringBuilder();
    
    //If there are multiple values for the field, write a csv list of values
    StringBuilder internalIdList = new StringBuilder();
    StringBuilder typeIdList = new StringBuilder();
    StringBuilder externalIdList = new StringBuilder();
    
    FieldMapping oField = null;
    
    //Get the number of values for the field, so we can see if we need to write a csv list
    String currentKey = "";
    int fieldCount = myRecord.getValueCount(key) + 1;
    for (int j = 1; j < fieldCount; j++) {
      String previousKey = currentKey;
      currentKey = myRecord.getValueAt(key, j);
      
      //If there is a new field, write the currently completed field
      if (!StringUtils.isNullOrEmpty(currentKey) && sCurrentCustomFieldValue.length() > 0) {
        writeAggregateRow(columnPrefix, oField, internalIdList, externalIdList, typeIdList, sCurrentCustomFieldValue);
        
        //Reset values
        sCurrentCustomFieldValue.setLength(0);
        internalIdList.setLength(0);            
        typeIdList.setLength(0);
        externalIdList.setLength(0);
      }
      
      currentKey = StringUtils.isNullOrEmpty(currentKey) ? previousKey : currentKey.toLowerCase();
      
      if (index.containsKey(currentKey)) {
        oField = index.get(currentKey);
        
        String sField = oField.columnName;
        
        String value = "";
        if (oField.internalType.equals("_multipleSelect")) {
          //Add the values to the lists
          appendCsvValue(sCurrentCustomFieldValue, myRecord.getValueAt(fieldPrefix + "customfieldlist_customfield_value_name", j), true);
          appendCsvValue(internalIdList, myRecord.getValueAt(fieldPrefix + "customfieldlist_customfield_value_internalid", j), false);
          appendCsvValue(externalIdList, myRecord.getValueAt(fieldPrefix + "customfieldlist_customfield_value_externalid", j), false);
          appendCsvValue(typeIdList, myRecord.getValueAt(fieldPrefix + "customfieldlist_customfield_value_typeid", j), false);
        } else {
          value = myRecord.getValueAt(fieldPrefix + "customfieldlist_customfield_value", j);
          if (!StringUtils.isNullOrEmpty(myRecord.getValueAt(fieldPrefix + "customfieldlist_customfield_searchvalue", j))) {
            value = myRecord.getValueAt(fieldPrefix + "customfieldlist_customfield_searchvalue", j); 
          }
          else if (!StringUtils.isNullOrEmpty(myRecord.getValueAt(fieldPrefix + "customfieldlist_customfield_value_name", j))) {
            value = myRecord.getValueAt(fieldPrefix + "customfieldlist_customfield_value_name", j);
          }
          
          FieldMapping field = index.get(currentKey);
          
          //If it is a date, just write the date part
          if (field.internalType.equals("_date") && !StringUtils.isNullOrEmpty(value)) {
            value = value.substring(0, 10);
          }          
          
          outputContext.setOutput(columnPrefix + sField, value);
          
          if (sField.lastIndexOf('_') == sField.length() - 1) {
            sField = sField.substring(0, sField.length() - 1);
          }          
          
          String idField = myRecord.getValueAt(fieldPrefix + "customfieldlist_customfield_value_internalid", j);
          if (idField == null){
            idField = myRecord.getValueAt(fieldPrefix + "customfieldlist_customfield_searchvalue_internalid", j);
          }
          
          outputContext.setOutput(columnPrefix + sField + "_internalid", idField);
            
          idField = myRecord.getValueAt(fieldPrefix + "customfieldlist_customfield_value_externalid", j);
          if (idField == null){
            idField = myRecord.getValueAt(fieldPrefix + "customfieldlist_customfield_searchvalue_externalid", j);
          }
          outputContext.setOutput(columnPrefix + sField + "_externalid", idField);
          
          idField = myRecord.getValueAt(fieldPrefix + "customfieldlist_customfield_value_typeid", j);
          if (idField == null){
            idField = myRecord.getValueAt(fieldPrefix + "customfieldlist_customfield_searchvalue_typeid", j);
          }
          outputContext.setOutput(columnPrefix + sField + "_typeid", idField);
        }        
      }
    }
    
    //If there are multiple values for the field, write the csv list
    if (sCurrentCustomFieldValue.length() > 0) {
      
      //Loop through the rest of the multi-select list
      if (fieldCount < myRecord.getValueCount(fieldPrefix + "customfieldlist_customfield_value_internalid") + 1) {
        int tempCount = myRecord.getValueCount(fieldPrefix + "customfieldlist_customfield_value_internalid") + 1;
        
        for (int k = fieldCount; k < tempCount; k++) {
          appendCsvValue(sCurrentCustomFieldValue, myRecord.getValueAt(fieldPrefix + "customfieldlist_customfield_value_name", k), true);
          appendCsvValue(internalIdList, myRecord.getValueAt(fieldPrefix + "customfieldlist_customfield_value_internalid", k), false);
          appendCsvValue(externalIdList, myRecord.getValueAt(fieldPrefix + "customfieldlist_customfield_value_externalid", k), false);
          appendCsvValue(typeIdList, myRecord.getValueAt(fieldPrefix + "customfieldlist_customfield_value_typeid", k), false);
        }
      }
      
      writeAggregateRow(columnPrefix, oField, internalIdList, externalIdList, typeIdList, sCurrentCustomFieldValue);
      
      //Reset values
      sCurrentCustomFieldValue.setLength(0);
      internalIdList.setLength(0);            
      typeIdList.setLength(0);
      externalIdList.setLength(0);
    }          
  }  
  
  private void appendCsvValue(StringBuilder sb, String value, boolean shouldEscape) {
    if (value == null) {
      value = "";
    }
    
    //Append a comma if needed
    if (sb.length() > 0) {
      sb.append(",");
    }
    
    //Escape any quotes, if needed
    if (shouldEscape) {
      value = value.replace("\"", "\"\"");
    }
    
    //Append the value, surrounded by double quotes
    sb.append("\"" + value + "\"");
  }
  
  private void writeAggregateRow(String columnPrefix, FieldMapping oField, StringBuilder internalIdList, StringBuilder externalIdList, StringBuilder typeIdList, StringBuilder currentCustomFieldValue) throws ConnectorException {
    String sField = oField.columnName;
    outputContext.setOutput(columnPrefix + sField, currentCustomFieldValue.toString());
    
    //Remove the trailing underscore so we don't have a double underscore
    if (sField.lastIndexOf('_') == sField.length() - 1) {
      sField = sField.substring(0, sField.length() - 1);
    }
    
    //Add the values for internal IDs to the table
    outputContext.setOutput(columnPrefix + sField + "_internalids", internalIdList.toString());
    outputContext.setOutput(columnPrefix + sField + "_externalids", externalIdList.toString());
    outputContext.setOutput(columnPrefix + sField + "_typeids", typeIdList.toString());          
  }
   
  private void collectCustomColumns(ResultRow[] pColumns, Hashtable<String, FieldMapping> columns) throws ConnectorException {        
    
    //API > 2013 uses scriptids for custom fields, else they use internalids
    int apiVersionNumberYearPart = 2013;
    if (apiVersion.length() >= 4) {
      apiVersionNumberYearPart = StringUtils.toInt(apiVersion.substring(0, 4));
    }
    String customFieldName = "internalid";
    if (apiVersionNumberYearPart > 2013) {
      customFieldName = "scriptid";
    }
    
    
    for (int i = 0; i < pColumns.length; i++) {
      ResultRow myRecord = pColumns[i];
      boolean isCustomField = StringUtils.toBoolean(myRecord.getField("iscustom"), false);
    
      if (isCustomField && !columns.containsKey(myRecord.getField(customFieldName).toLowerCase())) {
        FieldMapping field = new FieldMapping();
        field.columnName = myRecord.getField("columnname");
        field.internalType = myRecord.getField("internaltype");
        field.dataType = myRecord.getField("DataType");
        columns.put(myRecord.getField(customFieldName).toLowerCase(), field);
      }
    }

  }  
  private void collectSearchColumns(ResultRow[] pColumns, Hashtable<String, FieldMapping> bodyColumns) throws ConnectorException {    
    //There are 2 sets of columns, search columns, and main body columns.  
    //In the loop below, search value columns are mapped to the output column names.
    for (int i = 0; i < pColumns.length; i++) {
      ResultRow myRecord = pColumns[i];
      
      //These are column properties
      String internalColumnName = myRecord.getField("internalcolumnname").toLowerCase();
      String searchColumn = myRecord.getField("searchcolumn");      
      boolean isCustomField = StringUtils.toBoolean(myRecord.getField("iscustom"), false);
      String subFieldName = "";
      
      //Fix the column name to avoid columns with a period which cannot be used in SQL without encoding.
      String lookupColumnName = internalColumnName.replace(',', '_').replace('.', '_'); //column name
      String searchColumnName = lookupColumnName;
      
      //Handle join search columns
      if (lookupColumnName.indexOf('_') > 0 && lookupColumnName.indexOf('_') < lookupColumnName.length() - 1) {
        subFieldName = lookupColumnName.substring(lookupColumnName.indexOf('_') + 1);
      }  
      
      if (!lookupColumnName.equals("") && !lookupColumnName.equals(myRecord.getField("columnname").toLowerCase())) {
        
        //The internal name differs from the column name, so map it to the column
        FieldMapping field = new FieldMapping();
        field.columnName = myRecord.getField("columnname");
        field.internalType = myRecord.getField("internaltype");
        field.dataType = myRecord.getField("DataType");
        
        bodyColumns.put(lookupColumnName, field);
      } else if (!isCustomField && !StringUtils.isNullOrEmpty(searchColumn) && !searchColumnName.equalsIgnoreCase(searchColumn) && (subFieldName.equalsIgnoreCase("internalid") || subFieldName.equals(""))) {      
        FieldMapping field = new FieldMapping();
        field.columnName = myRecord.getField("columnname");
        field.internalType = myRecord.getField("internaltype");
        field.dataType = myRecord.getField("DataType");
    
        //If there is a mismatch between the body column, and the search column name, fix it.  The search value is keyed with "_searchvalue" after the column name.
        bodyColumns.put(searchColumn + "_searchvalue" + (subFieldName.equals("") ? "" : "_" + subFieldName), field);               
      }
    }
  }
  
  private List<FieldMapping> collectDateColumns(ResultRow[] pColumns) throws ConnectorException {    
    //Get any date/datetime columns in the table for postprocessing
    List<FieldMapping> fields = new ArrayList<FieldMapping>();
    for (int i=0; i < pColumns.length; i++) {
      ResultRow myRecord = pColumns[i];

      FieldMapping field = new FieldMapping();
      boolean isCustomField = StringUtils.toBoolean(myRecord.getField("iscustom"), false);
      if (myRecord.getField("SystemDataType").equalsIgnoreCase("date") && !isCustomField) {
        field.columnName = myRecord.getField("columnname");
        field.internalType = myRecord.getField("internaltype");
        field.dataType = "date";
        fields.add(field);
      }
    }
    return fields;
  }  
  
  //Returns the comma separated value for the listnames parameter, built from the aggregate columns
  //in the results.
  private String buildAggregateColumnList(String listName, boolean listAllLists) throws ConnectorException {
    String listNames = "";
    //Build a list of aggregates, and filter out any columns if needed
    for (int i = 0; i < results.size(); i++) {
      CacheEntry myRecord = (CacheEntry)results.elementAt(i);
      if (myRecord.getValue("internaltype").equals("aggregate")) {
        String columnName = myRecord.getValue("InternalColumnName");
        if (!columnName.equals("customFieldList") &&
            (
                StringUtils.isNullOrEmpty(listName) || 
                !listAllLists ||
                !columnName.equals("itemList,item,customFieldList")
            )) {
          if (listNames.length() > 0) {
            listNames += ",";
          }
          listNames += columnName.replace(",", "_");
        }
      }
    }
    
    return listNames;
  }
  
  private TableInfo loadTableInfo(RequestContext context, String tableToFind, String fieldPrefix) throws ConnectorException {    
    params.set("tablename", tableToFind);
    params.set("connectionobject", NetSuiteEndpoints.getConnectionObject(context));
    
    ResultRow[] results = ((ServiceHost)context).fetch(new NetSuiteTableLister(), params);
    
    if (results.length == 0) {
      throw new InvalidCriteriaException("Unable to find a table that matches " + tableToFind + ".");
    }
    
    if (results.length > 1) {
      throw new InvalidCriteriaException("Only one table was requested yet information for multiple tables was returned when looking for " + tableToFind + ".");
    }
    
    TableInfo tableInfo = new TableInfo();
    tableInfo.name = results[0].getField("tablename");
    tableInfo.safeName = StringUtils.toSafeName(results[0].getField("tablename"));
    
    //If the name ends with an _, remove it so we don't have a double underscore
    String sField = tableInfo.safeName;
    if (tableInfo.safeName.lastIndexOf('_') == tableInfo.safeName.length() - 1) {
      tableInfo.safeName = sField.substring(0, tableInfo.safeName.length() - 1);
    }
    tableInfo.prefix = fieldPrefix;
    tableInfo.searchName = results[0].getField("searchname");
    tableInfo.searchType = results[0].getField("searchtype");
    
    return tableInfo;
  }
 
   
  //Fills the _query properties (criteria, join columns, count mode, limit) from the SELECT statement with the translator.
  private void translateQuery(final RequestContext context, CacheEntry queryInfo) throws ConnectorException {
    SelectStatement select;
    try {
      select = DbCommand.parseSelect(context.getInput("query"));
    } catch (java.sql.SQLException e) {
      throw new InvalidCriteriaException(e.getMessage());
    }
    final ResultRow lookup = new ResultRow();
    lookup.addAll(params);
    SearchContext sc = new SearchContext();
    sc.query.select = select;
    sc.metadata = new SearchContext.Metadata() {
      public String getSetting(String name) {
        return settings.getValue(name);
      }

      public List findRecords(MetadataType type, String name, boolean exact, boolean refresh) throws ConnectorException {
        lookup.set("tablename", name);
        return new ArrayList<ResultRow>(java.util.Arrays.asList(((ServiceHost)context).fetch(new NetSuiteTableLister(), lookup)));
      }
    };
    for (int i = 0; i < results.size(); i++) {
      sc.columns.add(new ResultRow((CacheEntry)results.elementAt(i)));
    }
    if (select.joins.size() == 0) {
      SqlExpressionUtil.checkColumns(select, sc.columns);
    }
    sc.tableAliases.put(select.tableName.toLowerCase(), sc.columns);
    for (int i = 0; i < select.joins.size(); i++) {
      String joined = select.joins.get(i).table;
      lookup.set("tablename", joined);
      sc.tableAliases.put(joined.toLowerCase(), new ArrayList<ResultRow>(java.util.Arrays.asList(((ServiceHost)context).fetch(new ListColumnsCommand(), lookup))));
    }
    if (select.joins.size() > 0) {
      SqlExpressionUtil.checkColumns(select, sc.tableAliases);
    }
    String[] names = context.getRow().findNames("param:*");
    for (int i = 0; i < names.length; i++) {
      sc.namedValues.add(new CommandParameter(names[i].substring(6), context.getInput(names[i])));
    }
    NetsuiteSearchTranslator translator = new NetsuiteSearchTranslator();
    boolean isJoin = select.joins.size() > 0;
    queryInfo.set("IsJoin", isJoin + "");
    queryInfo.set(NetsuiteSearchTranslator.CRITERIA_PROPERTY, translator.getProperty(NetsuiteSearchTranslator.CRITERIA_PROPERTY, sc));
    queryInfo.set("NetsuiteColumns", isJoin ? translator.getProperty("NetsuiteColumns", sc) : "");
    queryInfo.set("NetsuiteJoinTables", isJoin ? translator.getProperty("NetsuiteJoinTables", sc) : "");
    queryInfo.set("NetsuiteCount", translator.getProperty("NetsuiteCount", sc));
    queryInfo.set("NetsuiteClientFilter", translator.getProperty("NetsuiteClientFilter", sc));
    queryInfo.set("CriteriaTempDB", queryInfo.getValue("NetsuiteClientFilter"));
    //rows the driver filters or groups are counted and limited after that
    if (StringUtils.toBoolean(queryInfo.getValue("NetsuiteClientFilter"), false) || !select.groupBy.isEmpty()) {
      queryInfo.set("NetsuiteCount", "None");
      queryInfo.set("limit", "");
    }
    if (queryInfo.getValue("limit") == null) {
      queryInfo.set("limit", select.limit > 0 ? select.limit + "" : StringUtils.isNullOrEmpty(context.getInput("maxrows")) ? "" : context.getInput("maxrows"));
    }
  }

  public void addRecord(ResultRow pResultRow) throws ConnectorException {
    CacheEntry ce = toNetsuiteEntry(pResultRow);
    results.add(ce);
  }
}
