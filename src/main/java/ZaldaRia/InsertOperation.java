/*
 * Carries out an insert into one remote table resolved by name. execute searches with this object
 * as RowListener, so addRecord collects the matches into the inherited results, and exactly one
 * visible match is accepted. It then collects columns, builds input rows, splits them into new
 * records and sublist updates keyed by internalid, converts both with toRecords, and runs an
 * insert, upsert or update list operation, optionally async. results is cleared before each search
 * or run because the same listener fills it, and the rows returned are written back through the
 * stored context.
 */
package ZaldaRia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class InsertOperation extends BaseConnectorCommand implements CommandInfo, RowListener {

    /**
     * Kept from execute so writeRecordIds can set properties and commit on it.
     */
    private RequestContext context;

    public String getInfo() {

        return "";
    }

    public void execute(RequestContext context) throws ConnectorException {

        this.context = context;
        initialize(context);

        // Supplies limit and TempSelectTable, and its limit type decides between one built row and
        // insert-select rows.
        ResultRow query = ((LanguageService)context.getService("language.service")).lookup("_query");

        // This is the default operation: useupserts switches it to upsert, an empty insert set in
        // NONE mode switches it to update, and the select modes override both.
        CommandInfo insertOp = new InsertListOperation();
        if (!StringUtils.isEmpty(properties.getValue("useupserts")) && StringUtils.parseBoolean(properties.getValue(
            "useupserts"), false))
        {
            insertOp = new UpsertListOperation();
        }

        String tableName = context.getParam("table");
        String listName = "";

        params.setValue("tablename", tableName);
        params.setValue("connectionobject", NetSuiteEndpoints.getConnectionObject(context));

        // Must be empty before the search because addRecord appends each matched table row; the
        // count checks below rely on that.
        results.clear();

        ((ServiceHost)context).search(new NetSuiteTableLister(), params, this);

        if (results.size() == 0) {
            throw NetsuiteErrorFactory.createException("Insert", "A table could not be found that matches {0}.", new Object[] {
                context.getParam("table") });
        }

        if (results.size() > 1) {
            throw NetsuiteErrorFactory.createException("Insert",
                "Only one table was requested, yet information for multiple tables was returned when searching for {0}",
                new Object[] { context.getParam("table") });
        }

        // Fetch only a single table.
        ResultRow tableRow = (ResultRow)results.elementAt(0);
        String tableNameResolved = tableRow.getValue("tablename");

        // Unlike the other flags, ishidden is parsed with true as its fallback.
        if (StringUtils.parseBoolean(tableRow.getValue("ishidden"), true)) {
            throw NetsuiteErrorFactory.createException("Insert",
                "The table {0} is currently marked as hidden. To display child tables, set the IncludeChildTables connection property to True.",
                new Object[] { tableNameResolved });
        }

        // Custom list?
        boolean customList = StringUtils.parseBoolean(tableRow.getValue("iscustomtable"), false);
        // A listname on the table row wins, and a custom table searched by GetList falls back to
        // customValueList; otherwise listName stays empty and the plain record path is taken.
        if (!StringUtils.isEmpty(tableRow.getValue("listname"))) {
            listName = tableRow.getValue("listname");
        } else if (customList && tableRow.getValue("searchname").equals("GetList")) {
            listName = "customValueList";
        }

        if (!StringUtils.isEmpty(tableRow.getValue("searchname")) &&
            tableRow.getValue("searchname").equals("TransactionSearchAdvanced"))
        {
            if (!StringUtils.isEmpty(tableRow.getValue("searchtype"))) {
            }
        }

        String customListInternalId = "";
        if (customList) {
            // This is the same row as tableRow, since results holds exactly one entry here.
            customListInternalId = ((ResultRow)results.elementAt(0)).getValue("internalid");
        }

        params.setValue("limit", query.getValue("limit"));

        String nsUri = tableRow.getValue("namespaceuri");
        Vector records = new Vector();
        Vector sublistRecords = new Vector();

        Vector columns = new Vector();
        Vector mappedColumns = new Vector();
        Hashtable subTables = new Hashtable();
        Hashtable subListTables = new Hashtable();
        collectFields(columns, mappedColumns, subTables, this, tableNameResolved);
        SqlExpressionUtil.checkColumns(context.getInput("query"), columns);

        // Insert-select operations take their rows from the TempSelectTable.
        QueryLimit.LimitType mode = QueryLimit.getLimitType(query);

        // In NONE mode, a single row carrying the schema fields is the whole input; otherwise each
        // row of the named temp table becomes an input row.
        ResultRow[] rows = new ResultRow[1];
        ResultRow mockRow = rowFactory.create();
        StringUtils.copyProperties(mockRow, rowFactory.getSchemaFields());

        if (mode == QueryLimit.LimitType.NONE) {
            rows[0] = mockRow;
        } else {
            rows = loadTempTable(query.getValue("TempSelectTable"));
        }

        // Starts at 1 and is raised to the largest value count of any listName_* field when
        // exactly one sublist row results; it reaches writeRecordIds as a string.
        int maxSubRows = 1;
        // A custom table without a list name is sent as CustomRecord records, which skips all of
        // the sublist handling below.
        if (customList && listName.equals("")) {
            // Custom records -- CustomRecord.
            records = fetchRecords(columns, "CustomRecord", nsUri, tableRow.getValue("tablename"),
                customListInternalId, rows);
        } else {
            String fieldName = tableNameResolved;
            if (!StringUtils.isEmpty(listName)) {
                // fieldName may be in format Employees_advanced_search so remove the underscore
                // and the text following it.

                params.setValue("listnames", listName);
                if (tableNameResolved.indexOf('_') > -1) {
                    fieldName = tableNameResolved.substring(0, tableNameResolved.indexOf('_'));
                }
            }

            FieldDef fieldDef = null;
            if (customList) {
                // Every custom list uses the customList field definition, whatever its table is
                // called.
                fieldDef = findFieldDef("customList");
            } else {
                fieldDef = findFieldDef(fieldName);
            }
            Vector insertResults = new Vector();
            Vector subListResults = new Vector();

            Vector filteredRows = filterRecords(subTables, rows, fieldDef, listName);

            // Without a list name, every filtered row counts as an insert.
            if (StringUtils.isEmpty(listName)) {
                insertResults = filteredRows;
            } else {
                Vector ids = new Vector();
                if (!customList) {
                    // Get primary table records and internal IDs.
                    for (int rowCount = 0; rowCount < rows.length; rowCount++) {
                        ResultRow valueRow = rows[rowCount];
                        if (!StringUtils.isEmpty(valueRow.getValue("internalid"))) {
                            if (!ids.contains(valueRow.getValue("internalid"))) {
                                ids.add(valueRow.getValue("internalid"));
                            }
                        } else {
                            // insert records.
                            insertResults.add(valueRow);

                            // A new insert row takes its values from the filtered row at the same
                            // insert count, not the same row index: with rows [A with id, B
                            // without], B pairs with filteredRows[0]. The size check keeps
                            // elementAt in range.
                            if (filteredRows.size() >= insertResults.size()) {
                                ResultRow rowToChange = (ResultRow)insertResults.lastElement();
                                ResultRow dataRow = (ResultRow)filteredRows.elementAt(insertResults.size() - 1);
                                String[] changeFields = dataRow.getKeys();
                                for (int z = 0; z < changeFields.length; z++) {
                                    for (int p = 0; p < dataRow.countValues(changeFields[z]); p++) {
                                        rowToChange.setValueAt(changeFields[z],
                                            dataRow.getValueAt(changeFields[z], p), p);
                                    }
                                }
                            }
                        }
                    }
                }

                // Existing sublists are fetched only when some row carries an id, or for a custom
                // list, whose ids stay empty.
                if (ids.size() > 0 || customList) {
                    // Get results from other tables and add them to the current results.
                    Vector vecAllFields = new Vector();
                    subListTables = fetchSubRecords(columns, fieldDef, tableRow.getValue("tablename"),
                        ids, vecAllFields, this, listName, customList);
                    // Add filtered results to the fetched results.
                    Hashtable newTables = new Hashtable();
                    for (int i = 0; i < rows.length; i++) {
                        ResultRow row = rows[i];
                        Vector appliedResults = new Vector();
                        // For a custom list, every input row adds a value, isinactive and
                        // abbreviation row under the single customList key; the size test works
                        // because that is the only key this branch stores.
                        if (customList) {
                            if (newTables.size() > 0) {
                                appliedResults = (Vector)newTables.get("customList");
                            } else {
                                appliedResults = new Vector();
                                newTables.put("customList", appliedResults);
                            }
                            ResultRow customValues = rowFactory.create();

                            customValues.setValue("value", row.getValue("value"));
                            customValues.setValue("isinactive", row.getValue(
                                        "isinactive"));
                            customValues.setValue("abbreviation", row.getValue("abbreviation"));
                            appliedResults.add(customValues);
                        } else if (ids.contains(row.getValue("internalid"))) {
                            appliedResults = new Vector();
                            if (newTables.containsKey(row.getValue("internalid"))) {
                                appliedResults = (Vector)newTables.get(row.getValue("internalid"));
                            }

                            for (int rowCounter = 0; rowCounter < filteredRows.size(); rowCounter++) {
                                ResultRow insertRow = (ResultRow)filteredRows.elementAt(rowCounter);
                                if (rowCounter == i && insertRow.getValueAt("internalid", 0).equals(row
                                    .getValue("internalid")))
                                {
                                    String[] changeFields = insertRow.getKeys();
                                    for (int z = 0; z < changeFields.length; z++) {
                                        for (int p = 0; p < insertRow.countValues(changeFields[z]); p++) {
                                            row.setValueAt(changeFields[z],
                                                insertRow.getValueAt(changeFields[z], p), p);
                                        }
                                    }
                                }
                            }

                            appliedResults.add(row);
                            newTables.put(row.getValue("internalid"), appliedResults);
                        }
                    }
                    // Appends the grouped rows onto the fetched sublist rows, giving one merged
                    // row per internalid.
                    mergeRecords(subListTables, newTables, vecAllFields);
                }
            }
            // subListTables stays empty unless fetchSubRecords ran, which leaves no sublist
            // records.
            Enumeration subListResultKeys = subListTables.keys();
            while (subListResultKeys.hasMoreElements()) {
                subListResults.add(subListTables.get((String)subListResultKeys.nextElement()));
            }

            if (listName.equals("")) {
                linkRecords(subTables, tableNameResolved, this, mappedColumns, columns, subListResults, insertResults);
            } else {
                // Sublist value counts are measured only when exactly one merged row exists.
                if (subListResults != null && subListResults.size() == 1) {
                    ResultRow valueRow = (ResultRow)subListResults.get(0);
                    String[] sublistRows = valueRow.findKeys(listName + "_*");
                    for (String sublistRow : sublistRows) {
                        int valueCount = valueRow.countValues(sublistRow);
                        if (valueCount > maxSubRows) {
                            maxSubRows = valueCount;
                        }
                    }
                }
            }

            // Custom lists pass the table's internalid to toRecords; other tables pass an empty
            // string.
            sublistRecords = toRecords(columns, fieldDef, subListResults, nsUri, (customList ? tableRow.getValue(
                    "internalid") : ""));
            records = toRecords(columns, fieldDef, insertResults, nsUri, (customList ? tableRow.getValue(
                    "internalid") : ""));
        }

        boolean useAsynclist = false;
        if (!StringUtils.isEmpty(properties.getValue("useasyncservices"))) {
            useAsynclist = StringUtils.parseBoolean(properties.getValue("useasyncservices"), false);
        }

        if (mode == QueryLimit.LimitType.NONE) {
            if (records.size() > 0) {
                // Only the first record is sent in this mode; with no insert records, the first
                // sublist record is sent as an update instead.
                params.setValue("record#", (String)records.elementAt(0));
            } else {
                params.setValue("record#", (String)sublistRecords.elementAt(0));
                insertOp = new UpdateListOperation();
            }

            // Each list operation is replaced by its async counterpart.
            if (useAsynclist) {
                if (insertOp instanceof InsertListOperation) {
                    insertOp = new AsyncAddList();
                }
                if (insertOp instanceof UpdateListOperation) {
                    insertOp = new UpdateListAsyncProcedure();
                }

                if (insertOp instanceof UpsertListOperation) {
                    insertOp = new AsyncUpsertListOperation();
                }
            }

            // Cleared so that only the rows this operation reports through addRecord are written
            // back.
            results.clear();
            runOperation(insertOp, context, params, this);

            if (!useAsynclist) {
                writeRecordIds(!StringUtils.isEmpty(listName), maxSubRows + "");
            } else {
                writeAsyncResults(tableNameResolved, true);
            }
        } else {
            // The select modes fix the operation and override useupserts; any other mode keeps the
            // operation chosen above.
            if (mode == QueryLimit.LimitType.InsertSelect) {
                insertOp = new InsertListOperation();
            } else if (mode == QueryLimit.LimitType.UpsertSelect) {
                insertOp = new UpsertListOperation();
            }

            boolean startAtFirstRecord = true;

            // Insert records go first; the flag passed with the sublist updates is true only when
            // no insert records went before them.
            if (records.size() > 0) {
                dispatchRecords(tableNameResolved, insertOp, records, this, true);

                startAtFirstRecord = false;
            }

            if (sublistRecords.size() > 0) {
                dispatchRecords(tableNameResolved, new UpdateListOperation(), sublistRecords, this,
                    startAtFirstRecord);
            }
        }
    }

    /**
     * Folds grouped rows into the fetched sublist rows. For each key of results, it finds or
     * creates the row in insertResults with that internalid and appends each grouped row's values
     * for fields in fieldNames after those already present; other fields are set as single values
     * when they differ. Keys are lowercased before the fieldNames lookup, so only lowercase names
     * in fieldNames match.
     */
    private void mergeRecords(Hashtable insertResults, Hashtable results, Vector fieldNames)
        throws ConnectorException
    {
        Enumeration keys = results.keys();
        String resultKey;
        while (keys.hasMoreElements()) {
            resultKey = (String)keys.nextElement();
            Vector resultValues = (Vector)results.get(resultKey);
            ResultRow matchedRow = (ResultRow)insertResults.get(resultKey);
            if (matchedRow == null) {
                matchedRow = rowFactory.create();
                matchedRow.setValue("internalid", resultKey);
                insertResults.put(resultKey, matchedRow);
            }

            // The start index is the largest value count among fieldNames on the target row, so
            // appended values land after the fetched ones.
            int maxValueIndex = 0;
            for (int i = 0; i < fieldNames.size(); i++) {
                if (matchedRow.countValues((String)fieldNames.elementAt(i)) > maxValueIndex) {
                    maxValueIndex = matchedRow.countValues((String)fieldNames.elementAt(i));
                }
            }

            for (int i = 0; i < resultValues.size(); i++) {
                ResultRow rs = (ResultRow)resultValues.elementAt(i);
                String[] changeFields = rs.getKeys();
                // Each row's values go after those of the rows before it
                int rowValues = 1;
                for (int z = 0; z < changeFields.length; z++) {
                    if (fieldNames.contains(changeFields[z].toLowerCase())) {
                        for (int p = 0; p < rs.countValues(changeFields[z]); p++) {
                            matchedRow.setValueAt(changeFields[z], rs.getValueAt(changeFields[z], p), maxValueIndex + p);
                        }
                        rowValues = Math.max(rowValues, rs.countValues(changeFields[z]));
                    } else {
                        if (!rs.getValue(changeFields[z]).equals(matchedRow.getValue(changeFields[z]))) {
                            matchedRow.setValue(changeFields[z], rs.getValue(changeFields[z]));
                        }
                    }
                }
                // Advances by the most values any listed field had in this row, at least 1; from a
                // start of 2, two one-value rows land at indices 2 and 3.
                maxValueIndex += rowValues;
            }
        }
    }

    /**
     * For each returned row, copies its cache data into a fresh wrapper row, sets the internalid
     * context property from baseref_internalid when present and the listid property for list
     * updates, then commits once per row.
     */
    private void writeRecordIds(boolean isListUpdate, String listValueString) throws ConnectorException {
        for (int i = 0; i < results.size(); i++) {
            ResultRow row = (ResultRow)results.elementAt(i);
            CacheEntry recordId = ((CacheEntryRow)row).toCacheEntry();

            ((CacheEntryRow)rowFactory.createWrapper()).toCacheEntry().setData(recordId.getData());

            if (!StringUtils.isEmpty(row.getValue("baseref_internalid"))) {
                context.setProperty("netsuite:internalid", row.getValue("baseref_internalid"));
            }

            if (isListUpdate) {
                context.setProperty("netsuite:listid", listValueString);
            }

            context.commit();
        }
    }

    /**
     * RowListener callback used by both the table search and the list operations; each reported
     * row is appended to results.
     */
    public void addRecord(ResultRow row) throws ConnectorException {

        results.add(row);
    }
}
