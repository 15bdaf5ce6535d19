/*
 * Updates the records of one named table: it looks up the table's metadata through
 * NetSuiteTableLister, loads its field definitions, builds record XML from the current row or from
 * a temporary select table, and sends it through a synchronous or asynchronous update command.
 * This object is passed as the row listener, so both the table lookup and the update deliver their
 * rows through addRecord into the shared records vector; that is why records is cleared before
 * each command. A single update saves its results into the session at once, while other limit
 * types go to executeBatch.
 */
package ZaldaRia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RecordTableLoader extends BaseConnectorCommand implements CommandInfo, RowListener {
	private RequestContext session;

	public String getInfo() {
		return "";
	}

	public void execute(RequestContext sess) throws ConnectorException {
		this.session = sess;

		initialize(session);

		String tableName = session.getString("table");
		String listName = "";

		params.setValue("tablename", tableName);
		params.setValue("connectionobject", NetSuiteEndpoints.getConnectionObject(session));

		// Clear first so that only rows from this lookup are counted below.
		records.clear();
		((ServiceHost) session).runCommand(new NetSuiteTableLister(), params, this);

		// The lookup must return exactly one row: none means no match, and several means the name
		// matched more than one table.
		if (records.size() == 0) {
			throw new InvalidCriteriaException("Unable to find a table that matches " + session.getString("table") + ".");
		} else if (records.size() > 1) {
			throw new InvalidCriteriaException("Only one table was requested yet information for multiple tables was returned when looking for " + session.getString("table") + ".");
		}

		ResultRow tableInfo = (ResultRow) records.elementAt(0);
		String recordType = tableInfo.getValue("tablename");
		// With true as the default argument, a missing or unparsable ishidden value is treated as
		// hidden and the table is rejected.
		if (StringUtils.toBoolean(tableInfo.getValue("ishidden"), true)) {
			throw new InvalidCriteriaException("The table [" + recordType + "] is currently marked as hidden. Please try setting the IncludeChildTables connection property to True.");
		}

		boolean isCustomTable = StringUtils.toBoolean(tableInfo.getValue("iscustomtable"), false);
		String customRecordInternalId = "";
		if (isCustomTable) {
			customRecordInternalId = ((ResultRow) records.elementAt(0)).getValue("internalid");
		}

		ResultRow query = ((LanguageService) sess.getService("language.service")).getItem("_query");

		params.setValue("limit", query.getValue("limit"));

		Vector<String> requiredFields = new Vector<String>();
		Vector<?> informationalFields = new Vector<Object>();
		Vector<String> childTables = new Vector<String>();
		Hashtable<?, String> fieldInformation = new Hashtable<Object, String>();

		// The metadata's list name wins; custom tables searched through GetList fall back to
		// customValueList.
		if (!StringUtils.isNullOrEmpty(tableInfo.getValue("listname"))) {
			listName = tableInfo.getValue("listname");
		} else if (isCustomTable && tableInfo.getValue("searchname").equals("GetList")) {
			listName = "customValueList";
		}

		// Field definitions are always loaded under the real table name; custom tables only then
		// switch recordType to CustomRecord, which names the async results and the batch below.
		if (isCustomTable) {
			loadFieldDefinitions(requiredFields, childTables, fieldInformation, this, recordType);
			recordType = "CustomRecord";
		} else {
			loadFieldDefinitions(requiredFields, childTables, fieldInformation, this, recordType);
		}

		SqlExpressionUtil.checkColumns(session.getString("query"), (java.util.List) requiredFields);
		String nsUri = tableInfo.getValue("namespaceuri");
		QueryLimit.LimitType updateAction = QueryLimit.getLimitType(query);
		ResultRow[] selectRows;

		ResultRow record = rowFactory.createRow();
		StringUtils.copyProperties(record, rowFactory.getColumns());

		// Only the UpdateSelect limit type reads its target rows from the temporary select table;
		// every other type updates just the current row.
		if (updateAction != QueryLimit.LimitType.UpdateSelect) {
			selectRows = new ResultRow[1];
			selectRows[0] = record;
		} else {
			selectRows = getSelectRows(query.getValue("TempSelectTable"));
		}

		String tableNameWithoutPrefix = recordType;
		Vector<?> xml;
		if (isCustomTable && listName.equals("")) {
			xml = buildCustomRecordXml(requiredFields, "CustomRecord", nsUri, tableInfo.getValue("tablename"), customRecordInternalId, selectRows);
		} else {
			if (!StringUtils.isNullOrEmpty(listName)) {
				params.setValue("listnames", listName);
				// For list updates the record definition is looked up by the part of the type
				// before the first underscore.
				if (recordType.indexOf('_') > -1) {
					tableNameWithoutPrefix = recordType.substring(0, recordType.indexOf('_'));
				}
			}

			FieldDef recordFieldDef = null;
			if (isCustomTable) {
				recordFieldDef = getRecordDef("customList");
			} else {
				recordFieldDef = getRecordDef(tableNameWithoutPrefix);
			}

			Hashtable<?, ResultRow> fillRows = new Hashtable<Object, ResultRow>();
			ResultRow r = null;

			Vector<ResultRow> supportingObjects = new Vector<ResultRow>();

			if (!StringUtils.isNullOrEmpty(listName)) {
				Vector<String> finalListNames = new Vector<String>();
				Vector<String> finalListIds = new Vector<String>();

				// Collect distinct internal ids so each list is loaded once even when several
				// selected rows share an id.
				for (int i = 0; i < selectRows.length; i++) {
					if (!finalListIds.contains(selectRows[i].getValue("internalid"))) {
						finalListIds.add(selectRows[i].getValue("internalid"));
					}
				}

				// loadListRows returns rows keyed by item id, which fillListFields looks up to
				// overlay the selected values.
				fillRows = loadListRows(requiredFields, recordFieldDef, tableInfo.getValue("tablename"), finalListIds, finalListNames, this, listName, isCustomTable);
				fillListFields(fillRows, selectRows, finalListNames, fieldInformation, recordFieldDef, isCustomTable);
			} else {
				supportingObjects = buildSupportingObjects(fieldInformation, selectRows, recordFieldDef, listName);
			}
			// r is still null here; child-table objects are only added for tables that are not
			// lists.
			if (listName.equals("")) {
				addChildTableObjects(fieldInformation, recordType, this, childTables, requiredFields, supportingObjects, r);
			}

			// For non-list tables fillRows stays empty, so this loop adds nothing.
			Enumeration<?> e = fillRows.keys();
			while (e.hasMoreElements()) {
				supportingObjects.add(fillRows.get((String) e.nextElement()));
			}

			xml = buildRecordXml(requiredFields, recordFieldDef, supportingObjects, nsUri, isCustomTable ? tableInfo.getValue("internalid") : "");
		}

		CommandInfo updateProcedure = null;
		boolean useAsync = false;
		// When useasyncservices is unset, the synchronous operation is used.
		if (!StringUtils.isNullOrEmpty(settings.getValue("useasyncservices"))) {
			useAsync = StringUtils.toBoolean(settings.getValue("useasyncservices"), false);
		}

		if (useAsync) {
			updateProcedure = new UpdateListAsyncProcedure();
		} else {
			updateProcedure = new UpdateListOperation();
		}

		// With no limit type, only the first XML element is sent; records is cleared so that only
		// the update's returned rows are saved or processed.
		if (updateAction == QueryLimit.LimitType.NONE) {
			params.setValue("record#", (String) xml.elementAt(0));

			records.clear();
			executeCommand(updateProcedure, session, params, this);
			if (useAsync) {
				processAsyncResults(recordType, true);
			} else {
				saveRecords();
			}
		} else {
			executeBatch(recordType, updateProcedure, xml, this, true);
		}

	}

	/**
	 * Copies each selected row's values into the loaded row with the same key, or the single
	 * customList row for custom lists, picking the target slot by column kind: mapped fields are
	 * rebuilt as XML, list-name columns go by listid or matching valueid, and others are set
	 * directly.
	 */
	private void fillListFields(Hashtable<?, ResultRow> fillRows, ResultRow[] rows, Vector<String> listNames, Hashtable<?, String> columnNames, FieldDef recordFieldDef, boolean isCustomList) throws ConnectorException {
		for (int i = 0; i < rows.length; i++) {
			ResultRow currentRow = rows[i];
			String currentItem = isCustomList ? "customList" : currentRow.getValue("internalid");
			String listId = currentRow.getValue("listid");
			String valueId = currentRow.getValue("valueid");

			if (fillRows.containsKey(currentItem)) {
				ResultRow row = fillRows.get(currentItem);
				String[] columns = currentRow.getColumnNames();
				int valueIdField = -1;
				for (int y = 0; y < columns.length; y++) {
					if (columnNames.containsKey(columns[y].toLowerCase())) {
						String currField = columnNames.get(columns[y].toLowerCase());
						FieldDef currentDef = recordFieldDef;
						// walk the underscore-separated path down to the nested field definition
						while (currField.length() > 0) {
							String tempField = "";
							if (currField.indexOf('_') > 0) {
								tempField = currField.substring(0, currField.indexOf('_'));
							} else {
								tempField = currField;
							}

							// Each segment descends one level, so "a_b_c" goes through a, then b,
							// then c.
							currentDef = getChildDef(currentDef, tempField);

							// Strip the segment and its underscore; the last segment leaves an
							// empty string and ends the loop.
							if (currField.indexOf('_') > 0) {
								currField = currField.substring(tempField.length() + 1);
							} else {
								currField = currField.substring(tempField.length());
							}
						}

						XPathBuilder xpath = new XPathBuilder();
						xpath.setOptions("ResolveXPathOnSet=false");
						xpath.setInput(currentRow.getValueAt(columns[y], 0));
						// Each URN has the connection's version setting substituted in.
						Hashtable<String, String> namespaces = new Hashtable<String, String>();
						namespaces.put("platformMsgs", String.format("urn:messages_%1$s.platform.webservices.netsuite.com", settings.getValue("version")));
						namespaces.put("platformCore", String.format("urn:core_%1$s.platform.webservices.netsuite.com", settings.getValue("version")));
						namespaces.put("platformCommon", String.format("urn:common_%1$s.platform.webservices.netsuite.com", settings.getValue("version")));
						
						xpath.setPath("/[1]");
						String value = writeFieldXml(currentDef, "            ", xpath, false, namespaces, false);

						// listid is 1-based: a listid of "3" writes index 2.
						int index = StringUtils.toInt(listId);
						row.setValueAt(columns[y], value, index - 1);
					} else if (listNames.contains(columns[y].toLowerCase()) && !StringUtils.isNullOrEmpty(listId)) {
						int index = StringUtils.toInt(listId);
						row.setValueAt(columns[y], currentRow.getValueAt(columns[y], 0), index - 1);
					} else if (listNames.contains(columns[y].toLowerCase()) && !StringUtils.isNullOrEmpty(valueId)) {
						// valueIdField caches the slot whose valueid matches, for later columns of
						// the same row; the scan does not stop early, so the last match wins.
						if (valueIdField > -1) {
							row.setValueAt(columns[y], currentRow.getValueAt(columns[y], 0), valueIdField);
						} else {
							for (int x = 0; x < row.getValueCount("valueid"); x++) {
								if (valueId.equals(row.getValueAt("valueid", x))) {
									valueIdField = x;
									row.setValueAt(columns[y], currentRow.getValueAt(columns[y], 0), valueIdField);
								}
							}
						}
					} else {
						// Columns outside the field map and the list names overwrite the row's
						// single value.
						row.setValue(columns[y], currentRow.getValueAt(columns[y], 0));
					}
				}
			}
		}
	}

	/**
	 * For each returned row, its cached data is copied into the current row before pushRow emits
	 * it, and baseref_internalid becomes the netsuite:internalid output when present.
	 */
	private void saveRecords() throws ConnectorException {
		for (int i = 0; i < records.size(); i++) {
			ResultRow key = (ResultRow) records.elementAt(i);
			CacheEntry insertedRecordValues = ((CacheEntryRow) key).toCacheEntry();

			((CacheEntryRow) rowFactory.getCurrentRow()).toCacheEntry().setData(insertedRecordValues.getData());

			if (!StringUtils.isNullOrEmpty(key.getValue("baseref_internalid"))) {
				session.setOutput("netsuite:internalid", key.getValue("baseref_internalid"));
			}
			session.pushRow();
		}
	}

	/**
	 * Listener callback used by both the table lookup and the update command to collect rows.
	 */
	public void addRecord(ResultRow row) throws ConnectorException {
		records.add(row);
	}
}
