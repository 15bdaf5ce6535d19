/*
 * Runs a GetDeleted request for one table. It first looks up that table's metadata through
 * NetSuiteTableLister and fetches the DeletedRecordType list. It then builds a getDeletedFilter
 * XML fragment from the query's start and end dates and the table's type, runs
 * GetDeletedOperation, and emits one row per returned record. Rows from each query reach the
 * inherited results list through addRecord, so results is cleared before each query and each phase
 * reads only its own rows. A non-custom table whose name is not in the DeletedRecordType list
 * emits nothing and may only be logged.
 */
package ZaldaRia;

public class GetDeletedCommand extends BaseConnectorCommand implements CommandInfo, RowListener {

	private RequestContext connection;
	private double apiVersion = 2013.1;

	@Override
	public String getInfo() {
		return("");
	}
	
	@Override
	public void execute(RequestContext Connection) throws ConnectorException {
		// Kept in a field because processResults sets outputs and emits rows through it.
		connection = Connection;

		initialize(Connection);
		apiVersion = getApiVersion();
		
		String tablename = Connection.getParameter("table");
		parameters.set("tablename", tablename);

		// Get information for the table passed in
		parameters.set("connectionobject", NetSuiteEndpoints.getConnectionObject(Connection));

		results.clear();
		((ServiceHost) Connection)
				.query(new NetSuiteTableLister(), parameters, this);
		// The lookup must return exactly one table row. Zero or several rows each raise a
		// different error.
		if(results.size() == 0)
			throw NetsuiteErrorFactory.createException("GetDeleted", "A table could not be found that matches {0}.", new Object[]{Connection.getParameter("table")});
		if(results.size() > 1)
			throw NetsuiteErrorFactory.createException("GetDeleted", "Only one table was requested, yet information for multiple tables was returned when searching for {0}", new Object[]{Connection.getParameter("table")});

		// Now get the list of supported tables so we can determine whether our input table is supported or not
		parameters.set("type", "DeletedRecordType");
		// This local array shadows the results field, so the code below uses this.results for the
		// collected rows and results for the record types.
		ResultRow[] results = ((ServiceHost) Connection).invoke(new NetsuiteListsSchema(), parameters);

		// Determine whether we are dealing with a custom table or not
		boolean isCustomTable = false;
		String customTableInternalID = "";
		CacheEntry tableinfo = (CacheEntry) this.results.elementAt(0);
		
		isCustomTable = StringUtils.toBoolean(tableinfo.getValue("iscustomtable"), false);
		
		if(isCustomTable)
			customTableInternalID = ((CacheEntry) this.results.elementAt(0)).getValue("internalid");

		// Custom tables that are read through the GetList operation cannot be used with GetDeleted
		if(isCustomTable && tableinfo.getValue("searchname").equals("GetList")) {
			throw NetsuiteErrorFactory.createException("GetDeleted", "Unable to get deleted results for {0}.", new Object[]{Connection.getParameter("table")});
		}
		parameters.set("query:table", tablename);

		this.results.clear();

		// rows@next carries the page to continue from. For API 2015.0 and later an empty value
		// starts at page 1.
		String startingIndex = resultSet.getAttribute("rows@next");
		
		if (apiVersion >= 2015.0) {
			if (StringUtils.isEmpty(startingIndex))
				parameters.set("pageindex", "1");
			else
				parameters.set("pageindex", startingIndex);
		}
		
		CacheEntry query = ((ServiceHost) Connection).getSettings().getEntry("_query");
		
		String dateincr_from = query.getValue("NetsuiteGetDeletedStart");
		String dateincr_to = query.getValue("NetsuiteGetDeletedEnd");
		
		String namespaceuri = tableinfo.getValue("namespaceuri");
		
		// Build getDeleted filter
		StringBuilder sb = new StringBuilder();
		sb.append("      <getDeletedFilter>\r\n");
		boolean supportedType = false;
		// A start date alone gives onOrAfter, and start plus end gives within with searchValue2.
		// An end date alone gives onOrBefore, and neither adds no deletedDate element.
		if(!StringUtils.isEmpty(dateincr_from)){
			String operator = "onOrAfter";
			if(!StringUtils.isEmpty(dateincr_to)){
				operator = "within";
			}
			sb.append(String.format("        <deletedDate operator=\"%1$s\" xmlns=\"urn:core_%2$s.platform.webservices.netsuite.com\">\r\n", operator, settings.get("version")));					
			// Dates are escaped because they go into XML text as they are given.
			sb.append(String.format("          <searchValue>%1$s</searchValue>\r\n", escapeXml(dateincr_from)));
			if(!StringUtils.isEmpty(dateincr_to)){
				sb.append(String.format("          <searchValue2>%1$s</searchValue2>\r\n", escapeXml(dateincr_to)));
			}
			sb.append("        </deletedDate>\r\n");					
		}
		else if(!StringUtils.isEmpty(dateincr_to)){
			//if no from, but to, set operator to onOrBefore
			sb.append(String.format("        <deletedDate operator=\"%1$s\" xmlns=\"urn:core_%2$s.platform.webservices.netsuite.com\">\r\n", "onOrBefore", settings.get("version")));					
			sb.append(String.format("          <searchValue>%1$s</searchValue>\r\n", escapeXml(dateincr_to)));
			sb.append("        </deletedDate>\r\n");								
		}
		
		if(!isCustomTable) {
			// Check for custom list table
			String tableName = tableinfo.getValue("tablename");
			String listName = tableinfo.getValue("listname");
			// A list suffix is cut off the table name. For example, tablename "Foo_Bar" with
			// listname "Bar" becomes "Foo".
			if(StringUtils.isEmpty(listName) == false &&
				tableName.indexOf("_" + listName) > -1) {
				tableName = tableName.substring(0, tableName.indexOf("_" + listName));
			}
			
			// Lowercasing the first letter turns "CustomerPayment" into "customerPayment", which
			// is the form matched against each record type's value column.
			String uncapitalizedTableName = tableName.substring(0, 1).toLowerCase() + tableName.substring(1);
			for(int rindex = 0; rindex < results.length; rindex++) {
				if(results[rindex].get("value").equals(uncapitalizedTableName)) {
					supportedType = true;
					break;
				}
			}
					
			// The type filter is appended even when no match was found, but the query runs only
			// when supportedType is true.
			sb.append(String.format("        <type operator=\"anyOf\" xmlns=\"urn:core_%1$s.platform.webservices.netsuite.com\">\r\n" +
					"          <searchValue>%2$s</searchValue>\r\n        </type>\r\n", settings.get("version"), uncapitalizedTableName));
		} else {
			// Custom tables skip the list check and filter on customRecord, adding a scriptId
			// filter only for API 2015.0 and later when a scriptid exists.
			supportedType = true;	
			sb.append(String.format("        <type operator=\"anyOf\" xmlns=\"urn:core_%1$s.platform.webservices.netsuite.com\">\r\n           <searchValue>customRecord</searchValue>\r\n        </type>\r\n", settings.get("version")));
			if(apiVersion >= 2015.0 && !StringUtils.isEmpty(tableinfo.getValue("scriptid")))
				sb.append(String.format("        <scriptId operator=\"is\" xmlns=\"urn:core_%1$s.platform.webservices.netsuite.com\">%2$s</scriptId>\r\n", settings.get("version"), tableinfo.getValue("scriptid")));
		}
		
		sb.append("      </getDeletedFilter>\r\n");
		
		parameters.set("filter", sb.toString());
		
		if(supportedType == false) {
			// Log if this is not supported by NetSuite (as opposed to just this connector)
			String logFileName = settings.get("logfile");
			int verbosity = 1;
			// Verbosity defaults to 1, so nothing is logged unless a log file is set and verbosity
			// is above 1.
			if(!StringUtils.isEmpty(settings.get("verbosity"))) verbosity = StringUtils.toInt(settings.get("verbosity"), 1);
			if(!StringUtils.isEmpty(logFileName) && verbosity > 1) {
				// Log
				FileLogger.forFile(logFileName).log(verbosity, "Unable to execute a GetDeleted query on the table " + tableinfo.getValue("tablename") +". It is not supported by NetSuite.");
			}
		} else {
			this.results.clear();
			// results is cleared again so that only rows from GetDeletedOperation reach
			// processResults.
			runQuery(new GetDeletedOperation(), Connection, parameters, this);
			processResults();
		}
	}

	/**
	 * Emits one row for each collected record. When record_internalid is not empty, it first sets
	 * the internalid output and deleteby to "internalid".
	 */
	private void processResults() throws ConnectorException
	{
		for(int x =0; x < results.size(); x++)
		{
			CacheEntry record = (CacheEntry) results.elementAt(x);
			CacheEntryRow tri = (CacheEntryRow)resultSet.getCurrentRow();
			CacheEntry tabledata = tri.toCacheEntry();
			tabledata.addAll(record);
			
			if(StringUtils.isEmpty(record.getValue("record_internalid")) == false)
			{
				connection.setOutput("internalid", record.getValue("record_internalid"));
				connection.setOutput("deleteby", "internalid");
			}
			
			connection.emitRow();
		}
		
	}

	/**
	 * Replaces the five XML special characters. For example, a<b&c becomes a&lt;b&amp;c. Callers
	 * pass only values already checked as not empty.
	 */
	private static String escapeXml(String value) {
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&apos;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * RowListener callback for both queries. Each row must be a CacheEntryRow, or the cast throws.
	 */
	public void addRecord(ResultRow Row) throws ConnectorException {
		CacheEntryRow c = (CacheEntryRow) Row;
		CacheEntry row = c.toCacheEntry();
		results.add(row);
	}
}
