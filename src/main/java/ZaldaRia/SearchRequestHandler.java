/*
 * Runs a saved or query-string search against an XML web service and emits one request row per
 * result. execute reads the settings and request attributes. It then either continues a paged
 * search from a "searchid|pageindex" token in rows@next, or builds a search body whose namespace
 * and search type come from a fixed table for four record types, or from a table-listing lookup
 * for any other type. Results arrive through addRecord into the inherited results list.
 * processResults copies each entry's fields onto the request before emitting it and, when present,
 * writes the next-page token back to rows@next.
 */
package ZaldaRia;

import java.util.Vector;

public class SearchRequestHandler extends BaseConnectorCommand implements CommandInfo, RowListener {

  private RequestContext request;
  private String searchType = "";
  /**
   * Default API version. The "version" setting overrides it, and its first four characters give
   * the year that decides how custom fields are keyed.
   */
  private String apiVersion = "2013_1";

  public String getInfo() {
    return "";
  }

  public void execute(RequestContext request) throws ConnectorException {
    this.request = request;

    initialize(request);

    if(!StringUtils.isEmpty(settings.get("version"))) {
      apiVersion = settings.get("version");
    }

    searchType = request.getAttribute("searchtype");
    String savedSearchId = request.getAttribute("savedsearchid");
    String searchDetailsBody = "";
    String querystring = request.getAttribute("querystring");

    // Requires a search type together with at least one of savedsearchid or querystring.
    if((StringUtils.isEmpty(savedSearchId) && StringUtils.isEmpty(querystring)) || StringUtils.isEmpty(searchType)) {
      throw NetsuiteErrorFactory.createException("ExecuteSavedSearch", "Both a SearchType and a SavedSearchId must be specified to execute a saved search.", new Object[0]);
    }

    LanguageService service = (LanguageService) request.getService("language.service");

    // The row limit comes from the "_query" section of the language service.
    ResultRow aliases = service.getSection("_query");

    // set limit
    params.set("limit", aliases.getValue("limit"));

    // pass the page size through if one is set
    if(!StringUtils.isEmpty(settings.get("pagesize")))
    {
    	params.set("pagesize", settings.get("pagesize"));
    }

    // if the querystring isn't empty it is a join search
    if(!StringUtils.isEmpty(querystring)) {
      params.set("isjoin", "true");
    }

    // A rows@next token resumes a search, so "abc|2" sets searchid "abc" and pageindex "2". The
    // token needs a '|', because both parts are read without checking the array length.
    if(!StringUtils.isEmpty(request.getAttribute("rows@next"))) {
      String next = request.getAttribute("rows@next");

      String[] nextArray = StringUtils.split(next, '|');

      String searchId = nextArray[0];
      String pageIndex = nextArray[1];

      params.set("searchid", searchId);
      params.set("pageindex", pageIndex);

      // Results are cleared before each operation, so only the rows from that call are processed.
      results.clear();

      runOperation(new SearchMoreWithId(), request, params, this);
    }
    else {
      String recordType = "";
      String searchNamespace = "";
      String searchOp = "";
      String savedSearchIdAtt = "";
      String searchQueryBody = "";

      recordType = request.getAttribute("SearchType");

      // Four record types map to fixed namespaces and search types built from apiVersion; for
      // "Item" with version 2013_1, the namespace contains "accounting_2013_1".
      if(recordType.equals("Entity")) {
        searchNamespace = "urn:common_" + apiVersion + ".platform.webservices.netsuite.com";
        searchOp = "EntitySearchBasic";
      }
      else if(recordType.equals("GroupMember")) {
        searchNamespace = "urn:common_" + apiVersion + ".platform.webservices.netsuite.com";
        searchOp = "GroupMemberSearchBasic";
      }
      else if(recordType.equals("Item")) {
        searchNamespace = "urn:accounting_" + apiVersion + ".lists.webservices.netsuite.com";
        searchOp = "ItemSearchAdvanced";
      }
      else if(recordType.equals("Transaction")) {
        searchNamespace = "urn:sales_" + apiVersion + ".transactions.webservices.netsuite.com";
        searchOp = "TransactionSearchAdvanced";
      }
      else {
        // Any other type is looked up with a table-listing operation. Its first result supplies
        // the namespace URI and the search name, so the lookup must return at least one row.
        params.set("tablename", recordType);
        params.set("connectionobject", settings.get("connectionobject"));

        results.clear();

        ((ServiceHost) request).executeOperation(new NetSuiteTableLister(), params, this);

        CacheEntry record = (CacheEntry) results.elementAt(0);

        searchNamespace = record.getValue("namespaceuri");
        searchOp = record.getValue("searchname");
      }

      // run the search operation
      results.clear();

      // A new search starts at page 0.
      params.set("pageindex", "0");

      if(!StringUtils.isEmpty(querystring)) {
        // The query string is placed inside searchRecord without escaping, so it must already be
        // well-formed XML criteria.
        searchDetailsBody = String.format("<search xmlns=\"urn:messages_%1$s.platform.webservices.netsuite.com\">\r\n  <searchRecord xmlns:platformSearch=\"%2$s\" xsi:type=\"platformSearch:%3$s\">\r\n" +
                                          "%4$s  </searchRecord>\r\n" + "</search>", apiVersion, searchNamespace, searchOp, querystring);
      }
      else {
        params.set("searchid", request.getAttribute("SavedSearchId"));

        if(!StringUtils.isEmpty(request.getAttribute("savedsearchid"))) {
          // The saved search id is XML-escaped and added as a savedSearchId attribute on
          // searchRecord.
          savedSearchIdAtt = " platformSearch:savedSearchId=\"" + StringUtils.escapeXml(request.getAttribute("savedsearchid")) + "\"";
        }

        searchDetailsBody = String.format("<search xmlns=\"urn:messages_%1$s.platform.webservices.netsuite.com\">\r\n" +
                                          "  <searchRecord xmlns:platformSearch=\"%2$s\" xsi:type=\"platformSearch:%3$s\"%4$s>\r\n" +
                                          "  </searchRecord>\r\n" + "</search>", apiVersion, searchNamespace, searchOp, savedSearchIdAtt);
      }

      params.set("query", searchDetailsBody);

      results.clear();

      runOperation(new SearchOperation(), request, params, this);
    }

    processResults();
  }

  /**
   * Fields are copied onto the request attributes, which are not cleared between rows. A value
   * from an earlier row therefore remains when a later row lacks that field.
   */
  private void processResults() throws ConnectorException {
    for(int i = 0; i < results.size(); i++) {
      copySearchFields((CacheEntry) results.elementAt(i));

      request.emitRow();
    }
  }

  private void copySearchFields(CacheEntry searchEntry) throws ConnectorException {
    // apiYear parses the first four characters of apiVersion, so "2014_2" gives 2014; shorter
    // strings keep 2013.
    int apiYear = 2013;

    if(apiVersion.length() >= 4) {
      apiYear = StringUtils.toInt(apiVersion.substring(0, 4));
    }

    Vector availableFields;
    Object searchColumn;
    String[] searchColumns;

    //Get all values that have direct decendents of tbl:searchRow and copy
    //them to the request
    availableFields = searchEntry.findNames("netsuite:*");
    String elemName;
    String colValue;
    for(int colIndex = 0; colIndex < availableFields.size(); colIndex++) {
      searchColumn = availableFields.elementAt(colIndex);

      elemName = (String) searchColumn;

      // Only names with a single value are copied. The 9-character "netsuite:" prefix is removed
      // and "_searchvalue" is dropped, so "netsuite:name_searchvalue" becomes "name".
      if(searchEntry.getCount(elemName) == 1) {
        colValue = searchEntry.getValue(elemName);

        elemName = elemName.substring(9);

        if(elemName.contains("_searchvalue")) {
          elemName = elemName.replaceAll("_searchvalue", "");
        }

        request.setAttribute(elemName, colValue);
      }
    }

    availableFields = searchEntry.findNames("netsuite:record_*");
    for(int colIndex = 0; colIndex < availableFields.size(); colIndex++) {
      searchColumn = availableFields.elementAt(colIndex);

      elemName = (String) searchColumn;
      // Strips the 16-character "netsuite:record_" prefix. Unlike the first loop, these names are
      // copied even when they have several values.
      elemName = elemName.substring(16);
      colValue = searchEntry.getValue((String) searchColumn);

      request.setAttribute(elemName, colValue);
    }

    availableFields = searchEntry.findNames("netsuite:searchRow_*");
    for(int colIndex = 0; colIndex < availableFields.size(); colIndex++) {
      searchColumn = availableFields.elementAt(colIndex);

      elemName = (String) searchColumn;
      // Strips the 19-character "netsuite:searchRow_" prefix.
      elemName = elemName.substring(19);
      colValue = searchEntry.getValue((String) searchColumn);

      request.setAttribute(elemName, colValue);
    }

    // custom fields are keyed by script id after the 2013 API versions
    String xpath = "customfieldlist_customfield_internalid";
    if(apiYear > 2013) {
      xpath = "customfieldlist_customfield_scriptid";
    }

    // Custom-field rows are indexed from 1. Each row sets the field value plus its _internalid,
    // _externalid and _typeid variants, and each one falls back to its searchvalue form when the
    // value form is null.
    for(int row = 1; row < searchEntry.getCount(xpath) + 1; row++) {
      String customFieldName = searchEntry.getValueAt(xpath, row);

      String customFieldValue = searchEntry.getValueAt("customfieldlist_customfield_value", row);

      if(customFieldValue == null) {
        customFieldValue = searchEntry.getValueAt("customfieldlist_customfield_searchvalue", row);
      }

      request.setAttribute(customFieldName, customFieldValue);

      customFieldValue = searchEntry.getValueAt("customfieldlist_customfield_value_internalid", row);

      if(customFieldValue == null) {
        customFieldValue = searchEntry.getValueAt("customfieldlist_customfield_searchvalue_internalid", row);
      }

      request.setAttribute(customFieldName + "_internalid", customFieldValue);

      customFieldValue = searchEntry.getValueAt("customfieldlist_customfield_value_externalid", row);

      if(customFieldValue == null) {
        customFieldValue = searchEntry.getValueAt("customfieldlist_customfield_searchvalue_externalid", row);
      }

      request.setAttribute(customFieldName + "_externalid", customFieldValue);

      customFieldValue = searchEntry.getValueAt("customfieldlist_customfield_value_typeid", row);

      if(customFieldValue == null) {
        customFieldValue = searchEntry.getValueAt("customfieldlist_customfield_searchvalue_typeid", row);
      }

      request.setAttribute(customFieldName + "_typeid", customFieldValue);
    }

    // copy some special fields
    if(!StringUtils.isEmpty(searchEntry.getValue("internalid_searchvalue_internalid"))) {
      request.setAttribute("internalid", searchEntry.getValue("internalid_searchvalue_internalid"));
    }

    if(!StringUtils.isEmpty(searchEntry.getValue("externalid_searchvalue_internalid"))) {
      request.setAttribute("externalid", searchEntry.getValue("externalid_searchvalue_internalid"));
    }

    // The paging token is set only when both searchid and pageindex are present, in the same
    // "id|index" form that execute parses.
    if(!StringUtils.isEmpty(searchEntry.getValue("searchid")) && !StringUtils.isEmpty(searchEntry.getValue("pageindex"))) {
      request.setAttribute("rows@next", searchEntry.getValue("searchid") + "|" + searchEntry.getValue("pageindex"));
    }
  }

  /**
   * Each row from the operations is converted to an entry and stored for processResults.
   */
  public void addRecord(ResultRow row) throws ConnectorException {
    CacheEntry e = toNetsuiteEntry(row);

    results.add(e);
  }
}
