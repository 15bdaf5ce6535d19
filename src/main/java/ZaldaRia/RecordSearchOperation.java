/*
 * Removes records, or values from lists, in a NetSuite table. It first asks NetSuiteTableLister
 * for exactly one matching table. It then either sends a delete-list call with one record
 * reference per target row, or an update-list call that rewrites list-bearing records with the
 * chosen values blanked. Target rows are the current input row, or rows from a temporary select
 * table when a query limit applies. Rows from each invoked command come back through addRecord
 * into the shared rows vector, which is cleared before each invocation.
 */
package ZaldaRia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** 
 * Deletes records or list values from a NetSuite table.
 */
 
public class 
RecordSearchOperation 
	extends BaseConnectorCommand 
	implements CommandInfo, RowListener {

	private RequestContext connection;

	public String
	getInfo() {
		return("");
	}

	public void
	execute(RequestContext connection)
        throws ConnectorException
    {
		// Stored so applyBaseRefs can set outputs on the same request later.
		this.connection = connection;
		initialize(connection);
		// Delete-list is the default; it becomes update-list below when the table has a list name,
		// or is a custom table searched with GetList.
		CommandInfo op = new DeleteListOperation();
		LanguageService ls = (LanguageService)connection.getService("language.service");
		ResultRow qi = ls.getRow("_query");
        String tableName = connection.getInput("table");
        this.params.set("tablename", tableName);
        this.params.set("connectionobject", NetSuiteEndpoints.getConnectionObject(connection));
        this.rows.clear();
        ((ServiceHost)connection).invoke(new NetSuiteTableLister(), this.params, this);
        // Exactly one matching table is required; zero or several both abort with an error naming
        // the requested table.
        if (this.rows.size() == 0) {
        	throw NetsuiteErrorFactory.createException("Delete", "A table could not be found that matches {0}.", new Object[] { connection.getInput("table") });
        }else if (this.rows.size() > 1) {
        	throw NetsuiteErrorFactory.createException("Delete", "Only one table was requested, yet information for multiple tables was returned when searching for {0}", new Object[] { connection.getInput("table") });
        }
        ResultRow rslt = (ResultRow)this.rows.elementAt(0);
        tableName = rslt.get("tablename");
        // A missing ishidden flag counts as hidden, so the table must say false to proceed.
        boolean isHidden = StringUtils.toBoolean(rslt.get("ishidden"), true);
        if (isHidden) {
       		throw NetsuiteErrorFactory.createException("Delete", "The table {0} is currently marked as hidden. To display child tables, set the IncludeChildTables connection property to True.", new Object[] { tableName });
       	}
        boolean isCustom = StringUtils.toBoolean(rslt.get("iscustomtable"), false);
       	String customTableID = "";
       	if (isCustom) {
       		// This is the same row as rslt; its internal id becomes the typeId of each custom
       		// record reference.
       		customTableID = ((ResultRow)this.rows.elementAt(0)).get("internalid");
       	}
        
       	this.params.set("query:table", tableName);
       	this.rows.clear();
        QueryLimit.LimitType limitType = QueryLimit.getLimitType(qi);
        ResultRow[] results = new ResultRow[1];
		ResultRow baseRef = this.input.newRow();
		StringUtils.copyProperties(baseRef, this.input.currentRow());
        
        // Without a limit, only the copied current input row is acted on; otherwise the targets
        // are read from the temporary select table named in the query info.
        if (limitType == QueryLimit.LimitType.NONE) {
        	results[0] = baseRef;
        }
        else {
        	String tempSelectTable = qi.get("TempSelectTable");
        	results = selectRows(tempSelectTable);
        }
        this.params.set("limit", qi.get("limit"));
		String nsuri = rslt.get("namespaceuri");
		String alist = "";
		if (!StringUtils.isNullOrEmpty(rslt.get("listname"))) {
			alist = rslt.get("listname");
			op = new UpdateListOperation();
		}
		else if (isCustom && rslt.get("searchname").equals("GetList")) {
			alist = "customValueList";
			op = new UpdateListOperation();
		}
		Vector baserefs = new Vector();
		if (op instanceof DeleteListOperation) {
			if (isCustom) {
			    String rref = "";
			    for (int i=0;i<results.length;i++) {
    				String rowId = results[i].get("internalid");
    				rref = String.format("    <platformMsgs:baseRef internalId=\"%1$s\" typeId=\"%2$s\" xsi:type=\"platformCore:CustomRecordRef\"/>", new Object[] { rowId, customTableID });
    				baserefs.add(rref);
			    }
			}
			else {
				String rowId = rslt.get("tablename");
				// The record type is the table name with its first letter lowercased, so
				// 'Customer' becomes 'customer'. This name also replaces tableName for the later
				// batch and async handling.
				String realTableName = rowId.substring(0, 1).toLowerCase() + rowId.substring(1);
				tableName = realTableName;
			    for (int i=0;i<results.length;i++) {
    				rowId = results[i].get("internalid");
    				String rref = String.format("    <platformMsgs:baseRef internalId=\"%1$s\" type=\"%2$s\" xsi:type=\"platformCore:RecordRef\"/>", new Object[] { rowId, realTableName });				
    				baserefs.add(rref);
			    }
			}
		}	
		else if (op instanceof UpdateListOperation) {
           	this.params.set("query:table", tableName);
           	this.rows.clear();
            ((ServiceHost)connection).invoke(new ListColumnsCommand(), this.params, this);
           	Vector fakeTableResult = new Vector();
           	for (int k=0;k<this.rows.size();k++) {
           		fakeTableResult.add(this.rows.elementAt(k));
           	}
            String baseTableName = tableName;
           	if (!StringUtils.isNullOrEmpty(alist)) {
                this.params.set("listnames", alist);
               	// The part before the first underscore picks the field map, so
               	// 'Customer_addressbook' uses 'Customer'; this applies only when a list name was
               	// found.
               	if (tableName.indexOf('_') > -1) {
                   	baseTableName = tableName.substring(0, tableName.indexOf('_'));
            	}
           	}
			FieldDef tableMap = null;
			if (isCustom) {
				tableMap = getTableMap("customList");
			}
			else {
				tableMap = getTableMap(baseTableName);
			}
           	Vector updates = new Vector();
           	Hashtable map = new Hashtable();
           	Vector fieldNames = new Vector();
           	Vector ids = new Vector();
            Hashtable filterIDs = new Hashtable();
            // Groups the ids to remove per record. Custom tables gather every valueid under the
            // single key 'customList'. Otherwise each internalid is added once to ids and mapped
            // to its listid values, so rows (7,2) and (7,5) give 7 -> [2,5].
            for (int i=0;i<results.length;i++) {
            	if (isCustom) {
					Vector custFields = null;
					if (i == 0) {
            	    	custFields = new Vector();
            		    filterIDs.put("customList", custFields);
					}
					else {
            	    	custFields = (Vector)filterIDs.get("customList");
					}
					custFields.add(results[i].get("valueid"));
            	}
            	else {
            		if (!filterIDs.containsKey(results[i].get("internalid"))) {
            	   		ids.add(results[i].get("internalid"));
            			Vector itemIDs = new Vector();
            			itemIDs.add(results[i].get("listid"));
            			filterIDs.put(results[i].get("internalid"), itemIDs);
            		}
            		else {
            			Vector existingItemIDs = (Vector)filterIDs.get(results[i].get("internalid"));
            			existingItemIDs.add(results[i].get("listid"));			
            		}
            	}
            } 
            Hashtable fakeResult = buildUpdateRows(fakeTableResult, tableMap, rslt.get("tablename"), ids, fieldNames, this, alist, isCustom);

			// Clear the list values that are to be deleted from each row.
            filterValueLists(fakeResult, filterIDs, fieldNames, isCustom);

            // Collect one row per record to update.
            Enumeration e = fakeResult.keys();
            while (e.hasMoreElements()) {
            	Object key = e.nextElement();
            	updates.add(fakeResult.get((String)key));
            }        
			// baserefs is replaced by the update records built from the filtered rows, passing the
			// table internal id for custom tables and an empty string otherwise.
			baserefs = buildRecords(fakeTableResult, tableMap, updates, nsuri, isCustom ? rslt.get("internalid") : "");
		}
        
		boolean useAsync = false;
        // useasyncservices is parsed only when set; otherwise calls stay synchronous.
        if (!StringUtils.isNullOrEmpty(this.settings.get("useasyncservices")))
        	useAsync = StringUtils.toBoolean(this.settings.get("useasyncservices"), false);
		// With no limit there is one target, so only the first reference is sent. Async mode swaps
		// in the async delete or update command and reads its result through processAsyncResult.
		// Sync mode copies each returned row to the output.
		if (limitType == QueryLimit.LimitType.NONE) {
			if (useAsync) {
				if (op instanceof DeleteListOperation) {
					op = new AsyncDeleteListCommand();
				}
				else if (op instanceof UpdateListOperation) {
					op = new UpdateListAsyncProcedure();
				}
			}
	    	this.params.set("record#", (String)baserefs.elementAt(0));
	       	this.rows.clear();
	       	executeOperation(op, connection, this.params, this);
            if (useAsync)
    	    	processAsyncResult(tableName, true);
            else
            	applyBaseRefs();
		}	
       	else {
            // With a limit, every reference goes through executeBatch.
            executeBatch(tableName, op, baserefs, this, true);
       	}	
    }
    
    /**
     * Blanks the list entries marked for removal in each rebuilt record row, looked up by the same
     * keys as filterIDs. For custom lists, the first valueid slot equal to each id is nulled,
     * along with the value, isInactive and abbreviation slots at that index where they exist.
     * Otherwise each filter key is a 1-based position, lowered by the number of keys already
     * handled: keys 2 then 4 clear index 1 and then index 2 in every column whose lowercased name
     * is in fieldNames.
     */
    private void
    filterValueLists(Hashtable fakeResult, Hashtable filterIDs, Vector fieldNames, boolean isCustom)
        throws ConnectorException
    {
    	Enumeration e = filterIDs.keys();
    	while (e.hasMoreElements()) {
            String key = (String)e.nextElement();
    		Vector filterKeys = (Vector)filterIDs.get(key);
    		ResultRow origRow = (ResultRow)fakeResult.get(key);
    		for (int i=0;i<filterKeys.size();i++) {
    			String filterKey = (String)filterKeys.elementAt(i);
    			if (isCustom) {
     				for (int j=0; j < origRow.count("valueid"); j++) {
    					if (filterKey.equals(origRow.getAt("valueid", j))) {
	    					origRow.setAt("valueid", null, j);
	     					if (origRow.count("value") > j)
    	    	     			origRow.setAt("value", null, j);
	     					if (origRow.count("isInactive") > j)
	    	     				origRow.setAt("isInactive", null, j);
	     					if (origRow.count("abbreviation") > j)
	    	     				origRow.setAt("abbreviation", null, j);
	     					break; 				
    					}
     				}
    			}
    			else {
	    			String[] keys = origRow.getNames();
	    			int filterKeyLevel = StringUtils.toInt(filterKey);
	    			for (int j=0;j<keys.length;j++) {
	    				if (fieldNames.contains(keys[j].toLowerCase())) {
	    					origRow.setAt(keys[j], null, filterKeyLevel - i - 1);
	    				}
	    			}
    			}
    		}
    	}
    }

	/**
	 * Copies each collected result row's cache data into the output row and pushes one output per
	 * row. It sets netsuite:internalid whenever that row carries a baseref_internalid.
	 */
	private void
	applyBaseRefs()
		throws ConnectorException
	{
        ResultRow inRow = null;
        for (int i=0;i<this.rows.size();i++) {
   			inRow = (ResultRow)this.rows.elementAt(i);
   		    CacheEntry cacheEntry = ((CacheEntryRow)inRow).toCacheEntry();
   		    ((CacheEntryRow)this.input.outputRow()).toCacheEntry().setData(cacheEntry.getData());
       		if (!StringUtils.isNullOrEmpty(inRow.get("baseref_internalid"))) {
       			this.connection.setOutput("netsuite:internalid", inRow.get("baseref_internalid"));
       		}
       		this.connection.pushOutput();	
        }
	}

    /**
     * Callback for rows produced by invoked commands; each one is appended to the shared rows
     * vector.
     */
    public void
    addRecord(ResultRow rw)
		throws ConnectorException
	{
		this.rows.add(rw);
	}
}
