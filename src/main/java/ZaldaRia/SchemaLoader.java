/*
 * Parses XML schema documents event by event, recording for each prefix its namespace and its
 * schema file, and building simple and complex type definitions keyed by "prefix:name". The tables
 * live in static maps keyed by API version plus a sandbox marker, so loaders for the same version
 * share them, guarded by the lock fields. Element callbacks track a slash-separated path and a
 * parse state. Imports are resolved from a cached file in a metadata folder or fetched over HTTP,
 * then parsed by a nested loader that fills the same tables. Errors raised inside callbacks are
 * kept and rethrown by loadSchema.
 */
package ZaldaRia;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Parses NetSuite XSD schemas, following their imports, and caches the
 * namespaces, schema locations and type definitions per API version.
 */

public class SchemaLoader
    extends AsyncOperation
    implements XmlHandler
{
    /**
     * A namespace prefix equal to the first entry of a pair is stored under the second entry
     * instead, so both spellings share one prefix in the namespace table.
     */
    private static final String[] customerTypeNames = {"tranCustomersTyp", "tranCustTyp"};
    private static final String[] employeeTypeNames = {"tranEmployeesTyp", "tranEmpTyp"};
    private static final String[] financialTypeNames = {"tranFinancialTyp", "tranFinTyp"};

    /**
     * Process-wide list of names, independent of API version, kept free of duplicates by
     * registerName.
     */
    private static Vector<String> registeredNames = new Vector<String>();

    /**
     * One parser per loader; the callbacks read the current element's attributes from it, so those
     * values hold only while that element is being handled.
     */
    XmlParser parser = new XmlParser();

    // Namespaces by prefix
    private static Hashtable namespacesByTarget = new Hashtable();
    /**
     * Lock objects for the shared tables; each table below is filled only while its lock is held.
     */
    private static String namespaceLock = "";
    /**
     * Prefix to namespace URI for this loader's version; replaced by the shared instance in
     * initCaches.
     */
    private Hashtable namespaces = new Hashtable();
    // Schema locations by prefix
    private static Hashtable schemaLocationsByTarget = new Hashtable();
    private static String locationLock = "";
    /**
     * Prefix to schema file name, in the form produced by toFileName.
     */
    private Hashtable schemaLocations = new Hashtable();
    // Types by prefix and name
    private static Hashtable typesByTarget = new Hashtable();
    public static String typesLock = "";
    /**
     * Type definitions keyed "prefix:name"; the first definition put for a key is the one kept.
     */
    private Hashtable types = new Hashtable();
    // Processed files for import
    private static Hashtable processedByTarget = new Hashtable();
    /**
     * File names already parsed for this version, so loadSchema parses each file at most once per
     * version.
     */
    private Vector processedFiles = new Vector();
    private static String processedLock = "";

    /**
     * Used when the constructor gets a null or empty version.
     */
    private String apiVersion = "2013_1";
    /**
     * For example, version "2013_1" with sandbox set gives "sandbox2013_1" and without it
     * "2013_1", so sandbox and production tables stay apart.
     */
    private String versionKey = "";
    private boolean sandbox = false;
    /**
     * When false, folder and file-write errors are only logged; a failed read of a cached file
     * still throws.
     */
    private boolean throwOnFileError = true;

    /**
     * Local names of the open elements, e.g. "/schema/complexType/sequence/element".
     */
    private StringBuilder elementPath = new StringBuilder();
    private static final int STATE_IMPORT = 0;
    private static final int STATE_COMPLEX_TYPE = 1;
    private static final int STATE_SIMPLE_TYPE = 2;
    /**
     * -1 outside any tracked top-level element; set from the first child of schema and reset to -1
     * when that child closes.
     */
    private int parseState = -1;
    /**
     * First exception from a callback; once set, the element callbacks do nothing and loadSchema
     * rethrows it.
     */
    private Exception error = null;
    /**
     * Location of the document being parsed; its file name selects the prefix stamped on new types
     * and fields.
     */
    private String currentLocation = "";
    /**
     * Name of the top-level type being filled; while empty, nested elements are ignored.
     */
    private String currentTypeName = "";

    public SchemaLoader(String version, boolean sandbox) throws ConnectorException
    {
        if (!StringUtils.isNullOrEmpty(version))
            apiVersion = version;
        this.sandbox = sandbox;
        versionKey = (sandbox ? "sandbox" : "") + apiVersion;

        // Binds this loader to the shared tables for its version key, creating them on first use.
        initCaches();
    }

    public SchemaLoader(RequestContext context, String version, boolean sandbox) throws ConnectorException
    {
        this.context = context;
        // The flag changes only when "exceptiononfilewrite" is set; otherwise it stays true.
        if (!StringUtils.isNullOrEmpty(context.getProperty("exceptiononfilewrite")))
            throwOnFileError = StringUtils.toBoolean(context.getProperty("exceptiononfilewrite"), 
                    true);
        if (!StringUtils.isNullOrEmpty(version))
            apiVersion = version;
        this.sandbox = sandbox;
        versionKey = (sandbox ? "sandbox" : "") + apiVersion;

        initCaches();
    }

    public void loadSchema(String schema, String location) throws ConnectorException
    {
        // Parses only when a request context is present.
        if (context != null) {
            // The file is marked as processed before parsing, so a nested import of the same file
            // returns at once instead of recursing.
            if (alreadyProcessed(location)) {
                // Already processed for this version
                return;
            }

            currentLocation = location;
            parser.setHandler(this);
            parser.setValidate(false);
            parser.setBuildDom(false);
            // Parsing drives the callbacks below, which store failures in error instead of
            // throwing; error is checked once parsing ends.
            parser.parse(schema);

            // ConnectorExceptions pass through unchanged; any other error is wrapped with code
            // "500" and its message.
            if (error != null)
                if (error instanceof ConnectorException)
                    throw (ConnectorException)error;
                else
                    throw new ConnectorException("500",
                            StringUtils.getErrorMessage(error));
        }
    }

    private boolean alreadyProcessed(String location)
    {
        synchronized (processedLock) {
            // Matched by file name, so two paths ending in the same name count as one file.
            String fileName = toFileName(location);
            if (processedFiles.contains(fileName))
                return true;
            else
                processedFiles.add(fileName);
        }

        return false;
    }

    private void initCaches()
    {
        // Check and insert run under the lock, so two loaders for a new version end up with the
        // same table.
        synchronized (namespaceLock) {
            if (!namespacesByTarget.containsKey(versionKey))
                namespacesByTarget.put(versionKey, new Hashtable());
            namespaces = (Hashtable)namespacesByTarget.get(versionKey);
        }

        synchronized (locationLock) {
            if (!schemaLocationsByTarget.containsKey(versionKey))
                schemaLocationsByTarget.put(versionKey, new Hashtable());
            schemaLocations = (Hashtable)schemaLocationsByTarget.get(versionKey);
        }

        synchronized (typesLock) {
            if (!typesByTarget.containsKey(versionKey))
                typesByTarget.put(versionKey, new Hashtable());
            types = (Hashtable)typesByTarget.get(versionKey);
        }

        synchronized (processedLock) {
            if (!processedByTarget.containsKey(versionKey))
                processedByTarget.put(versionKey, new Vector());
            processedFiles = (Vector)processedByTarget.get(versionKey);
        }
    }

    public void characters(String s)
    {
    }

    public void comment(String s)
    {
    }

    @Override
    public void error(int i, String s)
    {
    }

    public void entity(String s, String attr[])
    {
    }

    public void ignorableWhitespace(String s)
    {
    }

    public void meta(String s)
    {
    }

    public void endPrefixMapping(String s)
    {
    }

    public void startPrefixMapping(String s1, String s2)
    {
    }

    public void specialSection(String s1, String s2)
    {
    }

    public void startElement(String uri, String local, String name, boolean hasAttributes)
    {
        if (error == null) {
            elementPath.append("/" + stripPrefix(name));

            // The root element's attributes declare the prefixes, so they are registered before
            // any child is handled.
            if (elementPath.toString().equals("/schema"))
                registerNamespaces();

            // A new top-level child is classified only while no type is open; these comparisons
            // ignore case.
            if (parseState <= STATE_IMPORT) {
                if (elementPath.toString().toLowerCase().equals("/schema/import"))
                    parseState = STATE_IMPORT;
                else if (elementPath.toString().toLowerCase().equals("/schema/complextype"))
                    parseState = STATE_COMPLEX_TYPE;
                else if (elementPath.toString().toLowerCase().equals("/schema/simpletype"))
                    parseState = STATE_SIMPLE_TYPE;
            }

            // An import element is handled immediately; simple and complex types then collect data
            // from their nested elements.
            if (parseState >= STATE_IMPORT)
                if (parseState == STATE_IMPORT && stripPrefix(name).equals("import"))
                    handleImport();
                else if (parseState == STATE_SIMPLE_TYPE) {
                    if (elementPath.toString().equals("/schema/simpleType")) {
                        // The key is this file's prefix plus the type name, e.g. prefix "core" and
                        // name "Status" give "core:Status". An existing key is left alone and
                        // currentTypeName stays empty, so that type's children are skipped.
                        String typeKey = findLocationOf(currentLocation) + ":" + getAttribute("name");
                        if (!types.containsKey(typeKey)) {
                            currentTypeName = getAttribute("name");

                            SimpleTypeDef simpleType = new SimpleTypeDef();
                            simpleType.name = currentTypeName;
                            // Empty when no prefix is yet mapped to this file.
                            simpleType.namespacePrefix = findLocationOf(currentLocation);
                            simpleType.namespaceUri = (String)namespaces.get(simpleType.namespacePrefix);
                            simpleType.fileName = toFileName(currentLocation);
                            putType(currentTypeName, simpleType);
                        }
                    } else if (!StringUtils.isNullOrEmpty(currentTypeName)) {
                        SimpleTypeDef simpleType =
                            (SimpleTypeDef)types.get(findLocationOf(currentLocation) + ":"
                                    + currentTypeName);

                        if (elementPath.toString().equals("/schema/simpleType/restriction")) {
                            // A base such as "xsd:string" splits into prefix "xsd" and name
                            // "string"; a base without a colon keeps an empty prefix.
                            String baseName = getAttribute("base"), prefix = "";
                            if (baseName.indexOf(':') > 0) {
                                prefix = baseName.substring(0, baseName.indexOf(':'));
                                baseName = baseName.substring(baseName.indexOf(':') + 1);
                            }
                            simpleType.typePrefix = prefix;
                            simpleType.typeName = baseName;
                        } else if (elementPath.toString().equals(
                                "/schema/simpleType/restriction/enumeration")) {
                            // Duplicate enumeration values are dropped in addEnumValue.
                            addEnumValue(simpleType, getAttribute("value"));
                        }
                    }
                }
                else if (parseState == STATE_COMPLEX_TYPE)
                    if (elementPath.toString().equals("/schema/complexType")) {
                        String typeKey = findLocationOf(currentLocation) + ":" + getAttribute("name");
                        if (!types.containsKey(typeKey)) {
                            currentTypeName = getAttribute("name");

                            ComplexTypeDef type = new ComplexTypeDef();
                            type.name = currentTypeName;
                            type.namespacePrefix = findLocationOf(currentLocation);
                            type.namespaceUri = (String)namespaces.get(type.namespacePrefix);
                            type.fileName = toFileName(currentLocation);

                            putType(currentTypeName, type);
                        }
                    } else if (!StringUtils.isNullOrEmpty(currentTypeName)) {
                        ComplexTypeDef complexType =
                            (ComplexTypeDef)types.get(findLocationOf(currentLocation) + ":"
                                    + currentTypeName);

                        // Sequence elements and attributes, direct or under an extension, become
                        // members; other nested elements are ignored.
                        if (elementPath.toString().equals(
                                "/schema/complexType/sequence/element")
                                || elementPath.toString().equals(
                                        "/schema/complexType/complexContent/extension/sequence/element")
                                || elementPath.toString().equals(
                                        "/schema/complexType/attribute")
                                || elementPath.toString().equals(
                                        "/schema/complexType/complexContent/extension/attribute")) {
                            String p = "", t = "", n = "", min = "", max = "";
                            // Attributes that are absent stay empty strings, e.g. no maxOccurs
                            // gives "".
                            for (int a = 0; a < parser.getAttributeCount(); a++) {
                                if (parser.getAttributeName(a).equals("name"))
                                    n = parser.getAttributeValue(a);
                                else if (parser.getAttributeName(a).equals("type")) {
                                    t = parser.getAttributeValue(a);
                                    if (t.indexOf(':') > 0) {
                                        p = t.substring(0, t.indexOf(':'));
                                        t = t.substring(t.indexOf(':') + 1);
                                    }
                                } else if (parser.getAttributeName(a).equals("minOccurs"))
                                    min = parser.getAttributeValue(a);
                                else if (parser.getAttributeName(a).equals("maxOccurs"))
                                    max = parser.getAttributeValue(a);
                            }

                            FieldDef ft = new FieldDef();
                            ft.name = n;
                            ft.typeName = t;
                            ft.minOccurs = min;
                            ft.maxOccurs = max;
                            ft.typePrefix = p;
                            ft.namespacePrefix = findLocationOf(currentLocation);
                            ft.namespaceUri = (String)namespaces.get(complexType.namespacePrefix);
                            ft.fileName = toFileName(currentLocation);

                            // Types outside the "xsd" prefix record their base and are linked to
                            // its definition only if that is already cached; a type defined later
                            // stays unlinked here.
                            if (!p.equals("xsd")) {
                                ft.baseTypeName = t;
                                ft.baseTypePrefix = p;
                                if (types.containsKey(p + ":" + t))
                                    ft.baseType = (FieldDef)types.get(p + ":" + t);
                            }

                            // The element's local name, "element" or "attribute", picks the member
                            // list.
                            addMember(complexType, stripPrefix(name), ft);
                        } else if (elementPath.toString().equals(
                                "/schema/complexType/complexContent/extension")) {
                            // A base without a prefix is taken to be in this file's own prefix.
                            String p = "", t = getAttribute("base");
                            if (t.indexOf(':') > 0) {
                                p = t.substring(0, t.indexOf(':'));
                                t = t.substring(t.indexOf(':') + 1);
                            } else
                                p = findLocationOf(currentLocation);
                            complexType.baseTypePrefix = p;
                            complexType.baseTypeName = t;

                            // Linked only when the base type has already been cached.
                            if (types.containsKey(p + ":" + t))
                                complexType.baseType = (FieldDef)types.get(p + ":" + t);
                        }
                    }
        }
    }

    private void addEnumValue(SimpleTypeDef type, String val)
    {
        // Held under typesLock because the type object is shared with other loaders of the same
        // version.
        synchronized (typesLock) {
            if (!type.enumValues.contains(val))
                type.enumValues.add(val);
        }
    }

    private void addMember(ComplexTypeDef type, String elementName, FieldDef ft)
    {
        Vector members = null;
        // Any other element name leaves members null, and the field is dropped.
        if (elementName.equals("element"))
            members = type.elements;
        else if (elementName.equals("attribute"))
            members = type.attributes;

        if (members != null) {
            boolean addMember = true;

            synchronized (typesLock) {
                for (int a = 0; a < members.size(); a++) {
                    FieldDef memb = (FieldDef)members.elementAt(a);
                    // Members are unique by name; the first one added wins.
                    if (memb.name.equals(ft.name)) {
                        addMember = false;
                        break;
                    }
                }

                if (addMember)
                    members.add(ft);
            }
        }
    }

    public void endElement(String uri, String local, String name, boolean hasAttributes)
    {
        if (error == null) {
            // Drops the last path segment, e.g. "/schema/complexType/sequence" becomes
            // "/schema/complexType".
            elementPath.delete(elementPath.toString().lastIndexOf('/'), elementPath.length());

            if (parseState >= STATE_IMPORT)
                if (!elementPath.toString().toLowerCase().startsWith("/schema/".toLowerCase())) {
                    parseState = -1;
                    currentTypeName = "";
                }
        }
    }

    public void rawData(byte[] bytes)
    {
    }

    private String stripPrefix(String s)
    {
        // Only the text after the first colon is kept, e.g. "xsd:element" becomes "element".
        if (s.indexOf(':') != -1)
            s = s.substring(s.indexOf(':') + 1);
        return s;
    }

    private void registerNamespaces()
    {
        String targetNS = "";
        // Picks up targetNamespace and adds each xmlns-prefixed attribute as a prefix mapping; the
        // first binding of a prefix is kept.
        for (int a = 0; a < parser.getAttributeCount(); a++)
            if (parser.getAttributeName(a).equals("targetNamespace"))
                targetNS = parser.getAttributeValue(a);
            else if (parser.getAttributePrefix(a).equals("xmlns")) {
                String prefix = parser.getAttributeName(a);

                if (customerTypeNames[0].equals(prefix))
                    prefix = customerTypeNames[1];
                else if (employeeTypeNames[0].equals(prefix))
                    prefix = employeeTypeNames[1];
                else if (financialTypeNames[0].equals(prefix))
                    prefix = financialTypeNames[1];

                addNamespace(prefix, parser.getAttributeValue(a));
            }

        // When a prefix is bound to the target namespace, each such prefix not yet mapped to a
        // file is mapped to the current file.
        if (namespaces.containsValue(targetNS) && !schemaLocations.containsKey(targetNS)) {
            Enumeration nsKeys = null;
            synchronized (namespaceLock) {
                // The enumeration is taken under the lock but walked outside it.
                nsKeys = namespaces.keys();
            }

            while (nsKeys.hasMoreElements()) {
                String key = (String)nsKeys.nextElement();
                if (((String)namespaces.get(key)).equals(targetNS)
                        && !schemaLocations.containsKey(key))
                    mapSchemaLocation(key, toFileName(currentLocation));
            }
        }
    }

    private void addNamespace(String prefix, String ns)
    {
        synchronized (namespaceLock) {
            if (!namespaces.containsKey(prefix))
                namespaces.put(prefix, ns);
        }
    }

    private void mapSchemaLocation(String key, String loc)
    {
        synchronized (locationLock) {
            if (!schemaLocations.containsKey(key))
                schemaLocations.put(key, loc);
        }
    }

    private void handleImport()
    {
        String sl = "", ns = "";
        // schemaLocation and namespace stay empty strings when the import omits them.
        for (int a = 0; a < parser.getAttributeCount(); a++) {
            String attr = parser.getAttributeName(a);

            if (attr.equals("schemaLocation"))
                sl = parser.getAttributeValue(a);
            else if (attr.equals("namespace"))
                ns = parser.getAttributeValue(a);
        }

        try {
            String target = toFileName(sl);

            // An import whose file is already mapped to some prefix is skipped entirely.
            if (!schemaLocations.containsValue(target)) {
                // A self-import only maps the prefixes of its namespace; no file is loaded.
                if (currentLocation.equals(sl)) {
                    if (namespaces.containsValue(ns)) {
                        Enumeration nsKeys = null;
                        synchronized (namespaceLock) {
                            nsKeys = namespaces.keys();
                        }

                        while (nsKeys.hasMoreElements()) {
                            String key = (String)nsKeys.nextElement();
                            if (((String)namespaces.get(key)).equals(ns))
                                mapSchemaLocation(key, target);
                        }
                    }
                } else {
                    if (namespaces.containsValue(ns)) {
                        Enumeration nsKeys = null;
                        synchronized (namespaceLock) {
                            nsKeys = namespaces.keys();
                        }

                        while (nsKeys.hasMoreElements()) {
                            String key = (String)nsKeys.nextElement();
                            if (((String)namespaces.get(key)).equals(ns)
                                    && !schemaLocations.containsKey(key))
                                mapSchemaLocation(key, target);
                        }
                    }

                    // Look for a cached copy of the schema in the metadata folder
                    String[] files = new String[0];
                    // "netsuitemetadatafolder" takes precedence over "location"; with neither set
                    // no folder is searched, so the schema is fetched.
                    String folder = context.getProperty("netsuitemetadatafolder");
                    if (StringUtils.isNullOrEmpty(folder))
                        folder = context.getProperty("location");
                    if (!StringUtils.isNullOrEmpty(folder)) {
                        if (!folder.endsWith(File.separator))
                            folder += File.separator;

                        // Cached files are kept per environment and version, e.g. base "/data"
                        // with sandbox and "2013_1" gives "/data/sandbox_2013_1/".
                        if (sandbox)
                            folder += "sandbox" + "_" + apiVersion
                                    + File.separator;
                        else
                            folder += "production" + "_" + apiVersion
                                    + File.separator;

                        try {
                            // A directory that cannot be created is logged, and with
                            // throwOnFileError the import is aborted.
                            if (!StringUtils.pathExists(folder))
                                StringUtils.createDirectories(StringUtils.normalizePath(folder));
                        } catch (Exception e) {
                            logMessage(context, "Encountered an error when attempting to create a directory at "
                                    + folder + '.', 2);
                            if (throwOnFileError)
                                throw new InvalidCriteriaException(StringUtils.getErrorMessage(e));
                        }

                        if (!StringUtils.isNullOrEmpty(folder)) {
                            try {
                                // Looks for files named like the target in the folder; the first
                                // match is used below.
                                files = StringUtils.findFiles(folder, target);
                            } catch (Exception e) {
                                logMessage(context, "Encountered an error when attempting to list files in "
                                        + folder + '.', 2);
                                if (throwOnFileError)
                                    throw new InvalidCriteriaException(StringUtils.getErrorMessage(e));
                            }
                        }
                    }

                    // No cached copy: the schema is fetched over HTTP, parsed, then saved to the
                    // folder for later runs.
                    if (files.length == 0) {
                        HttpTransport fetcher = createTransport();
                        String xsd = "";
                        try {
                            xsd = fetcher.get(NetSuiteOperation.schemaUrl(sl, context.getProperty("webservicehost")));
                        } finally {
                            // The transport is disposed even when the request fails.
                            if (!fetcher.isDisposed())
                                fetcher.dispose();
                        }

                        // The nested loader shares this version's tables, so its types and
                        // mappings land in the same cache; errors it throws from loadSchema are
                        // caught below into error.
                        SchemaLoader loader =
                            new SchemaLoader(context, apiVersion, sandbox);
                        // Parse the XML.
                        loader.loadSchema(xsd, sl);

                        // Written only after a successful parse, since a parse failure throws
                        // first.
                        String file = folder + target;
                        try {
                            StringUtils.writeFile(xsd, file);
                        } catch (Exception e) {
                            logMessage(context, "Encountered an error when attempting to write to file "
                                    + file + '.', 2);
                            if (throwOnFileError)
                                throw new InvalidCriteriaException(StringUtils.getErrorMessage(e));
                        }
                    } else {
                        String xsd = null;
                        try {
                            xsd = StringUtils.readFile(files[0]);
                        } catch (Exception e) {
                            logMessage(context, "Encountered an error when attempting to read from file "
                                    + files[0] + '.', 2);
                            // Read failures are rethrown whatever throwOnFileError says.
                            throw e;
                        }

                        // The cached copy is parsed with its file name as location, while a
                        // fetched one uses the import URL; toFileName maps both to the same name.
                        SchemaLoader loader =
                            new SchemaLoader(context, apiVersion, sandbox);
                        // Parse the XML.
                        loader.loadSchema(xsd, target);
                    }
                }
            }
        } catch (Exception e) {
            // Stops further element handling; loadSchema reports the error once parsing ends.
            error = e;
        }
    }

    private String findLocationOf(String location)
    {
        String result = "";
        String target = toFileName(location);

        // Reverse lookup that returns the first prefix, in enumeration order, mapped to this file
        // name, or "" when there is none.
        if (schemaLocations.containsValue(target)) {
            Enumeration keys = null;
            synchronized (locationLock) {
                keys = schemaLocations.keys();
            }

            while (keys.hasMoreElements()) {
                String key = (String)keys.nextElement();
                if (((String)schemaLocations.get(key)).equals(target)) {
                    result = key;
                    break;
                }
            }
        }

        return result;
    }

    private String toFileName(String s)
    {
        String target = s;
        if (target.indexOf("https://" + getWebServicesHost("webservices", sandbox) + "/xsd/") == 0)
            target =
                target.substring(6 + ("http://" + getWebServicesHost("webservices", sandbox)).length())
                    .replace("/", "_");
        else if (target.lastIndexOf(File.separator) > 0)
            target = target.substring(target.lastIndexOf(File.separator) + 1);

        return target;
    }

    private String getAttribute(String a)
    {
        // Returns "" when the current element lacks the attribute.
        String val = "";
        for (int x = 0; x < parser.getAttributeCount(); x++)
            if (parser.getAttributeName(x).equals(a)) {
                val = parser.getAttributeValue(x);
                break;
            }

        return val;
    }

    public void putType(String name, FieldDef ft)
    {
        synchronized (typesLock) {
            // Keeps the first definition for a key; later ones with the same prefix and name are
            // ignored.
            if (!types.containsKey(ft.namespacePrefix + ":" + name))
                types.put(ft.namespacePrefix + ":" + name, ft);
        }
    }

    public Hashtable getTypes()
    {
        // Returns the shared per-version table itself, not a copy.
        return types;
    }

    public static void registerName(String name)
    {
        synchronized (registeredNames) {
            if (!registeredNames.contains(name))
                registeredNames.add(name);
        }
    }

    public static Vector<String> getRegisteredNames()
    {
        // Returns the shared list itself.
        return registeredNames;
    }
}
