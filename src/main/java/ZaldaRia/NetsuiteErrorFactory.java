/*
 * Supplies the connector's error and message texts and resolves them for MessageUtil. Each
 * constant is both the message text and its lookup key: the constructor fills messageMap with
 * these keys, and localize returns the mapped text for the default bundle or the input unchanged
 * otherwise. The shared INSTANCE is handed to MessageUtil by format and createException, which is
 * how callers such as AsyncAddList turn a constant plus arguments into text or a
 * ConnectorException.
 */
package ZaldaRia;

import java.util.Hashtable;

/**
 * A localization factory for the connector.
 */
public class NetsuiteErrorFactory implements MessageSource {
	/**
	 * Single shared message source passed to MessageUtil by both static helpers; its constructor
	 * builds the map once, when the class is loaded.
	 */
	public static NetsuiteErrorFactory INSTANCE = new NetsuiteErrorFactory();
	public static final String accountMissing = "An account must be specified in order to login to NetSuite.";
	/**
	 * Constants containing {0} or {1} hold placeholders; format and createException forward the
	 * caller's objs arguments together with the text to MessageUtil.
	 */
	public static final String valueRequired = "Specify a value for {0}";
	public static final String httpsRequired = "An HTTPS URL must be used in order to connect to NetSuite Web Services.";
	public static final String subdirectoryNotAllowed = "Subdirectories cannot be specified in the Web services URL. Use only the root, for example, webservices.na1.netsuite.com.";
	public static final String credentialsRequired = "Specify the user, password, and account Id to authenticate to NetSuite.";
	public static final String metadataFolderRequired = "NetsuiteMetadataFolder must be specified.";
	public static final String urlParseFailed = "The URL {0} could not be parsed. The URL must end with .xsd.";
	public static final String typeNotRecognized = "The type {0} for element {1} was not recognized.";
	public static final String getListInputMismatch = "The number of inputs for type, baseref, and internalId must all match in order to perform a GetList call.";
	/**
	 * Places argument {0} on the first line and argument {1} after "Inner Exception:" on the next,
	 * separated by CRLF.
	 */
	public static final String innerException = "{0}\r\n Inner Exception: {1}";
	public static final String pageSizeOutOfRange = "The page size for searches must be at least 10 and can be no greater than 1000.";
	public static final String tableNotDefined = "The {0} table is not defined.";
	public static final String columnReadError = "Error when reading information about the columns.";
	public static final String tableMetadataReadError = "Error when reading the table metadata.";
	public static final String tablePathUndetermined = "A valid path could not be determined given the table model.";
	public static final String aggregateNotXml = "The aggregate is not valid XML.";
	public static final String tempTableNameUndetermined = "The name of the temporary table used to perform the bulk operation could not be determined.";
	public static final String locationRequired = "The Location connection string property must be set. The Location is the folder where schema files are created and it must be specified to define new schemas.";
	public static final String tableNotFound = "A table could not be found that matches {0}.";
	public static final String multipleTablesReturned = "Only one table was requested, yet information for multiple tables was returned when searching for {0}";
	public static final String tableHidden = "The table {0} is currently marked as hidden. To display child tables, set the IncludeChildTables connection property to True.";
	public static final String enumNotAvailable = "Enumeration values can only be retrieved from native tables in NetSuite. Enumeration information is not available for custom tables.";
	public static final String searchTypeOrIdRequired = "Both a SearchType and a SavedSearchId must be specified to execute a saved search.";
	public static final String tableNameRequired = "A TableName must be specified to retrieve column information.";
	public static final String criteriaJoinNotSupported = "Criteria could not be specified on the {0} table when joining from the {1} table. The query is not supported in the NetSuite Web API.";
	public static final String singleValueCriteria = "The column {0} can only have one value specified in the criteria.";
	public static final String functionFilterUnsupported = "Functions can not be used to filter results at this time.";
	public static final String mixedOperators = "Found two different operators when querying for {0}. All of the operators for values of {0} must be the same.";
	public static final String unknownAttribute = "Unknown attribute or element {0} specified for the record reference {1}.";
	public static final String maxTwoCriteria = "At most only two criteria may be specified for {0}.";
	public static final String rangeCriteriaInvalid = "Unable to convert the specified multiple criteria for the {0}. The operators must indicate a valid range.";
	public static final String getDeletedSyntax = "GetDeleted query must be of the form: GETDELETED FROM TABLE WHERE lastModifiedDate > DateTime and lastModifiedDate < DateTime;";
	public static final String deletedResultsError = "Unable to get deleted results for {0}.";
	
	/**
	 * Maps message text to its localized form; it is filled only by the constructor and read only
	 * by localize, and as a Hashtable it accepts no null key or value.
	 */
	private Hashtable<String,String> messageMap = null;
	
    /**
     * Builds the table of known messages.
     */
    protected NetsuiteErrorFactory() {
    	// Keys are the constant strings themselves, so a lookup matches only when the caller
    	// passes exactly the same text, character for character.
    	messageMap = new Hashtable<String, String>();
    	messageMap.put(accountMissing, accountMissing);
    	messageMap.put(valueRequired, valueRequired);
    	messageMap.put(httpsRequired, httpsRequired);
    	messageMap.put(subdirectoryNotAllowed, subdirectoryNotAllowed);
    	messageMap.put(credentialsRequired, credentialsRequired);
    	messageMap.put(metadataFolderRequired, metadataFolderRequired);
    	messageMap.put(urlParseFailed, urlParseFailed);
    	messageMap.put(typeNotRecognized, typeNotRecognized);
    	messageMap.put(getListInputMismatch, getListInputMismatch);
    	messageMap.put(innerException, innerException);
    	messageMap.put(pageSizeOutOfRange, pageSizeOutOfRange);
        messageMap.put(tableNotDefined, tableNotDefined);
        messageMap.put(columnReadError, columnReadError);
        messageMap.put(tableMetadataReadError, tableMetadataReadError);
        messageMap.put(tablePathUndetermined, tablePathUndetermined);
        messageMap.put(aggregateNotXml, aggregateNotXml);
        messageMap.put(tempTableNameUndetermined, tempTableNameUndetermined);
        messageMap.put(locationRequired, locationRequired);
        messageMap.put(tableNotFound, tableNotFound);
        // This is the one entry whose value differs from its key: the registered text drops the
        // comma after "requested", so localize returns that wording for multipleTablesReturned.
        messageMap.put(multipleTablesReturned, "Only one table was requested yet information for multiple tables was returned when searching for {0}");
        messageMap.put(tableHidden, tableHidden);
        messageMap.put(enumNotAvailable, enumNotAvailable);
        messageMap.put(searchTypeOrIdRequired, searchTypeOrIdRequired);
        messageMap.put(tableNameRequired, tableNameRequired);
        messageMap.put(criteriaJoinNotSupported, criteriaJoinNotSupported);
        messageMap.put(singleValueCriteria, singleValueCriteria);
        messageMap.put(functionFilterUnsupported, functionFilterUnsupported);
        messageMap.put(mixedOperators, mixedOperators);
        messageMap.put(unknownAttribute, unknownAttribute);
        messageMap.put(maxTwoCriteria, maxTwoCriteria);
        messageMap.put(rangeCriteriaInvalid, rangeCriteriaInvalid);
        // deletedResultsError is not put in the map, so localize hands it back exactly as given.
        messageMap.put(getDeletedSyntax, getDeletedSyntax);
    }

    /**
     * Returns the localized version of the given text.
     * @param bundleName bundle name
     * @param text message text
     * @return localized text, or the text itself if none is known
     */
    public String localize(String bundleName, String text) {
        // Starts from the input so that an unknown bundle or an unmapped text comes back
        // unchanged; for example, accountMissing under any bundle other than the default is
        // returned as is.
        String theString = text;

        // only messages of the default bundle are mapped
        if (bundleName.equals(MessageUtil.DEFAULT_BUNDLE)) {
        	String localizedString = messageMap.get(text);
        	if (localizedString != null) {
        		theString = localizedString;
        	}
        }
        return theString;
    }

    /**
     * Returns a custom localizable text.<br>
     * Uses the same mechanism as internal localizable messages.
     * @param theString message string
     * @param objs message arguments
     * @return the formatted text
     */
    public static String format(String theString, Object ... objs) {
        // Passes the shared INSTANCE as the message source, so custom text is resolved through the
        // same source as the constants.
        return MessageUtil.format(INSTANCE, theString, objs);
    }

    /**
     * Creates a new exception containing the given message.<br>
     * Uses the same mechanism as internal localizable messages.
     * @param bundleName source of the message
     * @param text message text
     * @param objs message arguments
     * @return a new ConnectorException
     */
    public static ConnectorException createException(String bundleName, String text, Object ... objs) {
        // Builds the exception without throwing it; callers write throw createException(...), as
        // AsyncAddList does with accountMissing.
        return MessageUtil.createException(INSTANCE, bundleName, text, objs);
    }

}
