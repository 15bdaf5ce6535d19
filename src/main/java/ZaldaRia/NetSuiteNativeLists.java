/*
 * Publishes record types from the loaded schema as tables, and each multi-valued field of a record
 * as an extra "record_field" table, writing one set of outputs per table through the request
 * context. execute splits the tablename input into a record name and an optional list name. It
 * keeps Record-based complex types in name order and files search record and search row types into
 * lookup tables. For each table, addRecordColumns picks the matching search type and then writes
 * either per-column outputs through the recursive addFields or, with pushtableonly, the join
 * column and criteria lists. execute must run first, because it sets requestContext and listName,
 * which every other method reads.
 */
package ZaldaRia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * NetSuiteNativeLists, describes the native lists in NetSuite and their
 * columns as defined in the xsd schema files.
 */
public class NetSuiteNativeLists extends NetSuiteOperation implements CommandInfo {

    /**
     * Context of the current execute call; helpers read inputs and write outputs only through it,
     * so they must not run before execute assigns it.
     */
    private RequestContext requestContext;
    /**
     * Part of the tablename input after its first underscore, or "" when none was given; execute
     * and addFields both test it to decide which list tables and list flags to emit.
     */
    private String        listName   = "";
    private static String emptyText = "";

    /**
     * Returns the descriptor of accepted inputs and produced outputs, ending with the inherited
     * outputDefinitions text; it does not read any request state.
     */
    public String getInfo() {
        return ""+
                "<rsb:info desc='Describes the native lists in NetSuite. This will only return default table names and columns defined in the xsd schema files.'>"+
            "<ns prefix='netsuite' name='http://www.vendor.example/ns?NetsuiteOps/v1/'/>"+
            "<input name='webservicesurl' desc='The url for the web services the user is connecting to. For example: https://webservices.na1.netsuite.com' />"+
            "<input name='resturl'   desc='The url for the rest domain the user is connecting to. For example: https://rest.na1.netsuite.com' />"+
            "<input name='systemurl' desc='The url for the system domain the user is connecting to. For example: https://system.na1.netsuite.com' />"+
            "<input name='roleid'    desc='The id of the role for the user.' />"+
            "<input name='accountid' desc='The account associated with the user.' />"+
            "<input name='user'      desc='Your netsuite user name.' />"+
            "<input name='password'  desc='Your netsuite password.' />"+
            "<input name='cookies'   desc='Optional cookies to pass to NetSuite in case a session is already established.' />"+
            "<input name='version'   desc='The version of the NetSuite API in usage.' default='2013_1' required='true'/>"+
            "<input name='usesandbox'  desc='A boolean indicating if you would like to use the sandbox.' default='false'/>"+
            "<input name='warningAsError'  desc='A boolean indicating if warnings should be returned as errors.' default='false'/>"+
            "<input name='disableMandatoryCustomFieldValidation'  desc='A boolean indicating if mandatory custom field validation should be disabled.' default='false'/>"+
            "<input name='ignoreReadOnlyFields'  desc='A boolean indicating if you would like to use the sandbox.' default='true'/>"+
            "<input name='useaggregatepostfix'  desc='A boolean indicating if you would like to append the aggregate postfix to aggregate column names.' default='true'/>"+
            "<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>"+
            "<input name=showsslstatus       desc='Whether to return the list of SSL status messages.' values='FALSE,TRUE' default='FALSE'/>"+
            "<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />"+
            "<input name='proxy_server'      desc='IP Address or host name of the proxy server used for the request.' source='proxy_server' />"+
            "<input name='proxy_auto'        desc='Whether or not Proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' />"+
            "<input name='proxy_port'        desc='Port number of the proxy server.' source='proxy_port' />"+
            "<input name='proxy_user'        desc='User ID used to authenticate with the proxy server.' source='proxy_user' />"+
            "<input name='proxy_password'    desc='Password used to authenticate with the proxy server.' source='proxy_password' />"+
            "<input name='proxy_authscheme'  desc='The proxy server's authentication scheme.'  values='BASIC, DIGEST, PROPRIETARY, NONE, NTLM' def='BASIC' />"+
            "<input name='proxy_authtoken'   desc='The proxy authentication token.' />"+
            "<input name='proxy_ssltype'     desc='The proxy server's SSL type.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>"+
            "<input name='firewall_server'   desc='IP Address or host name of the firewall.' source='firewall_host' />"+
            "<input name='firewall_port'     desc='Port number of the firewall.' source='firewall_port' />"+
            "<input name='firewall_user'     desc='User ID used to authenticate with the firewall.' source='firewall_user' />"+
            "<input name='firewall_password' desc='Password used to authenticate with the firewall.' source='firewall_password' />"+
            "<input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>"+
            "<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>"+
            "<input name='logfile'           desc='The connector will log the exchange/transferred data to this file.'/>"+
            "<input name=internalconfig#     desc='Sets a configuration setting on component.'/>"+
            "<input name='pushtableonly'    desc='A boolean determining if only the table information should be pushed. Column information will not be included if this is true.' default='false' />"+
            "<input name='tablename'        desc='Specifies the table to return results for.' />"+
            "<input name='searchname'       desc='The name of the search to use instead of the name of the entity. Only specify if you are specifying the tablename. For instance, Transaction could be specified to match on TransactionBasicSearch instead of say InvoiceBasicSearch.' />"+
            "<input name='netsuitemetadatafolder'    desc='A directory where the schema files (xsd) files are located. If no files are found in the directory, they will be downloaded and saved here.' />"+
            "<input name='exceptiononfilewrite'  desc='A boolean indicating if exceptions when trying to write the files should be thrown.' default='true' />"+
            "<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>"+
            "<input name=showsslstatus       desc='Whether to return the list of SSL status messages.' values='FALSE,TRUE' default='FALSE'/>"+
            "<output name='*' desc='Outputs may vary depending on the returned entity.' />"+
            outputDefinitions+
            "</rsb:info>";
    }

    /**
     * Writes one output set per record table and per list table matching the tablename input, or
     * for all Record-based types when tablename is empty.
     */
    public void execute(RequestContext context) throws ConnectorException{
        // Assigns both this class's field and the inherited context field, so helpers here and in
        // the base class work on the same request.
        requestContext = this.context = context;

        loadMetadata(context);

        String lTableName = requestContext.getInput("tablename");

        // Splits at the first underscore: "Invoice_itemList" gives index 7, the last underscore 7
        // is below length 15, so listName becomes "itemList" and the table becomes "Invoice".
        // "A_b_c" gives list "b_c". A trailing underscore, as in "Invoice_", leaves listName
        // unchanged. A leading underscore (index 0) leaves the name whole.
        if (!StringUtils.isNullOrEmpty(lTableName) && lTableName.indexOf('_') > 0) {
            if (lTableName.lastIndexOf('_') < (lTableName.length() - 1)) {
                listName = lTableName.substring(lTableName.indexOf('_')+1, lTableName.length());
            }
            lTableName = lTableName.substring(0, lTableName.indexOf('_'));
        }

        // Kept in case-insensitive name order by insertSorted, which fixes the order in which
        // tables are written.
        Vector     customRecords = new Vector();

        // Builds the loader from the version input and the usesandbox flag (default false); sdefs
        // maps keys to type definitions, and "prefix:name" keys are looked up in it later.
        SchemaLoader  loader  = new SchemaLoader(context, requestContext.getInput("version"), StringUtils.toBoolean(requestContext.getInput("usesandbox"), false));

        Hashtable     sdefs   = loader.getTypes();
        Hashtable     searchRecords = new Hashtable();
        Hashtable     searchRowBasics = new Hashtable();

        Enumeration keys = null;

        // The lock is held only while taking the enumeration; the walk below runs outside it.
        synchronized (SchemaLoader.typesLock) {
             keys = sdefs.keys();
        }

        // Each type goes to at most one bucket, tested in order. Record-derived complex types
        // become tables. SearchRecord-derived types are filed by name. Since && binds tighter than
        // ||, a type whose name ends in "SearchRowBasic" is filed even without a base type.
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            FieldDef sdef = (FieldDef)sdefs.get(key);

            //We're only interested in Custom Records
            if (sdef.baseType != null && sdef.baseType.name.equals("Record")) {
                if (sdef instanceof ComplexTypeDef) {
                    // An empty table name accepts every record; otherwise the match ignores case.
                    if (StringUtils.isNullOrEmpty(lTableName) || lTableName.equalsIgnoreCase(sdef.name))
                        insertSorted(customRecords, sdef);
                }
            } else if (sdef.baseType != null && sdef.baseType.name.startsWith("SearchRecord")) {
                searchRecords.put(sdef.name, sdef);
            } else if (sdef.baseType != null && sdef.baseType.name.startsWith("SearchRowBasic") || sdef.name.endsWith("SearchRowBasic")) {
                searchRowBasics.put(sdef.name, sdef);
            }
        }

        for (int cTab = 0; cTab < customRecords.size(); cTab++) {
            ComplexTypeDef record = (ComplexTypeDef)customRecords.elementAt(cTab);
        }

        // For each record, its own table is written first, then its list tables, so a record's
        // list tables directly follow it.
        for (int cTab = 0; cTab < customRecords.size(); cTab++) {
            ComplexTypeDef record = (ComplexTypeDef)customRecords.elementAt(cTab);

            // When a list name was requested, the record's own table is skipped, so
            // "Invoice_itemList" yields only the list table.
            if (StringUtils.isNullOrEmpty(listName)) {
                context.setOutput("tablename", record.name);
                context.setOutput("namespaceuri", record.namespaceUri);
                context.setOutput("schemafile", record.fileName);
                context.setOutput("namespaceprefix", record.namespacePrefix);
                addRecordColumns(record, searchRecords, searchRowBasics, sdefs);
                context.push();
            }

            // List tables are written when listing everything or when a list name was given; a
            // plain name such as "Invoice" yields only the record table.
            if (StringUtils.isNullOrEmpty(lTableName) || !StringUtils.isNullOrEmpty(listName)) {
                for (int col = 0; col < record.elements.size(); col++) {
                    FieldDef cDef = (FieldDef)record.elements.elementAt(col);
                    boolean isList = isMultiValued(cDef);
                    // With no table name, every multi-valued element becomes a table; otherwise
                    // only the element whose name equals listName, ignoring case.
                    if (isList &&
                          (listName.equalsIgnoreCase(cDef.name) ||
                           StringUtils.isNullOrEmpty(lTableName))) {
                        // The table name joins record and field, e.g. "Invoice_itemList"; its
                        // columns come from the whole record, because addRecordColumns receives
                        // the record and not the field.
                        context.setOutput("tablename", record.name + "_" + cDef.name);
                        context.setOutput("namespaceuri", record.namespaceUri);
                        context.setOutput("schemafile", record.fileName);
                        context.setOutput("namespaceprefix", record.namespacePrefix);
                        context.setOutput("listname",cDef.name);
                        addRecordColumns(record, searchRecords, searchRowBasics, sdefs);
                        context.push();
                    }
                }
            }
        }
    }

    /**
     * Walks down the type chain and answers true at the first node whose maxOccurs is neither
     * empty nor "1". From each node it moves to the base type, or, for a complex type without a
     * base, into its single child when that child declares maxOccurs. It answers false when
     * neither step applies. A field with maxOccurs "unbounded" answers true at once, as does a
     * wrapper type whose only element repeats.
     */
    private boolean isMultiValued(FieldDef fieldDef) throws ConnectorException {
        boolean retVal = false;

        FieldDef  current = fieldDef;

        while (!retVal) {
            if (StringUtils.isNullOrEmpty(current.maxOccurs) ||
                  current.maxOccurs.equals("1")) {
                if (current.baseType != null)
                    current = current.baseType;
                else {
                    if (!(current instanceof ComplexTypeDef))
                        break;

                    ComplexTypeDef complexType = (ComplexTypeDef)current;

                    // Only a one-element wrapper whose element declares maxOccurs is descended
                    // into; any other shape ends the walk with false.
                    if (complexType.elements.size() != 1 ||
                          StringUtils.isNullOrEmpty(((FieldDef)complexType.elements.elementAt(0)).maxOccurs))
                        break;

                    current = (FieldDef)complexType.elements.elementAt(0);
                }
            } else
                retVal = true;
        }

        return retVal;
    }

    /**
     * Same walk as isMultiValued, except that the field's own maxOccurs is ignored at depth 0. The
     * answer comes from the first node below it that declares maxOccurs: true when repeated, false
     * when "1". So a repeated field with no wrapper type below it answers false.
     */
    private boolean containsList(FieldDef fieldDef) throws ConnectorException {
        boolean retVal = false;

        FieldDef  current = fieldDef;

        int       depth = 0;
        while (!retVal) {
            // At depth 0 neither branch applies, so the walk always takes at least one step before
            // answering.
            if (depth > 0 && !StringUtils.isNullOrEmpty(current.maxOccurs) &&
                  !current.maxOccurs.equals("1")) {
                retVal = true;
                break;
            }
            else if (depth > 0 && current.maxOccurs.equals("1")) {
                retVal = false;
                break;
            }
            // Each step down increments depth, so only nodes reached below the field can decide
            // the result.
            if (current.baseType != null) {
                current = current.baseType;
                depth++;
            } else {
                if (!(current instanceof ComplexTypeDef))
                    break;

                ComplexTypeDef complexType = (ComplexTypeDef)current;

                if (complexType.elements.size() != 1 ||
                      StringUtils.isNullOrEmpty(((FieldDef)complexType.elements.elementAt(0)).maxOccurs))
                    break;

                current = (FieldDef)complexType.elements.elementAt(0);
                depth++;
            }
        }

        return retVal;
    }

    /**
     * Chooses the search types for a record, then either writes attribute and element column
     * outputs or, with pushtableonly, only the comma-joined join column and criteria lists.
     */
    private void addRecordColumns(ComplexTypeDef record, Hashtable searchRecords, Hashtable searchRowBasics, Hashtable sdefs) throws ConnectorException {
        Hashtable basicSearchFields = new Hashtable();
        Hashtable searchRowBasicFields = new Hashtable();
        String    searchName = "";
        String    searchType = "";

        // The searchname input is honoured only together with a tablename; otherwise the record's
        // own name is used.
        if (!StringUtils.isNullOrEmpty(requestContext.getInput("tablename")) && !StringUtils.isNullOrEmpty(requestContext.getInput("searchname"))) {
            searchName = requestContext.getInput("searchname");
        }

        if(searchName.equals("")){
            searchName = record.name;
        }

        boolean hasBasic = searchRecords.containsKey(searchName + "SearchBasic");
        ComplexTypeDef searchColumns = null, searchCriteria = null;

        // Preference is Advanced, then plain Search, then Basic: with both XSearchAdvanced and
        // XSearchBasic present, searchType is "SearchAdvanced".
        if (searchRecords.containsKey(searchName + "SearchAdvanced"))
            searchType = "SearchAdvanced";
        else if (searchRecords.containsKey(searchName + "Search"))
            searchType = "Search";
        else if (hasBasic)
            searchType = "SearchBasic";

        String presetSearchType = "";

        // When no search type exists, names listed in recordTypes map to TransactionSearchAdvanced
        // and those in itemTypes map to ItemSearchAdvanced; recordTypes is checked first.
        if (StringUtils.isNullOrEmpty(searchType)) {
            for (String type : NetsuiteConstants.recordTypes) {
                if (type.equals(record.name)){
                    presetSearchType = "TransactionSearchAdvanced";
                    break;
                }
            }

            if (presetSearchType.equals("")) {
                for(String type : NetsuiteConstants.itemTypes){
                    if (type.equals(record.name)){
                        presetSearchType = "ItemSearchAdvanced";
                        break;
                    }
                }
            }
        }

        // Look up the column and criteria types of the preset or advanced search
        if (!StringUtils.isNullOrEmpty(presetSearchType) || "SearchAdvanced".equals(searchType)) {
            // A preset search takes precedence; otherwise the record's own advanced search name is
            // formed, e.g. "X" plus "SearchAdvanced".
            String lookup = presetSearchType;

            if (StringUtils.isNullOrEmpty(lookup))
                lookup = searchName+searchType;

            ComplexTypeDef cDef = (ComplexTypeDef)searchRecords.get(lookup);

            for (int sCol = 0; sCol < cDef.elements.size(); sCol++) {
                FieldDef fDef = (FieldDef)cDef.elements.elementAt(sCol);

                // The columns and criteria types come from the resolved base type, or, when it is
                // unresolved, from sdefs under the "prefix:name" key.
                if (fDef.name.equals("columns")) {
                    if (fDef.baseType != null)
                        searchColumns = (ComplexTypeDef)fDef.baseType;
                    else
                        searchColumns = (ComplexTypeDef)sdefs.get(fDef.baseTypePrefix+":"+fDef.baseTypeName);
                } else if (fDef.name.equals("criteria")) {
                    if (fDef.baseType != null)
                        searchCriteria = (ComplexTypeDef)fDef.baseType;
                    else
                        searchCriteria = (ComplexTypeDef)sdefs.get(fDef.baseTypePrefix+":"+fDef.baseTypeName);
                }
            }
        }

        // Built as parallel comma-separated lists: column elements "basic", "a" and "b" with types
        // T1 and T2 give names "a,b" and types "T1,T2".
        String joinBasicColumnNames = "";
        String joinBasicColumnTypes = "";

        String joinBasicCriteriaNames = "";
        String joinBasicCriteriaTypes = "";

        // Join the names and types of the search columns and criteria,
        // skipping the "basic" element.
        if (searchColumns != null) {
            for (int c = 0; c < searchColumns.elements.size(); c++) {
                FieldDef cDef = (FieldDef)searchColumns.elements.elementAt(c);

                if (!cDef.name.equals("basic")) {
                    // The separator is added only after the first entry. Both strings are extended
                    // together, so names and types stay aligned by position.
                    if (!StringUtils.isNullOrEmpty(joinBasicColumnNames)) {
                        joinBasicColumnNames = joinBasicColumnNames + ",";
                        joinBasicColumnTypes = joinBasicColumnTypes + ",";
                    }

                    joinBasicColumnNames = joinBasicColumnNames + cDef.name;
                    joinBasicColumnTypes = joinBasicColumnTypes + cDef.baseTypeName;
                }
            }
        }

        if (searchCriteria != null) {
            for (int c = 0; c < searchCriteria.elements.size(); c++) {
                FieldDef cDef = (FieldDef)searchCriteria.elements.elementAt(c);

                if (!cDef.name.equals("basic")) {
                    if (!StringUtils.isNullOrEmpty(joinBasicCriteriaNames)) {
                        joinBasicCriteriaNames = joinBasicCriteriaNames + ",";
                        joinBasicCriteriaTypes = joinBasicCriteriaTypes + ",";
                    }

                    joinBasicCriteriaNames = joinBasicCriteriaNames + cDef.name;
                    joinBasicCriteriaTypes = joinBasicCriteriaTypes + cDef.baseTypeName;
                }
            }
        }

        // Set only when a search type was found, so preset transaction or item searches do not
        // write searchname.
        if (!StringUtils.isNullOrEmpty(searchName) &&
              !StringUtils.isNullOrEmpty(searchType))
            requestContext.setOutput("searchname", searchName+searchType);

        // Column outputs and join outputs are mutually exclusive: join lists appear only when
        // pushtableonly is true.
        if(!StringUtils.toBoolean(requestContext.getInput("pushtableonly"), false)){
            if(hasBasic){
                // Fields are keyed by lower-cased name so that findSearchField can match without
                // regard to case. Row-basic fields are loaded only when a SearchBasic type exists.
                ComplexTypeDef basicSearch = (ComplexTypeDef)searchRecords.get(searchName + "SearchBasic");

                for (int col = 0; col < basicSearch.elements.size(); col++) {
                    FieldDef cDef = (FieldDef)basicSearch.elements.elementAt(col);
                    String key = cDef.name.toLowerCase();
                    basicSearchFields.put(key, cDef);
                }

                if (searchRowBasics.containsKey(searchName + "SearchRowBasic")) {
                    ComplexTypeDef rowBasicSearch = (ComplexTypeDef)searchRowBasics.get(searchName + "SearchRowBasic");

                    for (int col = 0; col < rowBasicSearch.elements.size(); col++) {
                        FieldDef cDef = (FieldDef)rowBasicSearch.elements.elementAt(col);
                        String key = cDef.name.toLowerCase();
                        searchRowBasicFields.put(key, cDef);
                    }
                }
            }
            // Attributes are written before elements at the top level, with an empty path and no
            // inherited criteria or search column.
            addFields(record.attributes, "attribute", "", false, basicSearchFields, searchRowBasicFields, "", "", "");
            addFields(record.elements, "element", "", false, basicSearchFields, searchRowBasicFields, "", "", "");
        }
        else{
            requestContext.setOutput("joinColumnNames", joinBasicColumnNames);
            requestContext.setOutput("joinColumnTypes", joinBasicColumnTypes);
            requestContext.setOutput("joinCriteriaNames", joinBasicCriteriaNames);
            requestContext.setOutput("joinCriteriaTypes", joinBasicCriteriaTypes);
        }
    }

    /**
     * Recursively writes the "#"-suffixed outputs for each field under the given prefix. The path
     * grows by the parent name plus "." for attributes or "," for elements. Children receive this
     * field's own matched criteria type, criteria column and search column, which are empty when
     * it matched nothing.
     */
    private void addFields(Vector fields, String prefix, String pathprefix, boolean isListField, Hashtable basicSearchFields, Hashtable searchRowBasicFields, String ppattern, String pcriteriatype, String pcriteriacoln) throws ConnectorException{

        for (int col = 0; col < fields.size(); col++) {
            String cctype = "";
            String ccoln  = "";
            String cpattern = "";
            FieldDef cDef = (FieldDef)fields.elementAt(col);

            // Path names nested fields: element b inside a gives "a,b", and attribute c of a gives
            // "a.c".
            requestContext.setOutput(prefix + "#", pathprefix + cDef.name);
            // The type is written as "prefix:name", or as the bare name when the type prefix is
            // empty.
            requestContext.setOutput(prefix + "type#", (cDef.typePrefix.equals("") ? "" : cDef.typePrefix + ":") + cDef.typeName);
            requestContext.setOutput(prefix + "minoccurs#", cDef.minOccurs);
            requestContext.setOutput(prefix + "maxoccurs#", cDef.maxOccurs);

            FieldDef sField = findSearchField(pathprefix, cDef, basicSearchFields);

            if (sField != null) {
                cctype = sField.typeName;
                ccoln  = sField.name;
                requestContext.setOutput(prefix + "criteriatype#", cctype);
                requestContext.setOutput(prefix + "criteriacolumnname#", ccoln);
            } else {
                // With no match, the values passed in by the enclosing call are written instead;
                // at the top level these are empty.
                requestContext.setOutput(prefix + "criteriatype#", pcriteriatype);
                requestContext.setOutput(prefix + "criteriacolumnname#", pcriteriacoln);
            }

            sField = findSearchField(pathprefix, cDef, searchRowBasicFields);

            if (sField != null) {
                cpattern = sField.name;
                requestContext.setOutput(prefix + "searchcolumn#", cpattern);
            } else {
                requestContext.setOutput(prefix + "searchcolumn#", ppattern);
            }

            // Flags repeated fields, except the requested list itself (compared ignoring case) and
            // fields whose path ends with that list name plus ",". With listName "itemList", a
            // repeated child at path "itemList,x" is not flagged. Because the parameter itself is
            // assigned, the flag also stays set for later fields in this loop.
            if (!StringUtils.isNullOrEmpty(cDef.maxOccurs) &&
                  !cDef.maxOccurs.equals("1") &&
                  (StringUtils.isNullOrEmpty(listName) || (
                                      !listName.equalsIgnoreCase(cDef.name) &&
                                         !pathprefix.endsWith(listName + ",")
                                     )
                                      )) {
                isListField = true;
            }

            requestContext.setOutput(prefix + "onlist#", "" + isListField);
            StringBuilder sb = new StringBuilder();

            // Enumeration values of the field and of its simple base type are joined into one ",
            // "-separated string, the field's own values first.
            if (cDef instanceof SimpleTypeDef) {
                SimpleTypeDef list = (SimpleTypeDef)cDef;
                for (int p = 0; p < list.enumValues.size(); p++) {
                    if (sb.length() == 0) {
                        sb.append(list.enumValues.elementAt(p));
                    } else {
                        sb.append(", " + list.enumValues.elementAt(p));
                    }
                }
            }

            if (cDef.baseType != null && cDef.baseType instanceof SimpleTypeDef) {
                SimpleTypeDef list = (SimpleTypeDef)cDef.baseType;
                for (int p = 0; p < list.enumValues.size(); p++) {
                    if (sb.length() == 0) {
                        sb.append(list.enumValues.elementAt(p));
                    } else {
                        sb.append(", " + list.enumValues.elementAt(p));
                    }
                }
            }

            requestContext.setOutput(prefix + "values#", sb.toString());

            // Whether this field contains a list.
            boolean containsList = containsList(cDef);
            requestContext.setOutput(prefix + "containslist#", "" + containsList);

            // Add in columns from complexTypes and others.
            boolean found = true;
            FieldDef current = cDef;
            boolean listfield = isListField;

            while (found) {
                if (current.baseType != null && current.baseType instanceof ComplexTypeDef) {
                    ComplexTypeDef c = (ComplexTypeDef)current.baseType;
                    if (!StringUtils.isNullOrEmpty(c.maxOccurs) &&
                          !c.maxOccurs.equals("1"))
                        listfield = true;

                    addFields(c.attributes, prefix, pathprefix + cDef.name + ".", listfield, basicSearchFields, searchRowBasicFields, cpattern, cctype, ccoln);
                    addFields(c.elements, prefix, pathprefix + cDef.name + ",", listfield, basicSearchFields, searchRowBasicFields, cpattern, cctype, ccoln);
                    current = c;
                } else
                    found = false;
            }

            // A field that is itself a complex type also adds its own attributes and elements,
            // using the unchanged isListField rather than listfield.
            if (cDef instanceof ComplexTypeDef) {
                ComplexTypeDef c = (ComplexTypeDef)cDef;
                addFields(c.attributes, prefix, pathprefix + c.name + ".", isListField, basicSearchFields, searchRowBasicFields, cpattern, cctype, ccoln);
                addFields(c.elements, prefix, pathprefix + c.name + ",", isListField, basicSearchFields, searchRowBasicFields, cpattern, cctype, ccoln);
            }
        }
    }

    /**
     * Looks up the lower-cased path plus name, so nested fields match only keys that include their
     * path. A boolean "isActive" with no "isactive" key falls back to "active". A null result lets
     * the caller use the inherited values.
     */
    private FieldDef findSearchField(String prefix, FieldDef cDef, Hashtable searchFields) {
        FieldDef retVal = null;

        String key = prefix + cDef.name;
        key = key.toLowerCase();

        if (searchFields.containsKey(key)) {
            retVal = (FieldDef)searchFields.get(key);
        } else if (cDef.typeName.equals("boolean")) {
            if (cDef.name.startsWith("is")) {
                String tKey = cDef.name.substring(2);
                tKey = prefix + tKey;
                tKey = tKey.toLowerCase();

                if (searchFields.containsKey(tKey))
                    retVal = (FieldDef)searchFields.get(tKey);
            }
        }

        return retVal;
    }

    /**
     * Scans linearly and inserts before the first entry whose lower-cased name is greater, so
     * [alpha, Gamma] plus "beta" gives [alpha, beta, Gamma]. Equal names go after existing ones,
     * and an entry greater than all others goes at the end.
     */
    private void insertSorted(Vector v, FieldDef insert) {
        boolean added = false;

        for (int c = 0; c < v.size(); c++) {
            FieldDef d = (FieldDef)v.elementAt(c);
            if (insert.name.toLowerCase().compareTo(d.name.toLowerCase()) < 0) {
                v.insertElementAt(insert, c);
                added = true;
                break;
            }
        }

        if (!added)
            v.add(insert);
    }

}
