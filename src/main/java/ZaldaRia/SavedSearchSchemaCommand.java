/*
 * Builds an .rsd schema file for a NetSuite saved search. execute finds the search record's
 * namespace and search type name, either fixed for GroupMember, Item and Transaction or looked up
 * through NetSuiteTableLister, then runs a SearchOperation; both runs hand their rows to
 * addRecord, which stores them in records. Each sampled row's core and custom fields become
 * ColumnSchema entries whose types inferType narrows row by row. sortedColumns orders them by
 * name, and the file is written to the Location folder with its path and column count as outputs.
 */
package ZaldaRia;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The <code>SavedSearchSchemaCommand</code> creates schemas for saved searches
 * 
 *
 */
public class SavedSearchSchemaCommand extends BaseConnectorCommand implements CommandInfo, RowListener {
	
	private RequestContext context;
	/**
	 * Core column schemas keyed by column name; a name seen again in a later row reuses its entry,
	 * so inferType narrows the type across all sampled rows.
	 */
	private Hashtable<String,ColumnSchema> columns = new Hashtable<String,ColumnSchema>();
	private int columnCount = 0;
	private boolean unusedFlag = false;
    
	/**
	 * Creates an instance of the <code>SavedSearchSchemaCommand</code> class.
	 */
	public SavedSearchSchemaCommand() {
		   
	}

	/**
	 * Returns the rsb:info block listing the inputs execute reads (ResultsToSample defaults to 50)
	 * and its Result, SchemaFile and Columns outputs.
	 */
	public String getInfo() {
		StringBuffer sb = new StringBuffer();
		sb.append("<rsb:info");
		sb.append("                     \tdesc='Creates the schema for the tables specified at location.'>");
		sb.append("<input name='SavedSearch'      desc='The name of the saved search. This will be the name of the resulting table.'  required='true'/>");
		sb.append("<input name='SavedSearchId'    desc='The internalid of the saved search.' required='true'/>");
		sb.append(
				"<input name='SearchType'       desc='The type of search being used.' required='true' values='Account,AccountingPeriod,AppDefinition,AppPackage,AssemblyItem,Bin,Budget,CalendarEvent,"+
				"Campaign,Classification,Contact,Customer,CustomerMessage,CustomRecord,Department,Employee,EntityGroup,File,Folder,GiftCertificate,GroupMember,InventoryNumber,Item,Issue,Job,"+
				"Location,LotNumberedAssemblyItem,ManufacturingCostTemplate,ManufacturingOperationTask,ManufacturingRouting,Message,Nexus,Note,Opportunity,OtherNameCategory,"+
				"Partner,PhoneCall,PriceLevel,PricingGroup,ProjectTask,PromotionCode,RevRecSchedule,RevRecTemplate,SalesRole,SerializedAssemblyItem,Solution,SiteCategory,Subsidiary,"+
				"SupportCase,Task,TimeBill,Topic,Transaction,Vendor'/>");
		sb.append("<input name='SavedSearchDescription' desc='An optional description of the saved search.'/>");
		sb.append("<input name='ResultsToSample'  desc='An integer designating the number of results to sample.' default='50'/>");
		sb.append("<output name='Result' \t\t\t    desc='Returns Success or Failure.'/>");
		sb.append("<output name='SchemaFile' \t\t  desc='The generated schema file.'/>");
		sb.append("<output name='Columns' \t\t    desc='The number of columns found.'/>");
		sb.append("</rsb:info>");
		return sb.toString();
	}

	public void execute(RequestContext requestContext) throws ConnectorException {
		context = requestContext;
		ResultRow row = requestContext.createRow();
		StringUtils.copyProperties(row, context.getHeaders());
		NetSuiteEndpoints.applyConnectionSettings(context, row);

		LanguageService languageService = ((LanguageService)context.getService("language.service"));
		// Connection settings come from the language service variable _connection; its location
		// and version values drive the rest of execute.
		this.connection = languageService.getVariable("_connection");
		
		String location = this.connection.getValue("location");
		// Location is required because the schema file is written into that folder.
		if (StringUtils.isNullOrEmpty(location))		
			throw NetsuiteErrorFactory.createException("CreateSavedSearchSchema", "The Location connection string property must be set. The Location is the folder where schema files are created and it must be specified to define new schemas.", new Object[0]);
		// The version defaults to 2013_1, and nVersion is its first four characters as a number,
		// e.g. 2014_2 gives 2014; a version shorter than four characters keeps 2013.
		String netsuiteVersion = "2013_1";
		if (!StringUtils.isNullOrEmpty(connection.getValue("version")))
			netsuiteVersion =  connection.getValue("version");
		int nVersion = 2013;
		if (netsuiteVersion.length()>=4)
			nVersion = StringUtils.parseInt(netsuiteVersion.substring(0,4));
		
		// ResultsToSample, when given, is passed to the search as pagesize.
		if (!StringUtils.isNullOrEmpty(requestContext.getAttribute("ResultsToSample")))
			row.setValue("pagesize", requestContext.getAttribute("ResultsToSample"));
		
		String tableName = "";
		String searchType = requestContext.getAttribute("SearchType");
		
		String namespace = "";
		String queryOpen = "";
		String queryClose = "";
		String queryParams = "";
		// Three search types use a fixed namespace built from the version, e.g. Item with 2013_1
		// gives urn:accounting_2013_1.lists.webservices.netsuite.com and search type
		// ItemSearchAdvanced; any other type is looked up.
		if (searchType.equals("GroupMember")) {
			namespace = "urn:common_" + netsuiteVersion + ".platform.webservices.netsuite.com";
			queryOpen = ":GroupMemberSearchBasic";
		} else if (searchType.equals("Item")) {
			namespace = "urn:accounting_" + netsuiteVersion + ".lists.webservices.netsuite.com";
			queryOpen = ":ItemSearchAdvanced";
		} else if (searchType.equals("Transaction")) {
			namespace = "urn:sales_" + netsuiteVersion + ".transactions.webservices.netsuite.com";
			queryOpen = ":TransactionSearchAdvanced";
		} else {
			

			// Retrieve Namespace & Search Basic from NetSuite using the search info operation
			row.setValue("tablename", searchType);
			row.setValue("connectionobject", NetSuiteEndpoints.getConnectionObject(context));
			// records is emptied so that the lister's first row, reported back through addRecord
			// and read at index 0, describes this search type; if the lister adds no row,
			// elementAt(0) throws ArrayIndexOutOfBoundsException.
			records.clear();
			((ServiceHost)context).execute(new NetSuiteTableLister(), row, this);
			
			ResultRow nbRow = (ResultRow)(records.elementAt(0));
			namespace = nbRow.getValue("namespaceuri");
			queryOpen = ":" + nbRow.getValue("searchname");
		}

		row.setValue("searchid", context.getAttribute("SavedSearchId"));
		row.setValue("pageindex", "0");
		
		// Emptied again so that only the saved search's own rows are scanned below.
		records.clear();
	
		// When a saved search id is present, it is XML-encoded into a platformSearch:savedSearchId
		// attribute on searchRecord.
		if (!StringUtils.isNullOrEmpty(context.getAttribute("savedsearchid")))
			queryParams = " platformSearch:savedSearchId=\"" + StringUtils.xmlEncode(context.getAttribute("savedsearchid")) + "\"";
		// The query's searchRecord is typed with the resolved namespace and search type, e.g.
		// platformSearch:ItemSearchAdvanced.
		row.setValue("query", 
"<search xmlns=\"urn:messages_"+ netsuiteVersion + ".platform.webservices.netsuite.com\">\r\n"+
"  <searchRecord xmlns:platformSearch=\"" + namespace + "\" xsi:type=\"platformSearch" + queryOpen + "\"" + queryParams + ">\r\n"+
"  </searchRecord>\r\n"+
"</search>");
		
		SearchOperation searchOperation = new SearchOperation();
		this.runOperation(searchOperation, requestContext, row,  this);
		
		// coreColumns records every name already given a schema, core or custom, across all rows;
		// customColumnSchemas keeps custom fields keyed by their id.
		Vector<String> coreColumns = new Vector<String>(); 
		Vector<String> customColumns = new Vector<String>(); 
		Hashtable<String, ColumnSchema> customColumnSchemas = new Hashtable<String,ColumnSchema>();
		
		for (int pos = 0; pos < records.size(); pos ++) {
			Vector<String> columns = new Vector<String>();
			int customColumnCount = 0;
			ResultRow temp = (ResultRow)((records).elementAt(pos));
			
			// Only names with the netsuite: prefix are core candidates; customfieldlist entries
			// are skipped here and handled through searchValueColumn below.
			String[] names = temp.findNames("netsuite:*");
		
			for (int i = 0; i < names.length; i++)
				if (!names[i].startsWith("netsuite:customfieldlist") && !columns.contains(names[i]))
					columns.add(names[i]);
			
			String searchValueColumn;
			// Versions up to 2013 identify custom fields by internalid, later ones by scriptid.
			if (nVersion <= 2013) {
				searchValueColumn = "netsuite:customfieldlist_customfield_internalid";
			} else {
				searchValueColumn = "netsuite:customfieldlist_customfield_scriptid";
			}

			// Fetch Custom Fields
			for (int i = 0; i < temp.getValueCount(searchValueColumn); i++)
				if (!customColumns.contains((temp.getValueAt(searchValueColumn, i))))
					customColumns.add((temp.getValueAt(searchValueColumn, i)));
			
			for (int i = 0; i < columns.size(); i++) {
				ColumnSchema column = new ColumnSchema();
				// substring(9) drops the nine-character netsuite: prefix; the value is read with
				// the full name before _searchvalue is removed, so netsuite:email_searchvalue is
				// read as is and stored as column email.
				column.name = columns.elementAt(i).substring(9);
				String value = temp.getValue("netsuite:" + column.name);
				column.name = column.name.replaceAll("_searchvalue", "");
				// A first sighting starts at type unknown; a repeat takes the stored schema, so
				// the new value refines the earlier type instead of restarting it.
				if (!coreColumns.contains(column.name)) {
					coreColumns.add(column.name);
					column.description = "The SavedSearch column " + column.name + ".";
					column.type = "unknown";
				} else 
					column = this.columns.get(column.name);
				column.type = inferType(column, value);
				
				this.columns.put(column.name, column);
			}
			
			// Process result, adding to ColumnSchema
			for (int i = 0; i < customColumns.size(); i++) {
				ColumnSchema column = new ColumnSchema();
				String customId = customColumns.elementAt(i);
				column.name = customId;
				// the index of this custom field among the current record's custom fields
				int k = -1;
				for (int j = 0; j < temp.getValueCount(searchValueColumn); j++)
					if (customId.equals(temp.getValueAt(searchValueColumn, j))) k = j;
				if (k < 0)
					continue;
				// A custom field seen for the first time gets custom set and type unknown; later
				// rows reuse its entry from customColumnSchemas.
				if (!coreColumns.contains(column.name)) {
					coreColumns.add(column.name);
					column.custom = true;
					column.type = "unknown";
				} else {
					column = customColumnSchemas.get(customId);
				}
				
				String value = "";
				// The internalid sub-value at position k wins: the column is named id_internalId
				// and its type is left as is, so it is written as string if still unknown;
				// otherwise the plain search value at k drives inferType.
				if (temp.getValueCount("netsuite:customfieldlist_customfield_searchvalue_internalid") > k && !StringUtils.isNullOrEmpty(temp.getValueAt("netsuite:customfieldlist_customfield_searchvalue_internalid", k))) {
					column.name = customId + "_internalId";
					value = temp.getValueAt("netsuite:customfieldlist_customfield_searchvalue_internalid", k);
				} else if (temp.getValueCount("netsuite:customfieldlist_customfield_searchvalue") > k && !StringUtils.isNullOrEmpty(temp.getValueAt("netsuite:customfieldlist_customfield_searchvalue", k))){
					value = temp.getValueAt("netsuite:customfieldlist_customfield_searchvalue", k);
					column.type = inferType(column, value);
				}
				
				column.description = "The CustomField column " + column.name + ".";
						
				customColumnSchemas.put(customId, column);
			}
		}
		
		// Each table is sorted separately, so all core columns precede all custom columns in the
		// file.
		Vector<ColumnSchema> schemaColumns = sortedColumns(columns);
		Vector<ColumnSchema> schemaCustomColumns = sortedColumns(customColumnSchemas);
		
		String schemaTitle = context.getAttribute("SavedSearch");
		String schemaDescription = context.getAttribute("SavedSearchDescription");
		if (schemaDescription == null || schemaDescription.equals(""))
			schemaDescription = "The SavedSearch " + schemaTitle + ".";
			
		// Make sure the location ends with a separator
		if (!location.endsWith(File.separator)) location += File.separator;

		// Determine file name
		schemaTitle = StringUtils.toIdentifier(schemaTitle);
		// After toIdentifier, one leading underscore is dropped from the title, which serves as
		// both the file name and the info title.
		if (schemaTitle.indexOf('_') == 0)
			schemaTitle = schemaTitle.substring(1);

		String fileName = schemaTitle + ".rsd";
		String path = location + fileName;
		final String LS = "\r\n";
		StringBuilder schema = new StringBuilder();
		
		// Create schema file for table
		schema.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + LS + LS);
		schema.append(
				"  <rsb:info title=\"" + schemaTitle + 
				"\" description=\"" + StringUtils.xmlEncode(schemaDescription) +
				"\">" + LS + LS);
		
		// Add columns
		String columnString = "";
		for (int pos = 0; pos < schemaColumns.size(); pos++) {
			columnString = "";
			ColumnSchema entry = schemaColumns.elementAt(pos);
			// Columns whose type never left unknown, e.g. because every sample was empty, are
			// written as string.
			if (entry.type.equals("unknown"))
				entry.type = "string";
			
			// Every attribute is written read-only with its custom flag; name and description are
			// XML-encoded, the type is not.
			columnString += "    <attr name='" + StringUtils.xmlEncode(entry.name) + 
			"' xs:type='" + entry.type + "' " + 
			"description='" + StringUtils.xmlEncode(entry.description) + "' "+
			"other:iscustom='" + entry.custom + "' "+
			" readonly='true'/>" + LS;
			schema.append(columnString);
		} 
		for (int pos = 0; pos < schemaCustomColumns.size(); pos ++) {
			columnString = "";
			ColumnSchema entry = schemaCustomColumns.elementAt(pos);
			if (entry.type.equals("unknown"))
				entry.type = "string";

			columnString += "    <attr name='" + StringUtils.xmlEncode(entry.name) + 
			"' xs:type='" + entry.type + "' " + 
			"description='" + StringUtils.xmlEncode(entry.description) + "' "+
			"other:iscustom='" + entry.custom + "' "+
			" readonly='true'/>" + LS;
			
			schema.append(columnString);
		}
		
		schema.append("    <input name='rows@next' xs:type='string' description='This is a system column used to page through the results in NetSuite.'/>" + LS);
		schema.append("  </rsb:info>" + LS + LS + LS + LS);
		schema.append("<rsb:script method='GET'>" + LS);
		// The GET script sets savedsearchid and searchtype from this request, then calls
		// netsuiteadoExecuteSavedSearch with an rsb:push inside.
		schema.append("  <rsb:set attr='savedsearchid' value='" + StringUtils.xmlEncode(requestContext.getAttribute("SavedSearchId")) + "'/>" + LS);
	    schema.append("  <rsb:set attr='searchtype' value='" + StringUtils.xmlEncode(searchType) + "'/>" + LS);
	    schema.append("  <rsb:call op='netsuiteadoExecuteSavedSearch'>" + LS);
		schema.append("    <rsb:push/>" + LS + "  </rsb:call>" + LS + LS);
		schema.append("</rsb:script>" + LS + LS + LS + "</rsb:script>");

		
		// Save the new schema file
		StringUtils.writeFile(schema.toString(), path);
		
		context.setOutput("result", "success");
		context.setOutput("schemafile", path);
		// The Columns output counts core plus custom schemas.
		context.setOutput("columns", "" + (columns.size() + customColumnSchemas.size()));
		context.pushRow();
		
		context.addMessage("Schema: " + requestContext.getAttribute("SavedSearch") + ".rsd", "The schema " + path + " was created.");
		
	}
	
	/**
	 * Narrows column.type from one sample value, storing and returning it. Empty values and string
	 * columns keep their type, and names containing internalid are forced to string. Each later
	 * stage applies only to its listed types: a numeric value makes unknown into integer (double
	 * stays double, and an int parse failure gives double), while a non-numeric value demotes
	 * integer or double to string; true or false makes boolean; a value matching the date pattern
	 * makes datetime, else string. E.g. unknown with abc fails the number and boolean tests, then
	 * the date parse fails, giving string.
	 */
	private String inferType(ColumnSchema column, String value) {
		// Infer column type
		if (StringUtils.isNullOrEmpty(value) || column.type.equals("string"))
			return column.type;
		
		if (column.name.indexOf("internalid") != -1)
			column.type = "string";
			
		if (column.type.equals("unknown") || 
				column.type.equals("integer") || 
				column.type.equals("double")) {

			// Try int or double
			if (StringUtils.isNumeric(value)) {
				try {
					int n = StringUtils.parseInt(value);
					if (!column.type.equals("double"))
						column.type = "integer";
				} catch (Exception ex) {
					column.type = "double";
				}
			} else if (column.type.equals("integer") ||
						column.type.equals("double"))
				column.type = "string";
		}
	
		if (column.type.equals("unknown") ||
				column.type.equals("boolean")) {
			// Try bool
			if (value.toLowerCase().equals("false") || value.toLowerCase().equals("true"))
				column.type = "boolean";
			else if (column.type.equals("boolean"))
				column.type = "string";
		}
	
		if (column.type.equals("unknown") ||
				column.type.equals("datetime")) {
		
			// Try datetime
			try {
				DateValue.parse(value, "yyyy-MM-dd'T'HH:mm:ss.fffzzz");
				column.type = "datetime";
			} catch (Exception ex) {
				column.type = "string";
			}			
		}
		if (column.type.equals("unknown")) {
			// Catch all
			column.type = "string";
		}
		return column.type;

	}
	
	/**
	 * Returns the columns of the table, sorted by name.
	 */
	private Vector<ColumnSchema> sortedColumns(Hashtable<String,ColumnSchema> columnList) {
		// Insertion sort: each key goes before the first placed column whose name compares greater
		// under case-sensitive String.compareTo, otherwise at the end.
		Vector<ColumnSchema> columns = new Vector<ColumnSchema>();
		
		// Load and sort entries
		for (Enumeration<String> e=columnList.keys(); e.hasMoreElements();) {
			String key = e.nextElement();
			
			boolean inserted = false;
			for (int pos = 0; pos < columns.size(); pos++) {
				ColumnSchema col = columns.elementAt(pos);
				if (key.compareTo(col.name) < 0) {
					columns.insertElementAt(columnList.get(key), pos);
					inserted = true;
					break;
				}
			}
			if (!inserted) {
				columns.add(columnList.get(key));
			}
		}
		
		return columns;
		
	}
	
	/**
	 * Collects a row returned by an operation.
	 */
	public void addRecord(ResultRow row) throws ConnectorException {
		// Rows from the lister and the search arrive here because execute passes this command as
		// their listener; each is stored in records after toNetsuiteEntry.
		records.add(new ResultRow(toNetsuiteEntry(row)));
	}

	/**
	 * Schema state for one column; execute sets type to unknown on creation and inferType refines
	 * it, while custom marks customfieldlist fields.
	 */
	class ColumnSchema {
		public boolean nullable;
		public boolean custom;
		public String name;
		public String type;
		public String description;
		public ColumnSchema () {
			nullable = false;
			custom = false;
		}
	}
	

}
