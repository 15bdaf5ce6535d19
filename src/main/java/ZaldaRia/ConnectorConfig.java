/*
 * Holds static configuration for the connector: date formats, a table from command names to the
 * classes that run them, capability settings, and registrations made once when the class is first
 * initialized. The static blocks run in source order at class load, so COMMAND_CLASSES is filled
 * before CONFIG is built and before the schema provider and COUNT function are registered.
 */
package ZaldaRia;

import java.util.Hashtable;

public class ConnectorConfig {

    /**
     * Three patterns separated by semicolons, from the most detailed timestamp down to a plain
     * date.
     */
    public static final String DATE_FORMATS = "yyyy-MM-dd'T'HH:mm:ss.fffzzz;yyyy-MM-dd'T'HH:mm:ss;yyyy-MM-dd";
    public static final boolean FLAG_A = false;
    public static final boolean FLAG_B = false;
    public static final String AGGREGATE_FUNCTIONS[] = {"COUNT"};

    public static final String SCHEMA_RESOURCES[] = {
            "CreateSavedSearchSchema.RSB"};

    /**
     * Keys are upper-case command names that share one prefix; Hashtable lookups match the exact
     * string and throw on a null key, so callers must pass the name in this form.
     */
    public static final Hashtable<String, Class> COMMAND_CLASSES = new Hashtable<String, Class>();
    static {

        COMMAND_CLASSES.put("RSSBUS.NETSUITEADOOPS.EXECUTESAVEDSEARCH",
                SearchRequestHandler.class);
        COMMAND_CLASSES.put("RSSBUS.NETSUITEADOOPS.EXECUTEOPERATION",
                ExecuteOperationCommand.class);
        COMMAND_CLASSES.put("RSSBUS.NETSUITEADOOPS.CREATESAVEDSEARCHSCHEMA",
                SavedSearchSchemaCommand.class);
        COMMAND_CLASSES.put("RSSBUS.NETSUITEADOOPS.ENUMERATIONVALUES",
                EnumerationValuesCommand.class);
        COMMAND_CLASSES.put("RSSBUS.NETSUITEADOOPS.EXECUTELOGOUT",
                LogoutCommand.class);
        COMMAND_CLASSES.put("RSSBUS.NETSUITEADOOPS.GETASYNCRESULT",
                NetsuiteAsyncResultOp.class);
        COMMAND_CLASSES.put("RSSBUS.NETSUITEADOOPS.GETSAVEDSEARCH",
                GetSavedSearchOperation.class);

        COMMAND_CLASSES.put("RSSBUS.NETSUITEADOOPS.SELECT",
                NetsuiteSearchConnector.class);
        COMMAND_CLASSES.put("RSSBUS.NETSUITEADOOPS.INSERT",
                InsertOperation.class);
        COMMAND_CLASSES.put("RSSBUS.NETSUITEADOOPS.UPDATE",
                RecordTableLoader.class);
        COMMAND_CLASSES.put("RSSBUS.NETSUITEADOOPS.GETDELETED",
                GetDeletedCommand.class);
        COMMAND_CLASSES.put("RSSBUS.NETSUITEADOOPS.DELETE",
                RecordSearchOperation.class);

        COMMAND_CLASSES.put("RSSBUS.NETSUITEADOOPS.LISTCOLUMNS",
                ListColumnsCommand.class);
        COMMAND_CLASSES.put("RSSBUS.NETSUITEADOOPS.LISTTABLES",
                NetSuiteTableLister.class);

        COMMAND_CLASSES.put("RSSBUS.NETSUITEADOOPS.GETCUSTOMRECORDINFORMATION",
                ListCustomRecordTypes.class);
        COMMAND_CLASSES.put("RSSBUS.NETSUITEADOOPS.GETCUSTOMFIELDINFORMATION",
                CustomFieldLister.class);

    }

    /**
     * Left null, so any code reading it must test for null before a lookup.
     */
    public static final Hashtable<String,Class> LEGACY_COMMANDS = null;

    /**
     * Each entry is a name=value string; PseudoColumns and ReplicationTimeCheckColumn hold
     * comma-separated lists.
     */
    public static final SettingsList CONFIG = new SettingsList();
    static {
        CONFIG.add("IsJoinSupport=true");
        CONFIG.add("IsBulkModeSupport=true");
        CONFIG.add("PseudoColumns=SavedSearchId,PushExactNetSuiteAggregates");
        CONFIG.add("ReplicationTimeCheckColumn=LastModifiedDate,LastModified");
        CONFIG.add("ReplicationSupportDeleted=true");
        CONFIG.add("FlexibleSchema=true");

        // Done from this static block, so it happens once per class load, at the first use of
        // ConnectorConfig.
        SchemaRegistry.register(new DefaultSchemaProvider());

        /*
         * Register the COUNT aggregate function
         */
        FunctionRegistry.register(new SqlFunction("COUNT", "int", 1, 1, true));

    }
}
