/*
 * Builds and emits the list of tables the NetSuite connector exposes. Native tables come from
 * NetSuiteNativeLists and are checked against the record type names from NetsuiteListsSchema.
 * Custom record and custom list tables can then be added from CustomizationInfo. Each sub-command
 * returns rows through addRecord into the shared results vector, so results is cleared before
 * every call and read straight after it. addTable keeps tables sorted with unique names, and
 * emitTables pushes one output row per table that passes the name filters.
 */
package ZaldaRia;

import java.util.Hashtable;
import java.util.Vector;

public class NetSuiteTableLister extends BaseConnectorCommand implements CommandInfo, RowListener {

	/**
	 * Set by execute; the custom-table helpers use it for the service lookup.
	 */
	private RequestContext requestContext;
	/**
	 * The requested table name with trailing whitespace removed; empty means every table is
	 * wanted.
	 */
	private String tableName = "";

	/**
	 * TableInfo entries kept sorted by name by addTable.
	 */
	private Vector tables = new Vector();
	/**
	 * Maps each lowercased record type name to its original spelling; filled before storeTables,
	 * which depends on it through lookupTableName.
	 */
	private Hashtable lowerNameMap = new Hashtable();

	public String getInfo() {
		StringBuffer info = new StringBuffer();
		info.append("<rsb:info                     desc='Lists the available tables in NetSuite.'>");
		info.append("<input name='*'               desc='Inputs may vary for various operations.' />");
		info.append("<output name='*'              desc='Entities may be returned with many values.' />");
		info.append("</rsb:info>");

		return info.toString();
	}

	/**
	 * Load tables.
	 * 
	 * @param requestContext
	 * @throws ConnectorException
	 */
	public void execute(RequestContext requestContext) throws ConnectorException {
		this.requestContext = requestContext;
		buildSettingsTree(requestContext);
		tableName = requestContext.getInput("tablename");
		// Trailing whitespace is trimmed from the name the tables are looked up and matched by.
		String trimmedName = tableName;
		// The all-whitespace guard stops the loop from eating the whole string; for example
		// "Customer  " becomes "Customer", while a name of only spaces is left unchanged.
		if (!StringUtils.isNullOrEmpty(trimmedName) && !StringUtils.isWhitespace(trimmedName))
			while (StringUtils.isWhitespace(trimmedName.substring(trimmedName.length() - 1, trimmedName.length())))
				trimmedName = trimmedName.substring(0, trimmedName.length() - 1);
		tableName = trimmedName;

		// These parameters make the native list command return only table rows, limited to the
		// requested name.
		parameters.set("pushtableonly", "true");
		parameters.set("tablename", trimmedName);

		// Native tables.
		results.clear();
		((ServiceHost)requestContext).runCommand(new NetSuiteNativeLists(), parameters, this);

		// Ensure we have a list of native tables.
		ResultRow[] nativeTables = new ResultRow[results.size()];
		// The native rows are copied out because results is cleared and refilled by the next
		// command.
		results.copyInto(nativeTables);

		// Get all record types.
		parameters.set("type", "GetAllRecordType");
		results.clear();
		((ServiceHost)requestContext).runCommand(new NetsuiteListsSchema(), parameters, this);
		// The type is reset so that later commands sharing the same parameters do not inherit
		// GetAllRecordType.
		parameters.set("type", "");

		// Store the tables in a lookup table to check for sensible names
		// later.
		for (int i = 0; i < results.size(); i++) {
			ResultRow row = (ResultRow) results.elementAt(i);
			// If two names differ only in case, the later row overwrites the earlier one in the
			// map.
			lowerNameMap.put(row.getField("value").toLowerCase(), row.getField("value"));
		}

		storeTables(nativeTables);

		// Custom tables are considered only when no name was requested or when no native table
		// survived storeTables.
		if (StringUtils.isNullOrEmpty(trimmedName) || tables.size() == 0) {
			// Custom Tables.
			ComplexTypeDef customRecordSearchType = null;
			ComplexTypeDef customRecordSearchRowType = null;
			Hashtable moduleXmlSchema = null;
			if (StringUtils.toBoolean(config.getSetting("includeCustomRecordTables"), true)) {
				// Either search type may be absent from the loaded schema; addCustomRecordFields
				// skips a null type and leaves its name lists empty.
				moduleXmlSchema = new SchemaLoader(context, config.getSetting("version"),
						StringUtils.toBoolean(config.getSetting("usesandbox"), false)).getTypes();

				customRecordSearchType = (ComplexTypeDef) moduleXmlSchema.get("setupCustom:CustomRecordSearch");
				customRecordSearchRowType = (ComplexTypeDef) moduleXmlSchema.get("setupCustom:CustomRecordSearchRow");

				// CustomizationType
				parameters.set("customizationtype", "customRecordType");
				parameters.set("includeinactives", "false");

				results.clear();
				invokeCommand(new CustomizationInfo(), requestContext, parameters, this);
				// addCustomRecordFields turns each customization row just returned into a custom
				// table.
				addCustomRecordFields(customRecordSearchType, customRecordSearchRowType);

				boolean bUseInternalNames = false;

				if (!StringUtils.isNullOrEmpty(config.getSetting("useInternalNamesForCustomizations"))) {
					bUseInternalNames = StringUtils.toBoolean(config.getSetting("useInternalNamesForCustomizations"),
							false);
				}

				// Now look up the script ids of our custom record tables.
				if (bUseInternalNames) {
					// CustomizationSearch
					parameters.remove("basereftype");
					// Old values are cleared so that the indexed lists built below start empty.
					parameters.remove("type");
					parameters.remove("internalid");
					parameters.remove("scriptid");

					for (int i = 0; i < tables.size(); i++) {
						TableInfo tableInfo = (TableInfo) tables.elementAt(i);
						if (tableInfo.isCustomTable) {
							// Each "#" name appends one more entry per custom table, so the four
							// lists stay aligned by index and the internalid count tells how many
							// lookups were queued.
							parameters.set("basereftype#", "CustomizationRef");
							parameters.set("type#", "customRecordType");
							parameters.set("internalid#", tableInfo.internalId);
							parameters.set("scriptid#", "");
						}
					}

					if (parameters.count("internalid") > 0) {
						results.clear();
						invokeCommand(new CustomRecordSearch(), requestContext, parameters, this);

						// Now add them back.
						for (int index = 0; index < tables.size() && results.size() > 0; index++) {
							TableInfo tableInfo = (TableInfo) tables.elementAt(index);
							if (tableInfo.isCustomTable) {
								tableInfo.tableName = StringUtils
										.toIdentifier(((ResultRow) results.elementAt(0)).getField("scriptid"));
								tableInfo.scriptId = ((ResultRow) results.elementAt(0)).getField("scriptid");

								results.removeElementAt(0);
							}
						}
					}
				} else if (!StringUtils.isNullOrEmpty(tableName)) {
					// CustomizationSearch
					parameters.remove("basereftype");
					parameters.remove("type");
					parameters.remove("internalid");
					parameters.remove("scriptid");

					for (int i = 0; i < tables.size(); i++) {
						TableInfo tableInfo = (TableInfo) tables.elementAt(i);
						if (StringUtils.isNullOrEmpty(tableName)
								|| tableName.toLowerCase().equals(tableInfo.tableName.toLowerCase())) {
							parameters.set("basereftype#", "CustomizationRef");
							parameters.set("type#", "customRecordType");
							parameters.set("internalid#", tableInfo.internalId);
							parameters.set("scriptid#", "");
						} else {
							tables.removeElementAt(i);
							i--;
						}
					}
					if (parameters.count("internalid") > 0) {
						results.clear();
						invokeCommand(new CustomRecordSearch(), requestContext, parameters, this);

						// Only the first result row is read, and its script id goes to the first
						// remaining table.
						ResultRow row = (ResultRow) results.elementAt(0);
						((TableInfo) tables.elementAt(0)).scriptId = row.getField("scriptid");
					}
				}

			}

			// Custom lists are off unless includeCustomListTables is set; they reuse the
			// customization command with a different type.
			if (StringUtils.toBoolean(config.getSetting("includeCustomListTables"), false)) {
				parameters.remove("customizationtype");
				parameters.set("customizationtype", "customList");

				results.clear();
				invokeCommand(new CustomizationInfo(), requestContext, parameters, this);
				addCustomListTables();
			}
		}

		emitTables();
	}

	/**
	 * Callback used by every sub-command run here; each row is only collected into results for the
	 * caller to read.
	 */
	public void addRecord(ResultRow row) throws ConnectorException {
		results.add(row);
	}

	/**
	 * Take in a list of tablenames and match them to find the appropriate
	 * tables.
	 * 
	 * @param rows
	 *            An array of ResultRows representing a list of table names.
	 * @throws ConnectorException
	 */
	private void storeTables(ResultRow[] rows) throws ConnectorException {
		// Rows named CustomRecord, InventoryDetail, InventoryDetail_* or *_customFieldList are
		// skipped. Otherwise a row without a search name is matched against the transaction record
		// types, then the item types, and finally resolved through lookupTableName with GetAll. A
		// row that matches none of these is dropped.
		for (int i = 0; i < rows.length; i++) {
			ResultRow row = rows[i];
			TableInfo table = new TableInfo();
			table.tableName = row.getField("tablename");

			if (table.tableName.equals("CustomRecord") || table.tableName.equals("InventoryDetail")
					|| table.tableName.startsWith("InventoryDetail_"))
				continue;

			if (table.tableName.endsWith("_customFieldList"))
				continue;

			table.schemaFile = row.getField("schemafile");
			table.namespaceUri = row.getField("namespaceuri");
			if (!StringUtils.isNullOrEmpty(row.getField("listname"))) {
				table.listName = row.getField("listname");

				// includechildtables changes visibility only when it is set; a set but false value
				// hides every child list table.
				if (!StringUtils.isNullOrEmpty(config.getSetting("includechildtables")))
					table.isHidden = !StringUtils.toBoolean(config.getSetting("includechildtables"), false);
			}

			table.isCustomTable = false;
			table.searchName = row.getField("searchname");

			if (StringUtils.isNullOrEmpty(table.searchName)) {
				// The type arrays are parallel, so one index picks the search type here and the
				// matching suffixes below; only the part before the first underscore is compared,
				// e.g. "SalesOrder_itemList" matches as "SalesOrder".
				for (int index = 0; index < NetsuiteConstants.recordTypes.length; index++) {
					String tableName = row.getField("tablename");

					// Strip anything after the first underscore.
					if (tableName.indexOf('_') > 0) {
						tableName = tableName.substring(0, tableName.indexOf('_'));
					}

					if (NetsuiteConstants.recordTypes[index].equals(tableName)) {
						table.searchType = NetsuiteConstants.internalRecordSuffixes[index];
						table.searchName = "TransactionSearchAdvanced";
						break;
					}
				}

				if (StringUtils.isNullOrEmpty(table.searchName)) {
					for (int index = 0; index < NetsuiteConstants.itemTypes.length; index++) {
						String tableName = row.getField("tablename");

						// Strip anything after the first underscore.
						if (tableName.indexOf('_') > 0) {
							tableName = tableName.substring(0, tableName.indexOf('_'));
						}

						if (NetsuiteConstants.itemTypes[index].equals(tableName)) {
							table.searchType = NetsuiteConstants.itemSuffixes[index];
							table.subType = NetsuiteConstants.saleModeSuffixes[index];
							table.costingMethod = NetsuiteConstants.costingSuffixes[index];
							table.searchName = "ItemSearchAdvanced";
							break;
						}
					}
				}

				// This step is reached only when the row had no search name and neither type table
				// matched.
				if (table.searchType.equals("")) {
					if (StringUtils.isNullOrEmpty(lookupTableName(table.tableName)))
						continue;

					table.searchType = lookupTableName(table.tableName);
					table.searchName = "GetAll";
				}
			}

			table.joinColumnNames = row.getField("joincolumnnames");
			table.joinColumnTypes = row.getField("joincolumntypes");
			table.joinCriteriaNames = row.getField("joincriterianames");
			table.joinCriteriaTypes = row.getField("joincriteriatypes");

			addTable(table);
		}
	}

	/**
	 * Uses the part after the first underscore, unless the underscore is the first character, and
	 * looks it up without regard to case. For example "Customer_addressbookList" is looked up as
	 * "addressbooklist". The result keeps the stored spelling, or is an empty string when there is
	 * no match.
	 */
	private String lookupTableName(String tablename) {
		String trueTableName = tablename;

		if (trueTableName.indexOf('_') > 0) {
			trueTableName = trueTableName.substring(trueTableName.indexOf('_') + 1);
		}

		String result = "";

		if (lowerNameMap.containsKey(trueTableName.toLowerCase())) {
			result = (String) lowerNameMap.get(trueTableName.toLowerCase());
		}

		return result;
	}

	/**
	 * Builds comma-separated join lists from the search row type and criteria lists from the
	 * search type, skipping the "basic" element; fields basic, a and b give "a,b". Then it adds
	 * one custom table for each customization row in results, and every one of these tables shares
	 * the same four lists.
	 */
	private void addCustomRecordFields(ComplexTypeDef customRecordSearchType,
			ComplexTypeDef customRecordSearchRowType) throws ConnectorException {
		LanguageService ls = (LanguageService) requestContext.getService("language.service");

		boolean bSimpleNames = false;
		if (!StringUtils.isNullOrEmpty(config.getSetting("usesimpletablenames"))) {
			bSimpleNames = StringUtils.toBoolean(config.getSetting("usesimpletablenames"), false);
		}

		String joinNames = "";
		String joinTypes = "";
		String criteriaNames = "";
		String criteriaTypes = "";

		if(customRecordSearchRowType != null) {
			// Make sure our join names and types exist.
			for (int i = 0; i < customRecordSearchRowType.elements.size(); i++) {
				FieldDef field = (FieldDef) customRecordSearchRowType.elements.elementAt(i);
	
				// Add these fields to the join criteria
				if (!field.name.equals("basic")) {
					if (!StringUtils.isNullOrEmpty(joinNames)) {
						joinNames += ",";
						joinTypes += ",";
					}
					joinNames += field.name;
					joinTypes += field.baseTypeName;
				}
			}
		}

		if(customRecordSearchType != null) {
			// Make sure our criteria names and types exist.
			for (int i = 0; i < customRecordSearchType.elements.size(); i++) {
				FieldDef field = (FieldDef) customRecordSearchType.elements.elementAt(i);
	
				if (!field.name.equals("basic")) {
					if (!StringUtils.isNullOrEmpty(criteriaNames)) {
						criteriaNames += ",";
						criteriaTypes += ",";
					}
					criteriaNames += field.name;
					criteriaTypes += field.baseTypeName;
				}
			}
		}

		for (int i = 0; i < results.size(); i++) {
			ResultRow row = (ResultRow) results.elementAt(i);
			TableInfo table = new TableInfo();

			// usesimpletablenames chooses the identifier form of the name over the table-name
			// form.
			if (bSimpleNames)
				table.tableName = StringUtils.toIdentifier(row.getField("name"));
			else
				table.tableName = StringUtils.toTableName(row.getField("name"));

			table.internalId = row.getField("customizationref_internalid");
			table.scriptId = row.getField("customizationref_scriptid");
			table.isCustomTable = true;
			table.searchName = "CustomRecordSearchAdvanced";
			// The namespace depends on the version setting, e.g. version 2013_1 gives
			// urn:customization_2013_1.setup.webservices.netsuite.com.
			table.namespaceUri = String.format("urn:customization_%1$s.setup.webservices.netsuite.com", config
					.getSetting("version"));
			table.searchName = "CustomRecordSearchAdvanced";
			table.joinColumnNames = joinNames;
			table.joinColumnTypes = joinTypes;
			table.joinCriteriaNames = criteriaNames;
			table.joinCriteriaTypes = criteriaTypes;
			addTable(table);
		}
	}

	/**
	 * Adds one GetList table per customization row in results; unlike custom records, these tables
	 * get no script id or join lists.
	 */
	private void addCustomListTables() throws ConnectorException {
		LanguageService ls = (LanguageService) requestContext.getService("language.service");

		boolean bSimpleNames = false;
		if (!StringUtils.isNullOrEmpty(config.getSetting("usesimpletablenames"))) {
			bSimpleNames = StringUtils.toBoolean(config.getSetting("usesimpletablenames"), false);
		}

		for (int i = 0; i < results.size(); i++) {
			ResultRow row = (ResultRow) results.elementAt(i);
			TableInfo table = new TableInfo();

			if (bSimpleNames)
				table.tableName = StringUtils.toIdentifier(row.getField("name"));
			else
				table.tableName = StringUtils.toTableName(row.getField("name"));

			table.internalId = row.getField("customizationref_internalid");
			table.isCustomTable = true;
			table.namespaceUri = String.format("urn:customization_%1$s.setup.webservices.netsuite.com", config
					.getSetting("version"));
			table.searchName = "GetList";
			addTable(table);
		}

	}

	/**
	 * Inserts the table in name order using case-sensitive compareTo. A clash renames it from the
	 * fixed base name with a counter starting at 2, and i-- compares the new name at the same slot
	 * again. Adding "Account" to [Account, Account2, Bill] gives Account3, inserted before Bill.
	 */
	private void addTable(TableInfo table) {
		String baseTableName = table.tableName;
		int tableNameNumber = 2;

		boolean bAdded = false;

		// Keep the list sorted by name; duplicate names get a numeric suffix.
		for (int i = 0; i < tables.size(); i++) {
			TableInfo existingTable = (TableInfo) tables.elementAt(i);
			int result = existingTable.tableName.compareTo(table.tableName);
			if (result > 0) {
				tables.insertElementAt(table, i);
				bAdded = true;
				break;
			} else if (result == 0) {
				table.tableName = baseTableName + tableNameNumber++;
				i--;
			}
		}

		if (!bAdded)
			tables.add(table);
	}

	private void emitTables() throws ConnectorException {
		String listed = StringUtils.isNullOrEmpty(tableName) ? config.getSetting("tables") : null;
		// The tables setting applies only when no name was requested; spaces are removed and the
		// list is wrapped in commas so only whole names match, e.g. "Account, Bill" becomes
		// ",account,bill,".
		listed = StringUtils.isNullOrEmpty(listed) ? null : "," + listed.replace(" ", "").toLowerCase() + ",";
		for (int i = 0; i < tables.size(); i++) {
			TableInfo table = (TableInfo) tables.elementAt(i);
			if (listed != null && !listed.contains("," + table.tableName.toLowerCase() + ","))
				continue;
			// A requested name is matched without regard to case; with no name every table that
			// passed the list filter is output.
			if (StringUtils.isNullOrEmpty(tableName) || tableName.toLowerCase().equals(table.tableName.toLowerCase())) {
				context.setOutputValue("tablename", table.tableName);
				context.setOutputValue("internalid", table.internalId);
				context.setOutputValue("scriptid", table.scriptId);
				context.setOutputValue("iscustomtable", table.isCustomTable + "");
				context.setOutputValue("schemafile", table.schemaFile);
				context.setOutputValue("namespaceuri", table.namespaceUri);

				context.setOutputValue("searchtype", table.searchType);
				context.setOutputValue("searchname", table.searchName);
				context.setOutputValue("listname", table.listName);
				context.setOutputValue("subtype", table.subType);
				context.setOutputValue("costingmethod", table.costingMethod);

				context.setOutputValue("ishidden", table.isHidden + "");

				context.setOutputValue("joincolumnnames", table.joinColumnNames + "");
				context.setOutputValue("joincolumntypes", table.joinColumnTypes + "");

				context.setOutputValue("joincriterianames", table.joinCriteriaNames + "");
				context.setOutputValue("joincriteriatypes", table.joinCriteriaTypes + "");

				// Each push ends one output row, so the values above must all be set first.
				context.pushOutput();
			}
		}
	}

}
