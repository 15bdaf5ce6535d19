/*
 * Builds the column metadata for one named table and writes it out as one output row per column.
 * execute reads the connection properties, runs a table lister that must find exactly one matching
 * table, then takes one of three paths: fixed columns for a custom value list, standard plus
 * custom-field columns for a custom record, or schema-derived attribute and element columns plus
 * customization columns for a predefined record. Each nested command reports rows back through
 * addRecord into the shared tables vector, so every run is preceded by clearing that vector and
 * followed by a count check or a read of its first row. Columns collect in two vectors kept sorted
 * by name ignoring case, one for keys and one for the rest, and writeColumns emits the keys first.
 * Static five-field arrays and a lazily filled shared cache supply search-name and search-type
 * overrides for particular columns.
 */
package ZaldaRia;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Acts as the row listener for the nested commands it starts, so every row they produce arrives
 * through addRecord. Its instance fields hold the state of a single execute call: the collected
 * rows, the reference column names and the column vectors that are built up and then written.
 */
public class ListColumnsCommand extends BaseConnectorCommand implements Describable, RowListener {

    /**
     * Kept from execute so that writeColumns and addCustomFieldListColumns can reach the outputs
     * and services without the context being passed down to them.
     */
    private RequestContext context;
       
    /**
     * Schema year, left at 2013 unless the version property parses to another year. Above 2013,
     * custom fields are named and addressed by their script id instead of their internal id.
     */
    private int netsuiteVersionYear = 2013;
    
    /**
     * Set inside addColumns when a customFieldList sits directly under the table's list element.
     * execute reads it only after both addColumns passes, to decide whether to fetch line-level
     * custom fields, so those passes must run first.
     */
    private boolean hasCustomFieldList = false;
    /**
     * The requested table name; it also appears in each column description written by
     * writeColumns.
     */
    private String tableName = "";
    /**
     * When set, addColumns keeps only the column whose underscored name equals this filter
     * ignoring case.
     */
    private String columnFilter = "";
    /**
     * Optional size overrides read from properties. When they are empty, the hard-coded sizes 250,
     * 2000 and 5000 apply wherever a size is chosen.
     */
    private String defaultColumnSize = "";
    private String defaultAggregateSize = "";
    /**
     * Controls aggregate columns. In Ignore mode, compared ignoring case, aggregates and the
     * children found under them are marked hidden instead of being left visible.
     */
    private String aggregateColumnMode = "Ignore";
    /**
     * Index of this table's type in the transaction or item type arrays. It stays -1 when nothing
     * matches, which leaves the searchname parameter unset and makes addCustomizationColumns check
     * the prefix plus table name instead of a per-type flag.
     */
    private int searchIndex = -1;
    /**
     * Shared buffer that addRecord fills. Each nested command's results land here, so it is
     * cleared before every run and read right after it.
     */
    private Vector tables = new Vector();
    /**
     * Lower-cased names of the reference sub-columns to expose, such as internalid or name. They
     * decide which children of record references stay visible and which owner and reference child
     * columns are created.
     */
    private Vector referenceColumns = new Vector();
    private Vector otherColumns = new Vector();
    /**
     * Key columns, written before otherColumns. Most additions go through insertSorted, but ListId
     * and valueId are appended directly.
     */
    private Vector primaryColumns = new Vector();
    /**
     * Per-table overrides keyed by internal column name. loadColumnDefaults rebuilds this map for
     * the current table, and addColumns consults it before the shared cache.
     */
    private Hashtable columnDefaults = new Hashtable();
    
    /**
     * Each row holds five strings: internal column name, criteria column name, search column,
     * criteria type and select type. registerDefaults walks the array in steps of five, so every
     * such array needs a length divisible by five.
     */
    private static String accountColumnDefaults[] = {
    											"openingBalance", "balance", "balance", "SearchDoubleField", "SearchColumnDoubleField",
    											"cashFlowRate", "cashFlowRateType", "cashFlowRateType", "SearchEnumMultiSelectField", "SearchColumnEnumSelectField",
    											"generalRate", "generalRateType", "generalRateType", "SearchEnumMultiSelectField", "SearchColumnEnumSelectField",
    											"acctName", "name", "name", "SearchStringField", "SearchColumnStringField",
    											"acctType", "type", "type", "SearchEnumMultiSelectField", "SearchColumnEnumSelectField",
    											"acctNumber", "number", "number", "SearchStringField", "SearchColumnStringField",
    											"subsidiaryList", "subsidiary", "subsidiary", "SearchMultiSelectField", "SearchColumnSelectField"
    											};    
    private static String classificationColumnDefaults[]  =  {
    	                                "subsidiaryList", "subsidiary", "subsidiary", "SearchMultiSelectField", "SearchColumnSelectField"
                                    };
    private static String departmentColumnDefaults[] = {
                                    "subsidiaryList", "subsidiary", "subsidiary", "SearchMultiSelectField", "SearchColumnSelectField"
                                            };
    private static String expenseCategoryColumnDefaults[] = {
                                    "expenseAcct", "account", "account", "SearchMultiSelectField", "SearchColumnSelectField"
                                            };
    
    /**
     * Rows with empty entries still overwrite the matching column's fields, because addColumns
     * copies all four values from an override whatever they contain.
     */
    private static String itemRevisionColumnDefaults[] = {
                                    "inactive", "", "isInactive", "", "SearchColumnBooleanField"
                                            };
    private static String locationColumnDefaults[] = {
                                    "addr1", "", "address1", "", "SearchColumnStringField",
                                    "addr2", "", "address2", "", "SearchColumnStringField",
                                    "addr3", "", "address3", "", "SearchColumnStringField",
                                    "addrText", "address", "", "SearchStringField", "",
                                    "addrPhone", "phone", "phone", "SearchStringField", "SearchColumnStringField",
                                    "subsidiaryList", "subsidiary", "subsidiary", "SearchMultiSelectField", "SearchColumnSelectField"
                                            };
    private static String revRecTemplateColumnDefaults[] = {
                                    "amortizationType", "amorType", "amorType", "SearchEnumMultiSelectField", "SearchColumnStringField",
                                    "amortizationPeriod", "amorPeriod", "amorPeriod", "SearchLongField", "SearchColumnStringField" 
                                            };
    private static String subsidiaryColumnDefaults[] = {
                                    "addr1", "", "address1", "", "SearchColumnStringField",
                                    "addr2", "", "address2", "", "SearchColumnStringField",
                                    "addr3", "", "address3", "", "SearchColumnStringField",
                                    "addrText", "address", "", "SearchStringField", "",
                                    "addrPhone", "phone", "phone", "SearchStringField", "SearchColumnStringField"
                                            };
    private static String messageColumnDefaults[] = {
                                    "incoming", "", "isIncoming", "", "SearchColumnBooleanField",
                                    "emailed", "", "isEmailed", "", "SearchColumnBooleanField"
                                            };

    
    private static String employeeColumnDefaults[] = {
                                    "hasOfflineAccess", "offlineAccess", "offlineAccess", "SearchBooleanField", "SearchColumnBooleanField"
                                            };
    
    private static String timeBillColumnDefaults[] = {
                                    "payrollItem", "payItem", "payItem", "SearchMultiSelectField", "SearchColumnSelectField",
                                    "supervisorApproval", "approved", "supervisorApproval", "SearchBooleanField", "SearchColumnBooleanField",
                                    "createdDate", "dateCreated", "dateCreated", "SearchDateField", "SearchColumnDateField",
                                    "lastModifiedDate", "lastModified", "lastModified", "SearchDateField", "SearchColumnDateField",
                                    "isBillable", "billable", "isBillable", "SearchBooleanField", "SearchColumnBooleanField",
                                    "tranDate", "date", "date", "SearchDateField", "SearchColumnDateField"
                                            };
    private static String fileColumnDefaults[] = {
                                    "lastModifiedDate", "modified", "modified", "SearchDateField", "SearchColumnDateField",
                                    "createdDate", "created", "created", "SearchDateField", "SearchColumnDateField",
                                    "fileSize", "documentSize", "documentSize", "SearchLongField", "SearchColumnLongField"
                                            };

    private static String folderColumnDefaults[] = {
                                "isPrivate", "private", "", "SearchBooleanField", ""
                                        };

    private static String campaignColumnDefaults[] = {
                                    "totalRevenue", "", "revenue", "", "SearchColumnDoubleField"
                                         };
    
    private static String jobColumnDefaults[] = {
                                "entityStatus", "status", "entityStatus", "SearchMultiSelectField", "SearchColumnSelectField"
                                        };

    private static String opportunityColumnDefaults[] ={
                                "estGrossProfit", "tranEstGrossProfit", "tranEstGrossProfit", "SearchDoubleField", "SearchColumnDoubleField",
                                "estGrossProfitPercent", "tranEstGrossProfitPct", "tranEstGrossProfitPct", "SearchDoubleField", "SearchColumnDoubleField",
                                "createdDate", "dateCreated", "dateCreated", "SearchDateField", "SearchColumnDateField",
                                "totalCostEstimate", "tranCostEstimate", "tranCostEstimate", "SearchDoubleField", "SearchColumnDoubleField",
                                "altSalesRangeLow", "rangeLowAlt", "rangeLowAlt", "SearchDoubleField", "SearchColumnDoubleField",
                                "altSalesRangeHigh", "rangeHighAlt", "rangeHighAlt", "SearchDoubleField", "SearchColumnDoubleField"
                                        };
    
    private static String calendarEventColumnDefaults[] = {
                                "endByDate", "", "endTime", "", "SearchColumnStringField"                                        
                                        };
    
    private static String issuesColumnDefaults[] = {
                                "issueType", "type", "type", "SearchMultiSelectField", "SearchColumnStringField",
                                "issueStatus", "status", "issueStatus", "SearchMultiSelectField", "SearchColumnSelectField",
                                "newDetails", "details", "", "SearchStringField", ""
                                        };
    
    private static String solutionColumnDefaults[] = {
                                "solutionCode", "code", "solutionCode", "SearchStringField", "SearchColumnStringField",
                                "longDescription", "description", "description", "SearchStringField", "SearchColumnStringField",
                                "displayOnline", "isOnline", "displayOnline", "SearchBooleanField", "SearchColumnBooleanField"
                                        };
    
    private static String siteCategoryColumnDefaults[] = {
                                "website", "name", "name", "SearchMultiSelectField", "SearchColumnStringField",
                                        };
   
    /**
     * Same five-field layout as the per-table arrays, but as rows of a two-dimensional array.
     * initColumnDefaultCache keys each row by its first entry, so applyDefaults can apply it to a
     * column of any table that has no per-table override.
     */
    private static String dateCreatedColumnDefaults[][] = {{
                                "createdDate", "dateCreated", "dateCreated", "SearchDateField", "SearchColumnDateField"
                                            }}; 
    /**
     * Both statics are shared by every instance; the cache is filled once by
     * initColumnDefaultCache and only read after that.
     */
    private static String cacheLock = "";
    private static Hashtable columnDefaultCache = new Hashtable();
    
    public String getInfo() 
    {
    	return "";
    }
    
    /**
     * The main entry point that handles processing the command.
     * @info Executes the ListColumns command that should return
     * a result set of column definitions for the specified object name.
     */
    public void execute(RequestContext context) throws ConnectorException
    {
        // Stored before any helper runs, since writeColumns and addCustomFieldListColumns read
        // this field rather than a parameter.
        this.context = context;
        LanguageService lang = (LanguageService) context.getService("language.service");
        // initialize runs before any properties or parameters access below. The shared cache is
        // filled before addColumns can call applyDefaults on it.
        initialize(context);
        initColumnDefaultCache();
                    
        String loghandler = properties.getValue("logfile");
        
        // Verbosity defaults to 1, and all the progress logging in this method happens only at 4
        // or higher.
        int verbosity = 1;   
        if (!StringUtils.isEmpty(properties.getValue("verbosity")))
            verbosity =StringUtils.toInt(properties.getValue("verbosity"), 1);
        if (verbosity >= 4)
            log(context, "Listing table columns for " + context.getParameter("tableName"),  loghandler);
        
        // if no version parameter is provided we go with 2013 schema.
        if (!StringUtils.isEmpty(properties.getValue("version")))
        {
        	// Only a value longer than five characters with an underscore at index 4 is parsed,
        	// taking its first four characters as the year. For example, 2014_2 has length 6 and
        	// an underscore at index 4, so the year becomes 2014. Any other form keeps 2013.
        	String tmpVersion = properties.getValue("version");
        	if (tmpVersion.length() > 5 && tmpVersion.indexOf('_') == 4)
        		netsuiteVersionYear = StringUtils.parseInt(tmpVersion.substring(0,4));
        }
        
        // Either size may come back empty; every later size choice tests for that before using it.
        defaultColumnSize = properties.getValue("defaultcolumnsize");
        defaultAggregateSize = properties.getValue("defaultAggregateSize");
        
        if (!StringUtils.isEmpty(properties.getValue("aggregateColumnMode")))
        	aggregateColumnMode = properties.getValue("aggregateColumnMode"); 
                        
        // Names are trimmed and lower-cased so the later contains checks against lower-case
        // literals match; for example, a value of " InternalId, Type" becomes internalid and type.
        // Without the property, InternalId and Name are used, which become internalid and name.
        String[] referenceColumnList = null;
        if (!StringUtils.isEmpty(properties.getValue("includeReferenceColumns")))
            referenceColumnList = StringUtils.split(properties.getValue("includeReferenceColumns"),',');
        else
            referenceColumnList = new String[] {
            		"InternalId", "Name"
            	};
        for (int j = 0; j < referenceColumnList.length; j++)
        	referenceColumns.add(referenceColumnList[j].trim().toLowerCase());

        tableName = context.getParameter("tableName");
        columnFilter = context.getParameter("ColumnName");
        
        // A table name is required before any lookup runs; the check stops here with an error
        // otherwise.
        if (StringUtils.isEmpty(tableName))
            throw NetsuiteErrorFactory.createException("ListColumns", "A TableName must be specified to retrieve column information.", new Object[0]); 

        // The lister reads these values. The same parameters object is passed to every later
        // nested command, so values set here stay set for them as well.
        parameters.setValue("tablename", tableName);
        parameters.setValue("connectionobject", properties.getValue(ConnectionProperties.CONNECTION_OBJECT));
        // Cleared so that only the lister's rows are counted by the checks that follow.
        tables.clear();
        
        if (verbosity >= 4)
            log(context, "Getting basic table information for " + tableName,  loghandler);

        ((ServiceHost)context).runCommand(new NetSuiteTableLister(), parameters, this);           
                
        // get the list of columns for the provided table
        if (tables.size() == 0)
            throw NetsuiteErrorFactory.createException("ListColumns", "A table could not be found that matches {0}.", new Object[] { context.getParameter("tablename")});
        else if (tables.size() > 1)
            throw NetsuiteErrorFactory.createException("ListColumns", "Only one table was requested, yet information for multiple tables was returned when searching for {0}", new Object[] { context.getParameter("tablename")});
        
        // Exactly one row is guaranteed past the checks above. A non-empty listname in it marks a
        // table that describes a list inside a record rather than the record itself.
        ResultRow tableResult = (ResultRow)tables.elementAt(0);
        String tableListName = tableResult.getValue("listname");
        
        // The custom-table flag splits the work: custom value lists and custom records are handled
        // in this branch, predefined records in the else branch.
        boolean includeCustomFields = StringUtils.toBoolean(((ResultRow)tables.elementAt(0)).getValue("iscustomtable"),false);
        if (includeCustomFields)
        {
            // A searchname of GetList marks a custom value list, whose columns are fixed, so no
            // further lookup runs for it.
            if (((ResultRow)tables.elementAt(0)).getValue("searchname").equals("GetList"))
            {
                // process the list columns
                addCustomValueListColumns();
            }
            else
            {            
            	if (verbosity >= 4)
            		log(context, "Found that we are working with a custom table. Getting field information for the custom table.",  loghandler);

            	
                // These values describe the custom record type to CustomRecordSearch, including a
                // comma-separated set of nested list names for its custom fields.
                parameters.setValue("scriptid", tableResult.getValue("scriptid"));
                parameters.setValue("internalid", tableResult.getValue("internalid"));
                parameters.setValue("type", "customRecordType");
                parameters.setValue("basereftype", "CustomizationRef");
                parameters.setValue("listnames", "customFieldList_customField_filterList,customFieldList_customField_roleAccessList,customFieldList_customField_deptAccessList,customFieldList_customField_subAccessList,customFieldList_customField_translationsList");
                // Cleared before the search so the count check below sees only the custom record
                // row.
                tables.clear();
                runNestedCommand(new CustomRecordSearch(), context, parameters, this);           
                
                // The same one-row rule applies to the custom record search as to the table
                // lister.
                if (tables.size() == 0)
                    throw NetsuiteErrorFactory.createException("ListColumns", "A table could not be found that matches {0}.", new Object[] { context.getParameter("tablename")});
                else if (tables.size() > 1)
                    throw NetsuiteErrorFactory.createException("ListColumns", "Only one table was requested, yet information for multiple tables was returned when searching for {0}", new Object[] { context.getParameter("tablename")});
            
                ResultRow customRecordTable = (ResultRow)tables.elementAt(0);
                
                // addStandardColumns and then addCustomFieldListColumns both read
                // tables.elementAt(0), so they must run while the custom record row is still the
                // only entry.
                addStandardColumns();
                
            	if (verbosity >= 4)
            		log(context, "Adding custom column information for the custom table.",  loghandler);

                addCustomFieldListColumns();
            }
        }
        else
        {
        	if (verbosity >= 4)
        		log(context, "Found that we are working with a predefined table. Getting field information for the table.",  loghandler);

            String searchName = "";
            if (!StringUtils.isEmpty(tableResult.getValue("searchname")))
            {
                // determine if the searchname is one of the specific netsuite named searches
                if (tableResult.getValue("searchname").equals("TransactionSearchAdvanced") && !StringUtils.isEmpty(tableResult.getValue("searchtype")))
                {
                    // The type name is the table name up to its first underscore, so a table named
                    // Invoice_itemList looks up Invoice. The first entry of the record type array
                    // that matches it ignoring case gives searchIndex.
                    String tmpName = tableName;
                    if (tmpName.indexOf('_') > 0)
                        tmpName = tmpName.substring(0, tmpName.indexOf('_'));
                           
                    for (int k = 0; k < NetsuiteConstants.transactionTypes.length; k++)
                    {
                        if (NetsuiteConstants.recordTypes[k].toLowerCase().equals(tmpName.toLowerCase()))
                        {
                            searchIndex = k;
                            break;
                        }
                    }
                }   
                else if (tableResult.getValue("searchname").equals("ItemSearchAdvanced") && !StringUtils.isEmpty(tableResult.getValue("searchtype")))
                {
                    // Same lookup for item tables, this time against the item type array.
                    String tmpName = tableName;
                    if (tmpName.indexOf('_') > 0)
                        tmpName = tmpName.substring(0, tmpName.indexOf('_'));
                           
                    for (int k = 0; k < NetsuiteConstants.itemTypes.length; k++)
                    {
                        if (NetsuiteConstants.itemTypes[k].toLowerCase().equals(tmpName.toLowerCase()))
                        {
                            searchIndex = k;
                            break;
                        }
                    }
                }
            }
            // The search name is cut at the first occurrence of the suffix, so
            // TransactionSearchAdvanced becomes Transaction. A name ending in SearchBasic fails
            // the first two tests and reaches the third branch.
            searchName = tableResult.getValue("searchname");
            
            if (searchName.endsWith("SearchAdvanced"))
                searchName = searchName.substring(0, searchName.indexOf("SearchAdvanced"));
            else if (searchName.endsWith("Search"))
                searchName = searchName.substring(0, searchName.indexOf("Search"));
            else if (searchName.endsWith("SearchBasic"))
                searchName = searchName.substring(0, searchName.indexOf("SearchBasic"));
            
            if (verbosity >= 4)
            	log(context, "SearchPrefix for the " + tableName + " was found to be " + searchName,  loghandler);

            
            // Only tables matched to a transaction or item type pass their search prefix on to the
            // native list command.
            if (searchIndex > -1)
                parameters.setValue("searchname", searchName);

            
            // The schema file name is kept for later, where it helps pick the custom field type
            // for this table.
            String schemaFile = tableResult.getValue("schemafile");
            // Cleared so the metadata row from the native list command is the only entry
            // afterwards.
            tables.clear();   
        
            ((ServiceHost)context).runCommand(new NetSuiteNativeLists(), parameters, this);                       
            if (tables.size() == 0)
                throw NetsuiteErrorFactory.createException("ListColumns", "A table could not be found that matches {0}.", new Object[] { context.getParameter("tablename")});
            else if (tables.size() > 1)
                throw NetsuiteErrorFactory.createException("ListColumns", "Only one table was requested, yet information for multiple tables was returned when searching for {0}", new Object[] { context.getParameter("tablename")});            

            
            // This row carries parallel lists for attribute and element entries, such as names,
            // types and flags, which addColumns walks by index.
            ResultRow columnMeta = (ResultRow)tables.elementAt(0);
            
            // Loaded before addColumns, which looks up every column in columnDefaults.
            loadColumnDefaults(tableName);
            
            if (verbosity >= 4)
            	log(context, "Reporting attribute columns for the table.",  loghandler);

            
            // Attributes are processed before elements. Both passes share primaryColumns and
            // otherColumns, so a name that occurs in both is resolved by insertSorted with a
            // numeric suffix.
            addColumns(columnMeta, "attribute", tableListName);
            
            if (!StringUtils.isEmpty(tableResult.getValue("listname")))
            {
            	// A list table gets a ListId key with no criteria type. It is appended rather than
            	// sorted, and later sorted inserts into primaryColumns compare against it like any
            	// other entry.
            	ColumnDef listIdColumn = newColumn("ListId", "");
            	listIdColumn.criteriaType = "";
            	listIdColumn.isKey = true;
            	listIdColumn.nullable = false;
            	primaryColumns.add(listIdColumn);             	
            }
            
            if (verbosity >= 4)
            	log(context, "Reporting element columns for the table.",  loghandler);

            addColumns(columnMeta, "element", tableListName);
                             
            // add custom field columns 
            boolean normalizeSchema = false;
            // NormalizeSchema only matters for list tables: when it is true there, body-level
            // custom fields are not added to the line table.
            if (!StringUtils.isEmpty(properties.getValue("NormalizeSchema")))
            	normalizeSchema = StringUtils.toBoolean(properties.getValue("NormalizeSchema"),false); 
           
            
            // Custom field columns are on by default and are only skipped when
            // includeCustomFieldColumns reads as false.
            if (StringUtils.toBoolean(properties.getValue("includeCustomFieldColumns"),true))
            {   
            	// For a list table the record name is the part before the first underscore, so
            	// Invoice_itemList gives Invoice. That name drives the applies-to checks in
            	// addCustomizationColumns.
            	String recordName = tableName;
            	if ( !StringUtils.isEmpty(tableListName) )
            		recordName = tableName.substring(0,tableName.indexOf('_'));
            	
                if ( !normalizeSchema || StringUtils.isEmpty(tableListName) )
                {

                    // The tests below run in order and the first match wins, so PromotionCode and
                    // Charge use other custom fields whatever their schema file. The transaction
                    // test groups as searchIndex above -1 together with TransactionSearchAdvanced,
                    // or else a schema file starting with transactions. A schema file ending in
                    // employees.xsd yields entityCustomField, and one matching none of the tests
                    // leaves the type empty so no fields are fetched.
                    String customFieldType = "";    	
                	
	                // get list of custom fields 
	                if (tableName.equals("PromotionCode") || tableName.equals("Charge") )
	                        customFieldType = "otherCustomField";
	                else if (searchIndex > -1 && tableResult.getValue("searchname").equals("TransactionSearchAdvanced") || schemaFile.startsWith("transactions"))
	                    customFieldType = "transactionBodyCustomField";
	                else if (searchIndex > -1 && tableResult.getValue("searchname").equals("ItemSearchAdvanced"))
	                    customFieldType = "itemCustomField";
	                else if (schemaFile.endsWith("accounting.xsd"))
	                    customFieldType = "otherCustomField";
	                else if (schemaFile.endsWith("employees.xsd") || schemaFile.endsWith("relationships.xsd") || schemaFile.endsWith("website.xsd"))
	                    customFieldType = "entityCustomField";
	                else if (schemaFile.endsWith("scheduling.xsd") || schemaFile.endsWith("marketing.xsd") ||  schemaFile.endsWith("support.xsd"))
	                    customFieldType = "crmCustomField";
	                
	                if ( !customFieldType.equals("") )
	                {
		                if (verbosity >= 4)
		                	log(context, "Reporting custom field columns for the table with customization type " + customFieldType,  loghandler);

		                
		                // The customization listing's rows replace the contents of tables, and
		                // addCustomFieldColumns then filters those rows for this record.
		                parameters.setValue("customizationtype", customFieldType);
		                parameters.setValue("includeinactives", "false");
		                tables.clear();            
		                runNestedCommand(new CustomizationListCommand(), context, parameters, this);           
		                addCustomFieldColumns(recordName, customFieldType); 
	                }
                }

                // Line-level column custom fields are fetched only when addColumns saw a
                // customFieldList directly under the list and the list is itemList, expenseList or
                // lineList.
                if (hasCustomFieldList && ("itemList".equals(tableListName) || "expenseList".equals(tableListName) || "lineList".equals(tableListName)) )
                {
                	String customFieldType = "transactionColumnCustomField";
	                parameters.setValue("customizationtype", customFieldType);
	                parameters.setValue("includeinactives", "false");
	                tables.clear();            
	                runNestedCommand(new CustomizationListCommand(), context, parameters, this);           

	                // Each resulting column name gets the list name as a prefix, for example
	                // itemList_Color, and records itemList_customFieldListAggregate as its custom
	                // field list name.
	                addCustomizationColumns(recordName, customFieldType, tableListName, tableListName + "_customFieldListAggregate");
                }
            }
        }
        if (verbosity >= 4)
        	log(context, "Reporting primary columns for the table.",  loghandler);

        // Keys are written first, then the rest, each vector in its own sorted order.
        writeColumns(primaryColumns);

        if (verbosity >= 4)
        	log(context, "Reporting other columns for the table.",  loghandler);

        writeColumns(otherColumns);
        
        if (verbosity >= 4)
        	log(context, "Finished processing metadata for the table " + tableName,  loghandler);

    }

    /**
     * Fills the shared cache once. The outer size check skips the lock after the first fill, and
     * the second check inside the lock stops a caller that waited for the lock from filling the
     * cache again.
     */
    private static void initColumnDefaultCache()
    {
    	if (columnDefaultCache.size() == 0)
    	{
    		synchronized(cacheLock)
    		{
	        	if (columnDefaultCache.size() == 0)
	        	{
	        		for (int k = 0; k < dateCreatedColumnDefaults.length; k++)
	        		{
	        			columnDefaultCache.put(dateCreatedColumnDefaults[k][0], dateCreatedColumnDefaults[k]);
	        		}
	        	}
	        }
       }
    }
    
    /**
     * RowListener callback: each row from a nested command is appended in arrival order, and
     * execute and the helpers read the rows back from this vector.
     */
    public void addRecord(ResultRow table)throws ConnectorException
    {
        this.tables.add(table);
    }
    
    /**
     * Turns one kind of schema entry, attribute or element, into column definitions. Entries
     * arrive as parallel lists indexed by i. Names may be paths using dots or commas, which become
     * underscores in the visible name while internalName keeps the original path. The order of
     * entries matters: a record reference or list container must come before its children, because
     * recordStubs, listColumns and listRecURIs are filled as the loop advances and are only
     * checked against later entries.
     */
    private void addColumns(ResultRow columnData, String elementName, String tableListName) throws ConnectorException
    {
        // listColumns holds the names of list containers seen so far, recordStubs the original
        // paths of record references, and listRecURIs the original paths of aggregate columns.
        Vector listColumns = new Vector();
        Vector recordStubs = new Vector();
        Vector listRecURIs = new Vector();

        ColumnDef newColumn = null;
        
        for (int i = 0; i < columnData.getCount(elementName); i++) 
        {

        	boolean isListColumn = false;
            String columnName = columnData.getListValue(elementName, i);
            String columnNameWithCase = columnName;
            // A child of a known record reference is hidden unless its last segment is a reference
            // column, and a child of an aggregate is hidden in Ignore mode. For parent.internalId,
            // where parent is a record reference and internalid is a reference column, the child
            // stays visible.
            if (columnNameWithCase.indexOf('.') > 0)
            {
            	String lastPart = columnName.substring(columnName.lastIndexOf('.') + 1);
            	String searchRef = columnName.substring(0, columnName.lastIndexOf('.'));
            	if (recordStubs.contains(searchRef) && !referenceColumns.contains(lastPart.toLowerCase()))
            	{
                	isListColumn = true;
            	}
            	else if (aggregateColumnMode.equalsIgnoreCase("Ignore") && (listRecURIs.contains(searchRef)))
            	{
            		isListColumn = true;
            	}
            	
            	// replace swaps every dot, so a.b.c becomes a_b_c.
            	columnName = columnName.replace(".", "_");
            }
            
            // Comma paths get the same reference test. The check works on columnName, whose dots
            // have already been turned into underscores.
            if (columnNameWithCase.indexOf(',') > 0)
            {
            	String lastPart = columnName.substring(columnName.lastIndexOf(',') + 1);
                if (recordStubs.contains(columnName.substring(0, columnName.lastIndexOf(',')))  && !referenceColumns.contains(lastPart.toLowerCase()))
                	isListColumn = true;

            	columnName = columnName.replace(",", "_");
            }
            
            // Worked example for the list itemList: the path itemList,item,customFieldList has its
            // first comma at 8, the rest item,customFieldList has a comma at 4, and the text from
            // index 14 is customFieldList with no further comma, so the flag is set. A deeper path
            // with a third comma is not counted.
            if ( !StringUtils.isEmpty(tableListName) && columnNameWithCase.startsWith(tableListName + ",") && columnNameWithCase.endsWith("customFieldList") )
            {
            	// a customFieldList directly below the list marks that column custom fields exist
            	int firstComma = columnNameWithCase.indexOf(',');
            	int secondComma = columnNameWithCase.substring(firstComma + 1).indexOf(',');
            	if (secondComma > -1 && columnNameWithCase.substring(firstComma + secondComma + 2).indexOf(',') == -1)
            		hasCustomFieldList = true;
            }
            
            
            String origDataType = columnData.getListValue(elementName + "type", i);
            String dataType = origDataType;
            
            String valueList = columnData.getListValue(elementName + "values",i);
            
            // Any column whose underscored name is internalid, ignoring case, is a key, which also
            // makes it non-nullable further down.
            boolean isKeyColumn = false; //determine whether this column is a primary key field         
                        
            if (columnName.equalsIgnoreCase("internalid"))
            {
                isKeyColumn = true;
            }
            
            // Record references are remembered by their original path so that later children can
            // be recognised.
            if (origDataType.equals("platformCore:RecordRef"))
            {
            	recordStubs.add(columnNameWithCase);
            }
            
            
            
            // containslist marks an element that holds a list of its own; it is read here because
            // both the skip tests and the aggregate handling depend on it.
            boolean containslist = StringUtils.toBoolean(columnData.getListValue(elementName + "containslist",i) ,false);
            
            // A column is skipped when a filter is set and does not match it, when it sits on a
            // list without containing one and lies outside the current list table, or when it is
            // the list element itself.
            if ( (!StringUtils.isEmpty(columnFilter) && !columnName.equalsIgnoreCase(columnFilter)) || 
            		(StringUtils.toBoolean(columnData.getListValue(elementName + "onlist",i) ,false) && !containslist  &&
            				(StringUtils.isEmpty(tableListName) || !columnName.startsWith(tableListName)) ) ||
            		(!StringUtils.isEmpty(tableListName) && tableListName.equals(columnName) )      )
            	continue;

            // if the columns name is already in the list contains list and the column is on list
            // then we don't want any of those columns
            boolean isInListOfLists = false;
            // A column under a list container already seen is dropped unless it was marked hidden.
            // A nested container under such a list is marked hidden, so it is kept.
            if (StringUtils.toBoolean(columnData.getListValue(elementName + "onlist",i) ,false))
            	for (int k = 0; k < listColumns.size(); k++)
                {
            		String foundlistName = (String)listColumns.elementAt(k);
            		if (columnName.length() > foundlistName.length() && columnName.startsWith(foundlistName))
            		{
            			isInListOfLists = true;
            			if (containslist)
            				isListColumn = true;
            			
            			break;
            		}
            	}
            
            if (isInListOfLists && !isListColumn)
            	continue;
              
            // non-primitive columns without values are aggregated or skipped
            if (StringUtils.isEmpty(valueList) && dataType.indexOf("xsd:") != 0)
            {
                if (containslist)
                {
                	// A list container is remembered only when there is no list table or it lies
                	// under the current one.
                	if (StringUtils.isEmpty(tableListName) || columnName.startsWith(tableListName + "_"))
                		listColumns.add(columnName);

                	columnName = columnName + getAggregateSuffix();
                    dataType = "aggregate";
                    if (aggregateColumnMode.equalsIgnoreCase("Ignore"))
                    	isListColumn = true;

                    listRecURIs.add(columnNameWithCase);
                }
                else if (!isListColumn)
                	continue;
            }

            boolean normalized = true;
            // On a list table, columns outside the list are flagged unnormalized, except keys and
            // lastModifiedDate.
            if (!StringUtils.isEmpty(tableListName) && !columnName.startsWith(tableListName + "_") && !isKeyColumn && !columnName.equals("lastModifiedDate"))
            	normalized = false;

            // drop the segment that follows the list name prefix
            if (!StringUtils.isEmpty(tableListName) && columnName.startsWith(tableListName + "_"))
            {
            	String subString = columnName.substring(tableListName.length() + 1);
            	if (subString.indexOf('_') > 0)
            		subString = subString.substring(subString.indexOf('_') + 1);
            	
            	columnName = columnName.substring(0, tableListName.length()  + 1) + subString;     	
            }
            
            
            // Only these xsd types, compared ignoring case, map to other database types.
            // Everything else, including aggregates and references, is a string.
            String databaseDataType = "string";
            String origDataTypeLower = origDataType.toLowerCase();
            
            
            if(origDataTypeLower.equals("xsd:date") || origDataTypeLower.equals("xsd:datetime"))
                databaseDataType = "datetime";
            else if(origDataTypeLower.equals("xsd:long"))
                databaseDataType = "long";
            else if(origDataTypeLower.equals("xsd:double"))
                databaseDataType = "double";
            else if(origDataTypeLower.equals("xsd:boolean"))
                databaseDataType = "boolean";
            else if(origDataTypeLower.equals("xsd:int"))
                databaseDataType = "int";
            else 
                databaseDataType = "string";
            
            
            // internalName keeps the original path with its dots or commas, while name carries the
            // underscored, shortened form that is written as the column name.
            newColumn = new ColumnDef();
            newColumn.normalized = normalized;
            newColumn.hidden = isListColumn;
            newColumn.internalName = columnNameWithCase;
            newColumn.internalType = dataType;
            newColumn.criteriaType = columnData.getListValue(elementName + "criteriatype", i);
            // Criteria types start with the six characters Search, so SearchStringField gives the
            // select type SearchColumnStringField. Criteria types of six characters or fewer leave
            // selectType and criteriaColumnName unset here.
            if (newColumn.criteriaType.length() > 6 )
            {
                newColumn.selectType = "SearchColumn" + columnData.getListValue(elementName + "criteriatype", i).substring(6); 
                // nested columns get their path suffix appended to the criteria column name
                if (columnNameWithCase.indexOf(',') > -1 || columnNameWithCase.indexOf('.') > -1)
                {
                    // For a path, the text from the first comma, or from the first dot when there
                    // is no comma, is appended to a non-empty criteria column name: entity with
                    // the path customer.entityId becomes entity.entityId.
                    newColumn.criteriaColumnName = columnData.getListValue(elementName + "criteriacolumnname", i);
                    if (!StringUtils.isEmpty(newColumn.criteriaColumnName))
                        newColumn.criteriaColumnName = newColumn.criteriaColumnName + (columnNameWithCase.indexOf(',') > -1  ? columnNameWithCase.substring(columnNameWithCase.indexOf(',')) : columnNameWithCase.substring(columnNameWithCase.indexOf('.')));
                }
                else
                    newColumn.criteriaColumnName = columnData.getListValue(elementName + "criteriacolumnname", i);
            }
            newColumn.dataType = databaseDataType;
            newColumn.name = columnName;
            newColumn.searchColumn = columnData.getListValue(elementName + "searchcolumn", i);
            newColumn.isKey = isKeyColumn;
            // Size is only set for strings, in this order: the aggregate size property for
            // aggregates, then the column size property, then 5000 for aggregates, 2000 for the
            // long text names, and otherwise 250. Once defaultColumnSize is set, the 5000 and 2000
            // branches are never reached.
            if (databaseDataType.equals("string"))
            {
                if (!StringUtils.isEmpty(defaultAggregateSize) && dataType.equals("aggregate"))
                    newColumn.columnSize = defaultAggregateSize;
                else if (databaseDataType.equals("string") && !StringUtils.isEmpty(defaultColumnSize))
                    newColumn.columnSize = defaultColumnSize;
                else if (dataType.equals("aggregate"))
                    newColumn.columnSize = "5000";
                else if (isLongTextField(newColumn.internalName))
                    newColumn.columnSize = "2000";
                else
                    newColumn.columnSize = "250";
            }

            // values keeps the enumerated values text from the schema; a non-empty list is what
            // let a non-xsd type through the complex-type test above.
            newColumn.values = valueList;
            newColumn.maxOccurs = StringUtils.isEmpty(columnData.getListValue(elementName + "maxoccurs", i))? "" : columnData.getListValue(elementName + "maxoccurs", i);
            // A column is nullable when its minoccurs reads as 0 and it is not a key.
            newColumn.nullable = StringUtils.toInt(columnData.getListValue(elementName + "minoccurs", i), 0) == 0 && !newColumn.isKey;
            newColumn.readOnly = false;
            // Per-table overrides take priority and replace all four search fields. Only when the
            // table has none for this column does the shared cache get a chance through
            // applyDefaults.
            if (columnDefaults.containsKey(newColumn.internalName))
            {
                ColumnDef defaultDef = (ColumnDef) columnDefaults.get(newColumn.internalName);
                newColumn.criteriaColumnName = defaultDef.criteriaColumnName;
                newColumn.searchColumn = defaultDef.searchColumn;
                newColumn.criteriaType = defaultDef.criteriaType;
                newColumn.selectType = defaultDef.selectType;
            }
            else
            {
            	applyDefaults(newColumn);
            }
            
            // Keys and the rest are kept in separate sorted vectors, and a duplicate name is
            // renamed by insertSorted.
            if (newColumn.isKey)
                insertSorted(primaryColumns, newColumn);
            else
                insertSorted(otherColumns, newColumn);
        }   
    }
    
    /**
     * Custom value lists have a fixed shape: a long valueId key and three value fields, each with
     * an internal name under the customValueList,customValue path. Criteria and search names come
     * from the second argument to newColumn, so isInactive is searched as isinactive.
     */
    private void addCustomValueListColumns()
    {
        ColumnDef newColumn = newColumn("valueId", "valueId");
        newColumn.dataType = "long";
        newColumn.internalType = "long";
        newColumn.internalName = "customValueList,customValue,valueId";
        newColumn.isKey = true;
        primaryColumns.add(newColumn);
        
        newColumn = newColumn("value", "value");
        newColumn.dataType = "string";
        newColumn.internalType = "string";
        newColumn.internalName = "customValueList,customValue,value";
        insertSorted(otherColumns, newColumn);
        
        newColumn = newColumn("isInactive", "isinactive");
        newColumn.dataType = "boolean";
        newColumn.internalType = "boolean";
        newColumn.internalName = "customValueList,customValue,isInactive";
        insertSorted(otherColumns, newColumn);
        
        newColumn = newColumn("Abbreviation", "abbreviation");
        newColumn.dataType = "string";
        newColumn.internalType = "string";
        newColumn.internalName = "customValueList,customValue,abbreviation";
        insertSorted(otherColumns, newColumn);        
    }
    
    /**
     * Matches against the internal name, exactly and with case, so only these eight unchanged
     * names receive the 2000 size.
     */
    private boolean isLongTextField(String column)
    {
        boolean result = false;
        if (column.equals("memo") || column.equals("note") || column.equals("comments") 
                || column.equals("newSolutionFromMsg") || column.equals("escalationMessage") || column.equals("incomingMessage")
                || column.equals("outgoingMessage") || column.equals("searchSolution"))
            result = true;
        return result;
    }
    /**
     * Body-level variant of addCustomizationColumns, with no name prefix and no custom field list
     * name.
     */
    private void addCustomFieldColumns(String tableName, String customizationType) throws ConnectorException
    {
    	addCustomizationColumns(tableName, customizationType, "", "");
    }
    
    /**
     * Filters the rows in tables, each one custom field definition, down to those that apply to
     * tableName, then adds a column for each. A row is included when the applies-to flag built
     * from the type's prefix is true, or for other custom fields when its rectype_name matches the
     * table, or when the table's own applies-to column is true. ResourceAllocation and item custom
     * fields take every row.
     */
    private void addCustomizationColumns(String tableName, String customizationType, String prefix, String customFieldListName) throws ConnectorException
    {
        // get the link between the table and custom fields
        String appliesToColumnName = "";
        // These four tables also have their own applies-to column, which serves as a fallback test
        // further down.
        boolean includeAll = false;
        if (tableName.equalsIgnoreCase("SupportCase"))
            appliesToColumnName = "AppliesToCase";
        else if (tableName.equalsIgnoreCase("ManufacturingOperationTask"))
            appliesToColumnName = "AppliesToMfgProjectTask";   
        else if (tableName.equalsIgnoreCase("CalendarEvent"))
            appliesToColumnName = "AppliesToEvent";
        else if (tableName.equalsIgnoreCase("Job"))
            appliesToColumnName = "AppliesToProject";
        else if (tableName.equalsIgnoreCase("ResourceAllocation") || customizationType.equals("itemCustomField") )
            includeAll = true; 
        
    	boolean usesimplenames = false;
    	boolean useInternalNamesForCustomizations = false;

    	String customizationPrefix = "";
        // Prefix for the per-row flag column. otherCustomField has none, which sends its check to
        // rectype_name instead.
        if (customizationType.equals("transactionBodyCustomField"))
            customizationPrefix = "body";
        else if (customizationType.equals("transactionColumnCustomField"))
            customizationPrefix = "col";
        else if (customizationType.equals("otherCustomField"))
            customizationPrefix = "";
        else if (customizationType.equals("entityCustomField") || customizationType.equals("crmCustomField") || customizationType.equals("itemCustomField"))
            customizationPrefix = "appliesTo";
        
        
        if (!StringUtils.isEmpty(properties.getValue("usesimplenames")))
        	usesimplenames = StringUtils.toBoolean(properties.getValue("usesimplenames"),false);

        if (!StringUtils.isEmpty(properties.getValue("useInternalNamesForCustomizations")))
        	useInternalNamesForCustomizations = StringUtils.toBoolean(properties.getValue("useInternalNamesForCustomizations"),false);

        
        ColumnDef newColumn = null;
        for(int j = 0; j < tables.size(); j++)
        {
            ResultRow row = (ResultRow) tables.elementAt(j);
            
            boolean canBeIncluded = includeAll;
            if (!canBeIncluded)
            {
	            if (!StringUtils.isEmpty(customizationPrefix))
	            {
	                // With a matched type, body fields read body plus the transaction type name
	                // and other types read the prefix plus the base type name. Without a match the
	                // flag is the prefix plus the table name, for example appliesToCustomer for
	                // entity fields on Customer.
	                if (searchIndex >= 0)
	                {
	                    if (customizationType.equals("transactionBodyCustomField"))
	                        canBeIncluded = StringUtils.toBoolean(row.getValue(customizationPrefix + NetsuiteConstants.transactionTypes[searchIndex]),false);
	                    else
	                        canBeIncluded = StringUtils.toBoolean(row.getValue(customizationPrefix + NetsuiteConstants.baseTypes[searchIndex]),false);
	                }
	                else
	                    canBeIncluded = StringUtils.toBoolean(row.getValue(customizationPrefix + tableName), false);
	            }
	            else if (!StringUtils.isEmpty(row.getValue("rectype_name")) && tableName.equalsIgnoreCase(row.getValue("rectype_name")))
	            	canBeIncluded = true;
	
	            // Fallback for the four tables with their own applies-to column.
	            if ( !canBeIncluded  && !StringUtils.isEmpty(appliesToColumnName))
	                canBeIncluded = StringUtils.toBoolean(row.getValue(appliesToColumnName),false);                        
            }
            
            if (canBeIncluded)
            {
                newColumn = new ColumnDef();
                // internalName here is the record internal id for any schema year; only the
                // visible name switches to the script id above 2013.
                newColumn.internalId = row.getValue("record_internalid");
                newColumn.scriptId = row.getValue("scriptid");
                newColumn.internalName = row.getValue("record_internalid");
                newColumn.customFieldListName = customFieldListName;
                // By default the name is the label as an identifier. With internal naming it is
                // the script id after 2013, or the internal id up to 2013.
                if (useInternalNamesForCustomizations)
                {
	                if (netsuiteVersionYear > 2013)
	                    newColumn.name = StringUtils.toIdentifier(newColumn.scriptId);
	                else
	                    newColumn.name = StringUtils.toIdentifier(newColumn.internalId);
                }
                else
                	newColumn.name = StringUtils.toIdentifier(row.getValue("label"));

                // The list prefix is added after the identifier conversion, so usesimplenames
                // converts the combined name again.
                if (!StringUtils.isEmpty(prefix))
                	newColumn.name = prefix + "_" + newColumn.name;
                
                if (usesimplenames)
                	newColumn.name = StringUtils.toIdentifier(newColumn.name);

                newColumn.internalType = row.getValue("fieldtype");

                addCustomFieldColumn(newColumn);
            }            
        }
    }
    
    /**
     * Reads the custom record's own field definitions from parallel customfieldlist_customfield
     * lists on the single row in tables. The internalid list sets the count, so the other lists
     * need at least as many entries. Above 2013 the script id becomes the internal name, otherwise
     * the internal id.
     */
    private void addCustomFieldListColumns() throws ConnectorException
    {
        LanguageService lang = (LanguageService)this.context.getService("language.service");
        
    	boolean usesimplenames = false;
    	boolean useInternalNamesForCustomizations = false;
        if (!StringUtils.isEmpty(properties.getValue("usesimplenames")))
        	usesimplenames = StringUtils.toBoolean(properties.getValue("usesimplenames"),false);

        if (!StringUtils.isEmpty(properties.getValue("useInternalNamesForCustomizations")))
        	useInternalNamesForCustomizations = StringUtils.toBoolean(properties.getValue("useInternalNamesForCustomizations"),false);

        ResultRow row = (ResultRow) tables.elementAt(0);
        ColumnDef newColumn = null;
        int count = row.getCount("customfieldlist_customfield_internalid");
        for(int i = 0; i < count; i++)
        {
            newColumn = new ColumnDef();
            newColumn.scriptId  = row.getListValue("customfieldlist_customfield_scriptid", i);
            newColumn.internalId = row.getListValue("customfieldlist_customfield_internalid", i);
            if (netsuiteVersionYear > 2013)
            	newColumn.internalName = row.getListValue("customfieldlist_customfield_scriptid", i);
            else
            	newColumn.internalName = row.getListValue("customfieldlist_customfield_internalid", i);
            
            
            // Unlike addCustomizationColumns, the label is used as it comes unless usesimplenames
            // is on.
            if (useInternalNamesForCustomizations)
            {
                if (netsuiteVersionYear > 2013)
                    newColumn.name = StringUtils.toIdentifier(newColumn.scriptId);
                else
                    newColumn.name = StringUtils.toIdentifier(newColumn.internalId);
            }
            else
            	newColumn.name = row.getListValue("customfieldlist_customfield_label", i);
            
            if (usesimplenames)
            	newColumn.name = StringUtils.toIdentifier(newColumn.name);

            newColumn.internalType = row.getListValue("customfieldlist_customfield_fieldtype", i);
            
            addCustomFieldColumn(newColumn);
        }   

    }

    /**
     * Completes a custom field column from its field type and files it in otherColumns, with
     * search and criteria names both set to the internal name. Help and inline HTML fields are
     * dropped; date, number, checkbox and integer types get their own search types; select-like
     * types yield reference child columns; anything else is a string.
     */
    private void addCustomFieldColumn(ColumnDef newColumn) 
    {
        boolean includeColumn = true;
        newColumn.isKey = false;
        newColumn.custom = true;
        newColumn.nullable = true;
        newColumn.readOnly = false;
        newColumn.searchColumn = newColumn.internalName;
        newColumn.criteriaColumnName = newColumn.internalName;
        if (newColumn.internalType.equals("_help") || newColumn.internalType.equals("_inlineHTML"))
        {
            includeColumn = false;
            // help and inline HTML fields are not reported as columns
        }
        else if (newColumn.internalType.equals("_datetime") || newColumn.internalType.equals("_date") || newColumn.internalType.equals("_timeOfDay"))
        {
            // _date becomes date while _datetime and _timeOfDay become datetime, and all three
            // search as date custom fields.
            if (newColumn.internalType.equals("_datetime"))
                newColumn.dataType = "datetime";
            else if (newColumn.internalType.equals("_date"))
                newColumn.dataType = "date";
            else if (newColumn.internalType.equals("_timeOfDay"))
                newColumn.dataType = "datetime";

            newColumn.criteriaType = "SearchDateCustomField";
            newColumn.selectType = "SearchColumnDateCustomField";                                    
        }
        else if (newColumn.internalType.equals("_currency") || newColumn.internalType.equals("_decimalNumber") || newColumn.internalType.equals("_percent"))
        {
            newColumn.dataType = "double";
            newColumn.criteriaType = "SearchDoubleCustomField";
            newColumn.selectType = "SearchColumnDoubleCustomField";
        }
        else if (newColumn.internalType.equals("_checkBox"))
        {                                
            newColumn.dataType = "boolean";
            newColumn.criteriaType = "SearchBooleanCustomField";
            newColumn.selectType = "SearchColumnBooleanCustomField";
        }
        else if (newColumn.internalType.equals("_integerNumber"))
        {
            newColumn.dataType = "long";
            newColumn.criteriaType = "SearchLongCustomField";
            newColumn.selectType = "SearchColumnLongCustomField";
        }
        else if (newColumn.internalType.equals("_multipleSelect") || newColumn.internalType.equals("_document") || newColumn.internalType.equals("_image") || newColumn.internalType.equals("_listRecord"))
        {
            newColumn.dataType = "string";
            newColumn.criteriaType = "SearchMultiSelectCustomField";        
            if (newColumn.internalType.equals("_multipleSelect"))
                newColumn.selectType = "SearchColumnMultiSelectCustomField";
            else {
                newColumn.selectType = "SearchColumnSelectCustomField";                
            }
            // Reference fields prefer the aggregate size, then the column size, then 2000.
            if (!StringUtils.isEmpty(defaultAggregateSize))
	            newColumn.columnSize = defaultAggregateSize;
            else if (!StringUtils.isEmpty(defaultColumnSize))
	            newColumn.columnSize = defaultColumnSize;
            else
            	newColumn.columnSize = "2000";
            
            // Three children carry the reference parts. The suffixes are appended to the name and
            // internal name each child has after addChild.
            ColumnDef newInternalIdColumn = new ColumnDef();
            ColumnDef newExternalIdColumn = new ColumnDef();
            ColumnDef newTypeIdColumn = new ColumnDef();
            
            newColumn.addChild(newInternalIdColumn);
            newColumn.addChild(newExternalIdColumn);
            newColumn.addChild(newTypeIdColumn);                
            
            newInternalIdColumn.name = newInternalIdColumn.name + "_internalId";
            newInternalIdColumn.internalName = newInternalIdColumn.internalName + ".internalId";
            newExternalIdColumn.name = newExternalIdColumn.name + "_externalId";
            newExternalIdColumn.internalName = newExternalIdColumn.internalName + ".externalId";
            newTypeIdColumn.name = newTypeIdColumn.name + "_typeId";
            newTypeIdColumn.internalName = newTypeIdColumn.internalName + ".typeId";
            
            // Multi-select children get plural names, ending in internalIds, externalIds and
            // typeIds.
            if (newColumn.internalType.equals("_multipleSelect"))
            {
                newInternalIdColumn.name = newInternalIdColumn.name + "s";
                newExternalIdColumn.name = newExternalIdColumn.name + "s";
                newTypeIdColumn.name = newTypeIdColumn.name + "s";
            }
            
            // Each child is listed only if its part is a reference column, and the parent itself
            // is kept only when name is one.
            if (referenceColumns.contains("internalid"))
                insertSorted(otherColumns, newInternalIdColumn);     
            if (referenceColumns.contains("externalid"))
                insertSorted(otherColumns, newExternalIdColumn); 
            if (referenceColumns.contains("type"))
                insertSorted(otherColumns, newTypeIdColumn);                   

            if (!referenceColumns.contains("name"))
                includeColumn = false;
        }
        else
        {
            newColumn.dataType = "string";
            newColumn.criteriaType = "SearchStringCustomField";
            newColumn.selectType = "SearchColumnStringCustomField";
            if (!StringUtils.isEmpty(defaultColumnSize))
                newColumn.columnSize = defaultColumnSize;
            else
                newColumn.columnSize = "250";
        }
        if (includeColumn)
            insertSorted(otherColumns, newColumn);
    }
    
    /**
     * Appends the smallest number from 2 upward that makes the name unique ignoring case. With
     * Name and name2 present, name becomes name3.
     */
    private String uniqueColumnName(Vector columns, String columnName)
    {
    	String result = columnName;
    	Vector existingNames = new Vector();
        for (int i = 0; i < columns.size(); i++) 
        {
        	ColumnDef col = (ColumnDef)columns.elementAt(i);
        	existingNames.add(col.name.toLowerCase());
        }
        
        int count = 1;
        while (existingNames.contains(result.toLowerCase()))
    		result = columnName + ++count;

        return result;
    }
    
    /**
     * Inserts before the first entry whose name is greater ignoring case, or appends when there is
     * none. On an equal name it renames the column through uniqueColumnName and restarts, so the
     * renamed column lands in its own sorted place: inserting memo into Memo, note gives memo2
     * between them.
     */
    private void insertSorted(Vector columns, ColumnDef tmpColumn) 
    {
    	boolean foundPosition = false;
        for (int i = 0; i < columns.size(); i++) 
        {
            ColumnDef col = (ColumnDef)columns.elementAt(i);
            if (col.name.toLowerCase().compareTo(tmpColumn.name.toLowerCase()) > 0)
            {
            	columns.insertElementAt(tmpColumn, i);
            	foundPosition = true;
            	break;
            }
            else if (col.name.toLowerCase().compareTo(tmpColumn.name.toLowerCase()) == 0)
            {
            	tmpColumn.name = uniqueColumnName(columns, tmpColumn.name);
            	insertSorted(columns, tmpColumn);
            	foundPosition = true;
            	break;
            }
        }
        
        if (!foundPosition)
        	columns.add(tmpColumn);
    }
    
    /**
     * Builds the fixed columns of a custom record from the flags on the row in tables: internalId
     * as key, externalId and isInactive always, and name, customRecordId, id, created and
     * lastModified only when their flags read true. One owner column is added per matching
     * reference column; they all share the internal name owner and differ only in visible name.
     */
    private void addStandardColumns() throws ConnectorException
    {
        ResultRow row = (ResultRow) tables.elementAt(0);
        ColumnDef newColumn = null;

        // standard columns 
        newColumn = newColumn("internalId", "internalId");
        newColumn.isKey = true;
        newColumn.criteriaType = "SearchMultiSelectField";
        newColumn.selectType = "SearchColumnSelectField";
        newColumn.nullable = false;
        insertSorted(primaryColumns, newColumn);
        
        newColumn = newColumn("externalId", "externalId");
        newColumn.criteriaType = "SearchMultiSelectField";
        newColumn.selectType = "SearchColumnSelectField";
        insertSorted(otherColumns, newColumn);
        
        newColumn = newColumn("isInactive", "isInactive");
        newColumn.dataType = "boolean";
        newColumn.internalType = "boolean";
        newColumn.criteriaType = "SearchBooleanField";
        newColumn.selectType = "SearchColumnBooleanField";
        insertSorted(otherColumns, newColumn);

        if (StringUtils.toBoolean(row.getValue("includeName"), false))
        {
            newColumn = newColumn("name", "name");
            insertSorted(otherColumns, newColumn);
        }
          
        if (StringUtils.toBoolean(row.getValue("enableNumbering"), false))
        {
            newColumn = newColumn("customRecordId", "customRecordId");
            newColumn.dataType = "string";
            newColumn.internalType = "string";
            newColumn.criteriaType = "";
            newColumn.selectType = "";
            insertSorted(otherColumns, newColumn);
        }

        // id is read-only, long and has an empty size.
        if (StringUtils.toBoolean(row.getValue("showId"), false))
        {
            newColumn = newColumn("id", "id");
            newColumn.readOnly = true;
            newColumn.dataType = "long";
            newColumn.internalType = "long";
            newColumn.columnSize = "";
            newColumn.criteriaType = "SearchLongField";
            newColumn.selectType = "SearchColumnLongField";
            insertSorted(otherColumns, newColumn);
        }
        
        if (StringUtils.toBoolean(row.getValue("showCreationDate"), false))
        {
            newColumn = newColumn("created", "created");
            newColumn.dataType = "datetime";
            newColumn.internalType = "dateTimes";
            newColumn.criteriaType = "SearchDateField";
            newColumn.selectType = "SearchColumnDateField";
            insertSorted(otherColumns, newColumn); 
        }
        
        if (StringUtils.toBoolean(row.getValue("showLastModified"), false))
        {
            newColumn = newColumn("lastModified", "lastModified");
            newColumn.dataType = "datetime";
            newColumn.internalType = "dateTimes";
            newColumn.criteriaType = "SearchDateField";
            newColumn.selectType = "SearchColumnDateField";
            insertSorted(otherColumns, newColumn);
        }
        
        if (referenceColumns.contains("name"))
        {
            newColumn = newColumn("owner_name", "owner");
            newColumn.dataType = "string";
            newColumn.internalType = "RecordRef";
            newColumn.criteriaType = "SearchMultiSelectField";
            newColumn.selectType = "SearchColumnSelectField";
            insertSorted(otherColumns, newColumn);
        }
        if (referenceColumns.contains("internalid"))
        {
            newColumn = newColumn("owner_internalId", "owner");
            newColumn.dataType = "string";
            newColumn.internalType = "RecordRef";
            newColumn.criteriaType = "SearchMultiSelectField";
            newColumn.selectType = "SearchColumnSelectField";
            insertSorted(otherColumns, newColumn);
        }
        if (referenceColumns.contains("externalid"))
        {
            newColumn = newColumn("owner_externalId", "owner");
            newColumn.dataType = "string";
            newColumn.internalType = "RecordRef";
            newColumn.criteriaType = "SearchMultiSelectField";
            newColumn.selectType = "SearchColumnSelectField";
            insertSorted(otherColumns, newColumn);
        }
        if (referenceColumns.contains("type"))
        {
            newColumn = newColumn("owner_type", "owner");
            newColumn.dataType = "string";
            newColumn.internalType = "RecordRef";
            newColumn.criteriaType = "SearchMultiSelectField";
            newColumn.selectType = "SearchColumnSelectField";
            insertSorted(otherColumns, newColumn);
        }                                    
    }
    
    /**
     * Factory for a plain string column: id becomes the internal, criteria and search name, and
     * name is the visible name. Callers override types afterwards. The size follows
     * defaultColumnSize, or 250 when that is empty.
     */
    private ColumnDef newColumn(String name, String id)
    {
        ColumnDef result = new ColumnDef();
        result.internalName = id;
        result.name = name;
        result.criteriaColumnName = id;
        result.searchColumn = id;
        result.dataType = "string";
        result.criteriaType = "SearchStringField";
        result.selectType = "SearchColumnStringField";
        result.internalType = "string";
        if (!StringUtils.isEmpty(defaultColumnSize))
            result.columnSize = defaultColumnSize;
        else
            result.columnSize = "250";
        result.values = "";
        result.internalId = "";
        result.nullable = true;
        result.isKey = false;
        result.readOnly = false;
        result.custom = false;
        result.normalized = true;
        return result;
    }

    /**
     * Writes one output row per column in vector order: each setOutput call fills a field and
     * writeRow emits the row. Boolean fields are written as text through string concatenation.
     */
    private void writeColumns(Vector columns) throws ConnectorException
    {
        for (int i = 0; i < columns.size(); i++) 
        {
            ColumnDef tmpCol = (ColumnDef)columns.elementAt(i);
            String description = "";
            String camelCaseName = toCamelCase(tmpCol.name);
            
            context.setOutput("internalcolumnname", tmpCol.internalName);
            context.setOutput("internaltype", tmpCol.internalType);
            context.setOutput("customfieldlistname", tmpCol.customFieldListName);
            context.setOutput("columnname", camelCaseName);
            context.setOutput("searchcolumn", tmpCol.searchColumn);
            context.setOutput("selecttype", tmpCol.selectType + "");
            context.setOutput("internalid", tmpCol.internalId);
            context.setOutput("scriptid", tmpCol.scriptId);
            context.setOutput("criteriatype", tmpCol.criteriaType + "");
            context.setOutput("values", tmpCol.values);
            context.setOutput("IsKey", tmpCol.isKey + "");
            context.setOutput("columnsize", tmpCol.columnSize);

            // The description uses the camel-cased name and the requested table, for example The
            // Memo of the Invoice.
            description = "The " + camelCaseName + " of the " +  tableName + ".";
    
            context.setOutput("description", description);
            context.setOutput("isnullable", tmpCol.nullable + "");
            context.setOutput("isreadonly", tmpCol.readOnly + "");
            context.setOutput("systemdatatype", tmpCol.dataType);
            // systemdatatype and DataType carry the same value.
            context.setOutput("DataType", tmpCol.dataType);
            
            context.setOutput("iscustom", tmpCol.custom + "");
            context.setOutput("ishidden", tmpCol.hidden + "");
            context.setOutput("normalized", tmpCol.normalized + "");
            context.setOutput("criteriacolumnname", tmpCol.criteriaColumnName);
            context.setOutput("maxoccurance", tmpCol.maxOccurs);
  
            context.writeRow();
        }
    }
     
    /**
     * Upper-cases the first letter of each underscore-separated part and rejoins the parts with
     * underscores, so itemList_quantity becomes ItemList_Quantity. A name without underscores only
     * has its first letter raised, so memo becomes Memo.
     */
    private String toCamelCase(String columnName)
    {   
        String result = "";
        
        String[] parts = StringUtils.split(columnName,'_');
        
        for (int i = 0; i < parts.length; i++)
        {
            String part = parts[i];
            if (parts.length > 1)
            {
                if (part.length() == 0)
                    result = result + "_";
                else if (result.length() == 0)
                    result = part.substring(0,1).toUpperCase() + part.substring(1,part.length());
                else
                    result = result + "_" + part.substring(0,1).toUpperCase() + part.substring(1,part.length());
            }
        }

        // A single-part name leaves result empty and is handled here, which needs the name to have
        // at least one character.
        if (result.equals(""))
            result = columnName.substring(0,1).toUpperCase() + columnName.substring(1,columnName.length());
        
        return result;
    }
    
      
    /**
     * Replaces columnDefaults with a fresh map on each call, so overrides from another table never
     * carry over. The first ten names match ignoring case and the last ten only exactly; an
     * unknown table leaves the map empty.
     */
    private void loadColumnDefaults(String tableName)
    {
        columnDefaults = new Hashtable();
        if (tableName.equalsIgnoreCase("Account"))
            registerDefaults(accountColumnDefaults);
        else if (tableName.equalsIgnoreCase("Classification"))
            registerDefaults(classificationColumnDefaults);
        else if (tableName.equalsIgnoreCase("Department"))
            registerDefaults(departmentColumnDefaults);
        else if (tableName.equalsIgnoreCase("ExpenseCategory"))
            registerDefaults(expenseCategoryColumnDefaults);
        else if (tableName.equalsIgnoreCase("ItemRevision"))
            registerDefaults(itemRevisionColumnDefaults);
        else if (tableName.equalsIgnoreCase("Location"))
            registerDefaults(locationColumnDefaults);
        else if (tableName.equalsIgnoreCase("RevRecTemplate"))
            registerDefaults(revRecTemplateColumnDefaults);
        else if (tableName.equalsIgnoreCase("Subsidiary"))
            registerDefaults(subsidiaryColumnDefaults);
        else if (tableName.equalsIgnoreCase("Message"))
            registerDefaults(messageColumnDefaults);
        else if (tableName.equalsIgnoreCase("Employee"))
            registerDefaults(employeeColumnDefaults);
        else if (tableName.equals("TimeBill"))
            registerDefaults(timeBillColumnDefaults);
        else if (tableName.equals("File"))
            registerDefaults(fileColumnDefaults);
        else if (tableName.equals("Folder"))
            registerDefaults(folderColumnDefaults);
        else if (tableName.equals("Campaign"))
            registerDefaults(campaignColumnDefaults);
        else if (tableName.equals("Job"))
            registerDefaults(jobColumnDefaults);
        else if (tableName.equals("Opportunity"))
            registerDefaults(opportunityColumnDefaults);
        else if (tableName.equals("CalendarEvent"))
            registerDefaults(calendarEventColumnDefaults);
        else if (tableName.equals("Issues"))
            registerDefaults(issuesColumnDefaults);
        else if (tableName.equals("Solution"))
            registerDefaults(solutionColumnDefaults);
        else if (tableName.equals("SiteCategory"))
            registerDefaults(siteCategoryColumnDefaults);
    }
    
    /**
     * Each group of five entries becomes one override keyed by its first entry. A later group with
     * the same key replaces the earlier one.
     */
    private void registerDefaults(String[] columns)
    {
        for (int i = 0; i < columns.length; i+=5)
        {
            ColumnDef tmpCol = new ColumnDef();
            tmpCol.criteriaColumnName = columns[i + 1];
            tmpCol.searchColumn = columns[i + 2];
            tmpCol.criteriaType = columns[i + 3];
            tmpCol.selectType = columns[i + 4];
            columnDefaults.put(columns[i + 0], tmpCol);
        }
    }
    
    /**
     * Fallback used by addColumns when the table has no override for the column. It copies the
     * four search fields from the cached row keyed by internal name and leaves the column
     * unchanged when there is no such row.
     */
    private void applyDefaults(ColumnDef tmpCol)
    { 	
    	if (columnDefaultCache.containsKey(tmpCol.internalName))
    	{
    		String[] columns = (String[])columnDefaultCache.get(tmpCol.internalName);
	        tmpCol.criteriaColumnName = columns[1];
	        tmpCol.searchColumn = columns[2];
	        tmpCol.criteriaType = columns[3];
	        tmpCol.selectType = columns[4];
    	}
    }
}
