/*
 * Turns a search response XML document into ResultNode trees and writes each record into the
 * request context as numbered fields. parseWithOptions drives an XmlParser that calls
 * startElement, characters and endElement. Those callbacks track the current element path, open a
 * ResultNode for each page path, fill it while inside a record path, and mark it pending when it
 * closes. A pending record is written at the next start tag or after parsing, through writeRecord,
 * writeChild and writeFlat or the XML serializers, which share a per-row countByType table through
 * nextIndex. Paging values and error nodes are collected along the way, and a failure is held in
 * the exception field and thrown once parsing ends.
 */
package ZaldaRia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Handles parsing of search results.
 */
public class AsyncResultHandler extends NetSuiteOperation implements XmlHandler {
    /**
     * Created anew for each parse call; startElement reads the current element's attributes from
     * it.
     */
    private XmlParser parser;
    /**
     * One node per page-path element seen in the current parse; the last entry is the record being
     * filled, written and searched by findRecordFor.
     */
    private Vector<ResultNode>  results       = null;
    /**
     * Lower-case absolute paths whose elements start a record; replaced by the caller's vector on
     * each parse.
     */
    private Vector<String>      recordPaths   = new Vector<String>();
    /**
     * Lower-case paths of error elements; their direct children, such as message and code, are
     * read in endElement.
     */
    private Vector<String>      errorPaths    = new Vector<String>();
    /**
     * Stored lower-cased by setListPaths; names found here are serialized as XML instead of being
     * flattened into fields.
     */
    private Vector<String>      listPaths     = new Vector<String>();
    /**
     * Paths whose element opens a new ResultNode and whose end tag marks that record as pending.
     */
    private Vector<String>      pagePaths     = new Vector<String>();
    /**
     * Error nodes in document order; each name first holds the severity taken from the type
     * attribute.
     */
    private Vector<ResultNode>  errors        = new Vector<ResultNode>();
    /**
     * Attribute name to required value; a record start is kept only when every entry matches.
     */
    private Hashtable<String,String> filterAttributes = null;
    /**
     * Text gathered since the last end tag; endElement reads it and then clears it.
     */
    private StringBuilder       textBuffer    = new StringBuilder(); 
    /**
     * rawPath keeps element names as sent and path holds their lower-case form; both grow in
     * startElement and shrink in endElement, so their segments line up.
     */
    private String              rawPath       = "";
    private String              path          = "";
    /**
     * Path of the element that opened the current aggregate; leaving this path ends the aggregate.
     */
    private String              recordStart   = "";
    private String              searchId      = "";
    /**
     * Paging values are read from elements directly under this path, compared after lower-casing.
     */
    private String              resultPrefix  = "/envelope/body/searchresponse/searchresult/";
    private String              elementPrefix = "";
    /**
     * Name of a record child whose items each produce a separate output row.
     */
    private String              expandElement = "";    
    /**
     * Appended to the tag names of list elements in appendSoapElement; configure can clear it.
     */
    private String              aggregatePostfix = "Aggregate";
    /**
     * First failure during parsing or writing; once set, most handling stops and parseWithOptions
     * throws it.
     */
    private Exception           exception     = null;
    private boolean             includeErrorCodes = false;
    /**
     * Set when a page-path element closes; the record is written at the next start tag or after
     * parsing ends.
     */
    private boolean             pendingRecord = false;
    /**
     * When false, records are still built, but writeRecord and emitValue write nothing to the
     * context.
     */
    private boolean             emitRecords   = false;
    private boolean             inAggregate   = false;
    private boolean             countWarningsAsErrors = false;
    private boolean             namespaceAware = false;
    private boolean             useSearchId   = true;
    private int                 totalRecords  = 0;
    private int                 pageSize      = 0;
    private int                 totalPages    = 0;
    private int                 pageIndex     = 0;
    /**
     * Counts pending records flushed in this parse, whether written or skipped, for the record
     * limit check.
     */
    private int                 recordCounter = 0;
    /**
     * Zero or less means no limit; otherwise it is the total count across pages that may be
     * output.
     */
    private int                 recordLimit   = 0;

    /**
     * Reads the warning policy from the context before configure applies the row settings; a blank
     * value leaves warnings non-fatal.
     */
    public AsyncResultHandler(RequestContext context) throws ConnectorException {
        this.context = context;
        if (!StringUtils.isEmpty(context.get("countwarningsaserrors"))) {
            countWarningsAsErrors = StringUtils.parseBoolean(context.get("countwarningsaserrors"), false);
        }
        configure(context.getRow());        
    }
    
    /**
     * Parses and emits every record without attribute filtering.
     */
    public void parse(String xml, Vector<String> recordPaths) throws ConnectorException {
        parseWithOptions(xml, recordPaths, null, true);
    }

    /**
     * Same as parse, but only records whose attributes match selectedTypes are kept.
     */
    public void parseFiltered(String xml, Vector<String> recordPaths, Hashtable<String,String> selectedTypes) throws ConnectorException {
        parseWithOptions(xml, recordPaths, selectedTypes, true);
    }
    
    /**
     * Resets results and installs the paths for this run. Paging counters, errors and
     * recordCounter are not reset here, so they carry over if the handler parses again.
     */
    public void parseWithOptions(String xml, Vector<String> recordPaths, Hashtable<String,String> selectedTypes, boolean emitRecords) throws ConnectorException {
        parser = new XmlParser(this, this);
        this.results = new Vector<ResultNode>();
        this.emitRecords = emitRecords;
        this.recordPaths = recordPaths;
        // Without page paths, each record element is also its own page boundary; the caller's
        // vector is shared by reference, not copied.
        if (this.pagePaths.size() == 0) {
            this.pagePaths = this.recordPaths;
        }
        this.filterAttributes = selectedTypes;
        parser.setHandler(this);
        // Text is passed through untrimmed, so values keep their spacing.
        parser.setIgnoreWhitespace(false);
        parser.setTrimText(false);
        parser.setReportComments(false);
        parser.parse(xml);
        // Output the last remaining record
        if (pendingRecord) {
            // The final record never sees a following start tag, so it is flushed here with the
            // same limit check. Example: pageSize 100, pageIndex 2 and recordLimit 150 test 100 +
            // recordCounter < 150, so counters 0 to 49 are written and later ones are skipped.
            if ((recordLimit <= 0) || ((recordLimit > 0) && (recordLimit > ((pageIndex - 1) * pageSize) + recordCounter))) {
                writeRecord(results.lastElement());
            }
            recordCounter++;
        }
        // Throw any exceptions encountered while parsing
        if (exception != null) {
            // Connector failures are rethrown unchanged; anything else is wrapped with code 500
            // and its description.
            if (exception instanceof ConnectorException) {
                throw (ConnectorException) exception;
            } else {
                throw new ConnectorException("500", StringUtils.describeException(exception));
            }
        }
    }

    /**
     * Tells the caller which page to request next by setting pageIndex, and searchId when used, in
     * the context. Nothing is set unless all four paging counts are non-zero and, with
     * useSearchId, a search id arrived.
     */
    private void addPagingParams() throws ConnectorException {
        if ((totalRecords != 0) && (pageSize != 0) && (totalPages != 0) && (pageIndex != 0) &&
            ((useSearchId && !StringUtils.isEmpty(searchId)) || !useSearchId)) {
            // Check whether a record limit applies or no pages are left
            if (((recordLimit != 0) && (recordLimit <= totalRecords)) ||
                (totalPages <= pageIndex)) {
                // With a limit not above the total, or on the last page, a next page is requested
                // only while the limit reaches past this page. Example: totalRecords 500, pageSize
                // 100, pageIndex 2 and recordLimit 250 give 250 > 200, so pageIndex 3 is set; with
                // no limit on the last page, 0 > 200 fails and nothing is set.
                if ((recordLimit <= totalRecords) && (recordLimit > (pageIndex * pageSize))) {
                    if (useSearchId) {
                        context.set("searchId", searchId);
                    }
                    context.set("pageIndex", (pageIndex + 1) + "");
                }
            // Set next page info in response context
            } else {
                // In this branch more pages remain and no limit stops them, so the next index is
                // advertised.
                if (useSearchId) {
                    context.set("searchId", searchId);
                }
                context.set("pageIndex", (pageIndex + 1) + "");
            }
        }
    }
    
    /**
     * The callbacks below that only return ignore comments, parser errors, entities, whitespace,
     * prefix mappings and processing instructions; records are built from start tags, text and end
     * tags alone.
     */
    public void onComment(String comment) {
        return;
    }

    public void onFatalError(String message) {
        return;
    }

    @Override
    public void error(int code, String message) {
        return;
    }

    public void onEntity(String name, String[] value) {
        return;
    }

    public void onStartDocument(String encoding) {
        return;
    }

    public void onWhitespace(String text) {
        return;
    }

    public void onEndPrefixMapping(String prefix) {
        return;
    }

    public void onProcessingInstruction(String name, String instructions) {
        return;
    }

    public void onStartPrefixMapping(String prefix, String uri) {
        return;
    }

    /**
     * Builds the path, opens result and record nodes, copies attributes and records error
     * severities.
     */
    public void startElement(String prefix, String localName, String qualifiedName, boolean isEmpty) {
        ResultNode node = null;

        // Write the previous record if it is complete
        if (pendingRecord) {
            // A record only becomes complete at its end tag, so it is written when the next
            // element starts; the counter grows even for records the limit skips.
            if ((recordLimit <= 0) || ((recordLimit > 0) && (recordLimit > ((pageIndex - 1) * pageSize) + recordCounter))) {
                writeRecord(results.lastElement());
            }
            recordCounter++;
            pendingRecord = false;
        }

        // Advance the current path and initialize the current result element
        localName = localName(qualifiedName);
        // Only the local name is kept, so prefixed and unprefixed tags map to the same path.
        rawPath += "/" + localName;
        path += "/" + localName.toLowerCase();
        // A page path starts a new result node; a record start at the same path or a deeper one
        // fills this node.
        if (pagePaths.contains(path)) {
            results.add(new ResultNode());
        }
        
        // Start aggregate when an element of interest is found
        if (!inAggregate && recordPaths.contains(path)) {
            // Determine if current record should be included
            boolean isFiltered = true;
            // Each filter entry needs an attribute with the same name, ignoring case, and exactly
            // the same value; the first failing entry rejects the record. Example: a filter
            // type=Item accepts a record with type="Item" and rejects one with no type attribute.
            if (filterAttributes != null) {
                for (Enumeration names = filterAttributes.keys(); names.hasMoreElements();) {
                    String attributeName = (String) names.nextElement();
                    String attributeValue = filterAttributes.get(attributeName); 
                    isFiltered = false;
                    int last = parser.getAttributes().size();
                    for (int l = 0; l < last; l++) {
                        AttributeNode current = parser.getAttributes().get(l);
                        if (attributeName.equalsIgnoreCase(current.getName())) {
                            if (attributeValue.equals(current.getValue())) {
                                isFiltered = true;
                            }
                            break;
                        }
                    }
                    // Stop if match fails for any attribute
                    if (isFiltered == false) {
                        break;
                    }
                }
            }
            if (isFiltered) {
                // An accepted record reuses the node opened for its page path instead of creating
                // a child.
                inAggregate = true;
                recordStart = path;
                node = results.lastElement();
                node.name = localName;
                node.prefix = prefixOf(qualifiedName);
            }
        }

        // Capture the current element and its attributes
        if (inAggregate) {
            // Create and link the new element
            if (node == null) {
                // The parent is found by dropping this element's step from both paths; for
                // /a/rec/fields/name with local name name, the parent path is /a/rec/fields.
                node = findRecordFor(path.substring(0, path.length() - localName.length() - 1), rawPath.substring(0, rawPath.length() - localName.length() - 1));
                ResultNode child = new ResultNode();
                child.name = localName;
                child.prefix = prefixOf(qualifiedName);
                node.children.add(child);
                node = child;
            }
            
            // Add the current element attributes
            int last = parser.getAttributes().size();
            if (last > 0) {
                for (int i = 0; i < last; i++) {
                    // Initialize the new attribute
                    AttributeNode attribute = parser.getAttributes().get(i);
                    node.attributes.put(attribute.getName(), attribute.getValue());
                    if (namespaceAware) {
                        node.attributePrefixes.put(attribute.getName(), parser.getAttributePrefix(i));
                    }
                }
            }
        }
        if (exception == null) {
            // Save any error information but too late to output it yet
            if ((errorPaths.contains(path)) && (exception == null)) {
                // An error element gets a node whose name holds its type attribute, or WARN if
                // there is none; its message and code arrive later in endElement.
                ResultNode error = new ResultNode();
                String severity = "WARN";
                int last = parser.getAttributes().size();
                for (int i = 0; i < last; i++) {
                    AttributeNode attribute = parser.getAttributes().get(i);
                    if (attribute.getName().equals("type")) {
                        severity = attribute.getValue();
                        break;
                    }
                }
                error.name = severity;
                errors.add(error);
                return;
            }
        }
    }

    public void characters(String value) {
        // Text is gathered only while no failure is pending; it is read and cleared at the next
        // end tag.
        if ((exception == null) && (textBuffer != null)) {
            textBuffer.append(value);
        }
        return;
    }

    /**
     * Stores paging values and element text while the path still includes the closing element,
     * then pops the path before handling error children and ending the aggregate.
     */
    public void endElement(String prefix, String localName, String qualifiedName, boolean isEmpty) {
        localName = localName(qualifiedName);

        // Capture the current element text
        if (exception == null) {
            // Paging values come from fixed children of resultPrefix; Integer.parseInt throws
            // NumberFormatException from this callback on non-numeric text.
            if (path.equals(resultPrefix + "searchid")) {
                searchId = textBuffer.toString();
            } else if (path.equals(resultPrefix + "totalrecords")) {
                totalRecords = Integer.parseInt(textBuffer.toString());
            } else if (path.equals(resultPrefix + "pagesize")) {
                pageSize = Integer.parseInt(textBuffer.toString());
            } else if (path.equals(resultPrefix + "totalpages")) {
                totalPages = Integer.parseInt(textBuffer.toString());
            } else if (path.equals(resultPrefix + "pageindex")) {
                pageIndex = Integer.parseInt(textBuffer.toString());
            }

            // Save the text of the current element within an aggregate
            if (inAggregate && (textBuffer != null && textBuffer.length() > 0)) {
                // Text goes to the node that findRecordFor reaches for this element's own path;
                // empty text leaves the node's text unchanged.
                findRecordFor(path, rawPath).text = textBuffer.toString();
            }
    
            // Mark the end of a record if the aggregate is closed
            if (pagePaths.contains(path)) {
                // Closing a page-path element only marks the record; writing waits for the next
                // start tag or the end of parsing.
                pendingRecord = true;
            }
        }

        // Close the current path step
        rawPath = rawPath.substring(0, rawPath.lastIndexOf('/'));
        // After this step path names the parent, which is what the error check below compares
        // against errorPaths.
        path = path.substring(0, path.lastIndexOf('/'));

        // Save any error information but too late to output it yet
        if ((exception == null) && (errorPaths.contains(path) && (textBuffer.length() > 0) && (exception == null))) {
            ResultNode error = errors.lastElement();
            if (localName.equals("message")) {
                error = errors.lastElement();
                error.text = StringUtils.unescapeXml(textBuffer.toString());
            }
            if (includeErrorCodes) {
                // With includeErrorCodes, the error node is renamed and attached to the current
                // result, so it is written as a field of that record instead of failing the parse.
                if (localName.equals("message")) {
                    error.name = "ErrorMessage";
                    results.lastElement().children.add(error);
                } else if (localName.equals("code")) {
                    error.name = "ErrorCode";
                    results.lastElement().children.add(error);
                }
            } else {
                if (localName.equals("message") && 
                    (error.name.equals("ERROR") || (countWarningsAsErrors && error.name.equals("WARN")))) {
                    exception = new InvalidCriteriaException(StringUtils.unescapeXml(error.text));
                }
            }
        }

        // Reset the text buffer
        textBuffer.delete(0, textBuffer.length());

        // Unset the current aggregate if the end has been reached
        if (inAggregate && !path.startsWith(recordStart)) {
            recordStart = "";
            inAggregate = false;
        }
    }

    /**
     * Drops everything up to the first colon; a name without a colon is returned unchanged.
     */
    private String localName(String qname) {
        if (qname.indexOf(':') != -1) {
            return qname.substring(qname.indexOf(':') + 1);
        } else {
            return qname;
        }
    }
    
    /**
     * Returns the part before the first colon, or an empty string when the name has no prefix.
     */
    private String prefixOf(String qname) {
        if (qname.indexOf(':') != -1) {
            return qname.substring(0, qname.indexOf(':'));
        } else {
            return "";
        }
    }
    
    /**
     * Locates the node within the current record that the given path leads down to.
     */
    private ResultNode findRecordFor(String xpath, String rpath) {
        String[] elements = new String[0];
        int count = recordPaths.size();

        // Find a matching parent path
        for (int i = 0; i < count; i++) {
            String current = recordPaths.elementAt(i);
            if (xpath.startsWith(current) && current.length() < xpath.length()) {
                // rpath is cut at the length of the lower-case record path, since path and rawPath
                // are built from the same names; it keeps the original case for matching node
                // names.
                String relativePath = rpath.substring(current.length() + 1);
                elements = StringUtils.split(relativePath, "/");
                break;
            }
        }

        // Find the correct child each time down the path and look for it in the last child
        ResultNode grandParent = null;        
        if (results.size() > 0) {
            grandParent = results.lastElement();
        }
        // A name mismatch stops the descent and returns the deepest node matched so far.
        for (int j = 0; j < elements.length && (grandParent.children.size() > 0); j++) {
            ResultNode parent = grandParent.children.lastElement();
            if (parent.name.equals(elements[j])) {
                grandParent = parent;
            } else {
                break;
            }
        }
        
        return grandParent;
    }

    /**
     * Returns a new raw Vector holding the same ResultNode objects, so adding to it does not
     * change results.
     */
    public Vector getResults() {
        Vector temp = new Vector(results.size());
        for (ResultNode current : results) {
            temp.add(current);
        }
        return temp;        
    }

    public void setErrorPaths(Vector<String> errorPaths) {
        this.errorPaths = errorPaths;
    }

    public void setPagePaths(Vector<String> pagePaths) {
        this.pagePaths = pagePaths;
    }    

    public void setIncludeErrorCodes(boolean includeErrorCodes) {
        this.includeErrorCodes = includeErrorCodes;
    }    

    public void setRecordLimit(int recordLimit) {
        this.recordLimit = recordLimit;
    }
    
    public void setResultPrefix(String resultPrefix) {
        this.resultPrefix = resultPrefix;
    }    
    
    public void setElementPrefix(String elementPrefix) {
        this.elementPrefix = elementPrefix;
    }

    public void setUseSearchId(boolean useSearchId) {
        this.useSearchId = useSearchId;
    }
    
    public void setNamespaceAware(boolean namespaceAware) {
        this.namespaceAware = namespaceAware;
    }    
    
    /**
     * Writes one output row per item of the expandElement child, or one row for the whole record
     * when no child has that name; an expanded child with no items writes nothing. Any exception
     * is kept for parseWithOptions to throw.
     */
    private void writeRecord(ResultNode record) {
        if (emitRecords) {
            try {
                if (exception == null) {
                    // Loop around a child if it is being expanded
                    int expandedIndex = -1;
                    // Look for the expand element among the children
                    if (!StringUtils.isEmpty(expandElement)) {
                        for (int i = 0; i < record.children.size(); i++) {
                            if (record.children.elementAt(i).name.equals(expandElement)) {
                                expandedIndex = i;
                                break;
                            }
                        }                    
                    }
                    
                    // Loop around the expanded child items
                    if (expandedIndex >= 0) {
                        ResultNode expandedChild = record.children.elementAt(expandedIndex);
                        for (int i = 0; i < expandedChild.children.size(); i++) {
                            writeChild(record, expandedIndex, i);
                        }
                    } else {
                        writeChild(record, -1, -1);
                    }
                }
            } catch (Exception e) {
                exception = e;
            }
        }
    }

    /**
     * Builds one output row in the context: record attributes as recordName_attribute, then each
     * child as serialized XML or flattened fields, then totalrecords and paging, followed by
     * context.flush(). countByType is new for each row, so field indexes start again from 1.
     */
    private void writeChild(ResultNode record, int expandedIndex, int childIdx) throws ConnectorException {
        Hashtable<String, Integer> countByType = new Hashtable<String, Integer>();

        // Write the record attributes as fields
        for (Enumeration attributes = record.attributes.keys(); attributes.hasMoreElements();) {
            String key = (String) attributes.nextElement();
            String name = localName(key);
            String value = record.attributes.get(key);
            context.set(localName(record.name) + "_" + name, value);
        }

        // Loop around and emit each record field
        int last = record.children.size();
        for (int i = 0; i < last; i++) {
            ResultNode field = record.children.elementAt(i);
            
            // Use the current item of the expanded child
            if (i == expandedIndex) {
                field = field.children.elementAt(childIdx);
            }
            
            // Handle list items    
            if (listPaths.contains(field.name.toLowerCase())) {
                StringBuilder xml = new StringBuilder(); 
                if (namespaceAware) {
                    appendXml(field, xml, "            ", false); 
                } else if (field.name.equals("customFieldList")) {
                    // Handle custom fields separately
                    appendSoapElement(field, xml, "", "", new Hashtable(), false);
                } else {
                    appendRow(field, xml, "", "", "", new Hashtable(), true, localName(field.name));
                }
                emitValue(field.name, xml.toString(), 1);
            // Handle record elements
            } else {
                writeFlat(field, new Hashtable(), i == expandedIndex ? (expandElement + "_") : "", countByType);
            }
        }

        // Totals and paging hints are set before flush, so they belong to the row being flushed.
        context.set("totalrecords", totalRecords + "");
        addPagingParams();
        context.flush();
    }

    /**
     * Generates an XML representation of the search record.
     */
    private void appendXml(ResultNode node, StringBuilder dest, String indent, boolean isStart) {
        String attributes = "";
        
        // Add the XML for the attributes
        if (node.attributes.size() > 0 && isStart) {
            for (Enumeration attributeNames = node.attributes.keys(); attributeNames.hasMoreElements();) {
                String name = (String) attributeNames.nextElement();
                String value = node.attributes.get(name);
                String prefix = node.attributePrefixes.get(name);
                attributes += " " + (StringUtils.isEmpty(prefix) ? "" : prefix + ":") + name + "=\"" + value + "\"";
            }
        }
        // Add the XML for the element
        String prefix = StringUtils.isEmpty(node.prefix) ? "" : node.prefix + ":";
        if (isStart) {
            dest.append(indent + "<" + prefix + node.name + attributes + ">");
        }
        // Recur to any and all children
        int last = node.children.size();
        if (node.children.size() > 0) {
            for (int i = 0; i < last; i++) {
                dest.append("\r\n");
                appendXml(node.children.get(i), dest, "  " + indent, true);
            }
            dest.append("\r\n");
            // Close the XML tag
            if (isStart) {
                dest.append(indent + "</" + prefix + node.name + ">");
            }
            // Print the text and close the XML tag
        } else {
            if (isStart) { 
                dest.append((StringUtils.isEmpty(node.text) ? "" : StringUtils.escapeXml(node.text)) + "</" + prefix + node.name + ">");
            }
        }
    }
    
    /**
     * Flattens a field tree into context keys joined by underscores, such as Item_Price. A leaf
     * emits its text plus its own and inherited attribute values at the index from nextIndex; an
     * inner node passes its attributes down to each child and re-emits them after each nested
     * child. Children named in listPaths are written as one raw or SOAP-style XML string instead.
     */
    private void writeFlat(ResultNode field, Hashtable ancestorValues, String ancestorPath, Hashtable<String, Integer> countByType) throws ConnectorException {
        String name = capitalize(localName(field.name));
        String typeName = ancestorPath + name;
        int index = nextIndex(countByType, ancestorPath, name, true);
        // Ancestor values are copied, so this call never alters the caller's table.
        Hashtable children = (Hashtable) ancestorValues.clone();
        Hashtable attributes = new Hashtable();

        // Compile a list of field attributes
        for (Enumeration attrNames = field.attributes.keys(); attrNames.hasMoreElements();) {
            String attrName = (String) attrNames.nextElement();
            String attrValue = field.attributes.get(attrName);

            attributes.put(typeName + "_" + localName(attrName), attrValue);
        }

        // Set the values for standalone fields
        if (field.children.size() == 0) {
            // Output the field value
            emitValue(typeName, field.text, index);

            // Output the accumulated ancestor values and the attributes
            for (Enumeration outer = children.keys(); outer.hasMoreElements();) {
                String key = (String) outer.nextElement();
                emitValue(key, (String) children.get(key), index);
            }
            for (Enumeration outer = attributes.keys(); outer.hasMoreElements();) {
                String key = (String) outer.nextElement();
                emitValue(key, (String) attributes.get(key), index);
            }
        // Loop around and fetch the next immediate child
        } else {
            String lowerCaseName = typeName.toLowerCase();
            int last = field.children.size();
            for (int i = 0; i < last; i++) {
                ResultNode child = field.children.elementAt(i);
                if (listPaths.contains(lowerCaseName + "_" + child.name.toLowerCase())) {
                    StringBuilder xml = new StringBuilder(); 
                    if (namespaceAware) {
                        appendXml(child, xml, "            ", false);
                        nextIndex(countByType, typeName, capitalize(child.name), true);
                    } else {
                        appendSoapElement(child, xml, "", typeName + "_", countByType, true);
                    }
                    // The list child's index is the count stored for typeName_Child, which
                    // appendSoapElement or the nextIndex call above has just set.
                    int childIndex = countByType.get(typeName + "_" +  capitalize(child.name));
                    emitValue(typeName + "_" + child.name, xml.toString(), childIndex);
                // Loop around if it was not a list item
                } else {
                    writeFlat(child, attributes, typeName + "_", countByType);
                    // Output the attributes again after a nested child
                    if (child.children.size() > 0) {
                        for (Enumeration outer = attributes.keys(); outer.hasMoreElements();) {
                            String key = (String) outer.nextElement();
                            emitValue(key, (String) attributes.get(key), index);
                        }
                    }
                }
            }
        }
    }

    /**
     * Generates and SOAP-style XML representation of the search record.
     */
    private void appendSoapElement(ResultNode node, StringBuilder dest, String indent, String path, Hashtable<String, Integer> countByType, boolean skipCollectionTypes) throws ConnectorException {
        String name = capitalize(localName(node.name));
        nextIndex(countByType, path, name, false);
        String typeName = path + name;
        
        if (listPaths.contains(typeName.toLowerCase())) {
            name = name + aggregatePostfix;
        }
        
        // Add the XML for the element and its attributes
        dest.append(indent + "<" + name);
        for (Enumeration attributeNames = node.attributes.keys(); attributeNames.hasMoreElements();) {        
            String attributeName = (String) attributeNames.nextElement();
            String value = node.attributes.get(attributeName);
            dest.append(" " + capitalize(attributeName) + "=\"" + value + "\"");
        }
        dest.append(">");

        // Recur to any and all children
        int last = node.children.size();
        if (last == 0) {
            if (!StringUtils.isEmpty(node.text)) {
                dest.append(StringUtils.escapeXml(node.text));
            }
            dest.append("</" + name + ">");
        } else {
            for (int i = 0; i < last; i++) {
                dest.append("\r\n");
                appendSoapElement(node.children.elementAt(i), dest, "  " + indent, typeName + "_", countByType, false);
            }
            dest.append("\r\n" + indent + "</" + name + ">");
        }
    }

    /**
     * Writes a node in a row layout: attributes become Prefix_Attr elements, tags take the parent
     * name passed in (with elementPrefix_ added at top level when set), and items of a list node
     * are each wrapped in Row. Example: under a listed Item, a child line gets a Row tag, and its
     * leaf amount with text 5 becomes <Item_Amount>5</Item_Amount> inside it.
     */
    private void appendRow(ResultNode node, StringBuilder dest, String indent, String path, String fieldPrefix, Hashtable<String, Integer> countByType, boolean skipCollectionTypes, String parentName) throws ConnectorException {
        nextIndex(countByType, path, localName(node.name).toLowerCase(), false);
        String typeName = path + capitalize(localName(node.name));
        if (!parentName.equals("Row")) {
            fieldPrefix = fieldPrefix + capitalize(localName(node.name));
        }
        
        for (Enumeration attributeNames = node.attributes.keys(); attributeNames.hasMoreElements();) {
            String name = (String) attributeNames.nextElement();
            String value = node.attributes.get(name);
            if (!StringUtils.isEmpty(value)) {
                dest.append(indent + "<" + fieldPrefix + "_" + capitalize(name) + ">" + value + "</" + fieldPrefix + "_" + capitalize(name) + ">" + "\r\n");
            }
        }
        
        // Nodes that are not a row, not listed and have no text get no tag of their own, so only
        // their attributes and children are written.
        boolean opened = parentName.equals("Row") || listPaths.contains(typeName.toLowerCase()) || !StringUtils.isEmpty(node.text);
        if (opened) {
            if (typeName.indexOf('_') == -1 && !StringUtils.isEmpty(elementPrefix)) {
                dest.append(indent + "<" + elementPrefix + "_" + capitalize(parentName) + ">");
            } else {
                dest.append(indent + "<" + capitalize(parentName) + ">");                
            }
        }

        int last = node.children.size();
        if (last == 0) {
            if (!StringUtils.isEmpty(node.text)) {
                dest.append(StringUtils.escapeXml(node.text));
            }
            if (opened) {
                if (typeName.indexOf('_') == -1 && !StringUtils.isEmpty(elementPrefix)) {
                    dest.append("</" + elementPrefix + "_" + capitalize(parentName) + ">");
                } else {
                    dest.append("</" + capitalize(parentName) + ">");
                }
            }
        } else {
            for (int i = 0; i < last; i++) {

                // Row and list nodes without text put each child on its own line, indented two
                // more spaces and restored afterwards.
                if ((parentName.equals("Row") || listPaths.contains(typeName.toLowerCase())) && StringUtils.isEmpty(node.text)) {
                    dest.append("\r\n");
                    indent += "  ";
                }

                ResultNode child = node.children.elementAt(i);
                // Only the top call passes skipCollectionTypes as true, so only its direct listed
                // children also become separate indexed values.
                if (skipCollectionTypes && listPaths.contains(typeName.toLowerCase() + "_" + child.name.toLowerCase())) {
                    StringBuilder xml = new StringBuilder();
                    appendSoapElement(child, xml, "", typeName + "_", countByType, true);
                    int index = countByType.get(typeName + "_" +  capitalize(child.name));
                    emitValue(typeName + "_" + child.name, xml.toString(), index);
                    // Also embed the list item that was just emitted (counted once, above)
                    appendSoapElement(child, dest, indent, typeName + "_", new Hashtable(), false);
                } else if (listPaths.contains(typeName.toLowerCase())) {
                    appendRow(child, dest, indent, typeName + "_", fieldPrefix, new Hashtable(),  false, "Row");
                } else if (listPaths.contains(typeName.toLowerCase() + "_" + child.name.toLowerCase())) {
                    appendSoapElement(child, dest, indent, typeName + "_", countByType,  false);
                } else {
                    appendRow(child, dest, indent, typeName + "_", fieldPrefix + "_", new Hashtable(), false, fieldPrefix + "_" + capitalize(localName(child.name)));
                }

                if ((parentName.equals("Row") || listPaths.contains(typeName.toLowerCase())) && StringUtils.isEmpty(node.text)) {
                    indent = indent.substring(0, indent.length() - 2);
                }
            }
            if ((parentName.equals("Row") || listPaths.contains(typeName.toLowerCase())) && StringUtils.isEmpty(node.text)) {
                if (typeName.indexOf('_') == -1 && !StringUtils.isEmpty(elementPrefix)) {
                    dest.append("\r\n" + indent + "</" + elementPrefix + "_" + capitalize(parentName) + ">");
                } else {
                    dest.append("\r\n" + indent + "</" + capitalize(parentName) + ">");
                }
            }
        }
    }

    /**
     * Returns the index for name under ancestorPath: at least the parent's stored count, and one
     * more than the last count stored for this path. Example: with parent Item stored as 1, the
     * first Price under it gets 1 and stores Item_Price as 1; the second gets 2 and, when
     * propagate is true, raises Item to 2.
     */
    private int nextIndex(Hashtable countByType, String ancestorPath, String name, boolean propagate) {
        int index = 1;
        if (ancestorPath.length() > 0 && ancestorPath.endsWith("_")) {
            ancestorPath = ancestorPath.substring(0, ancestorPath.length() - 1);
        }
        
        // Start the index count with the number of the parent
        if (countByType.containsKey(ancestorPath)) {
            index = (Integer) countByType.get(ancestorPath);
        }
        
        // Use the next index value in the count if more are present
        if (countByType.containsKey(ancestorPath + "_" + name)) {                    
            Integer value = (Integer) countByType.get(ancestorPath + "_" + name) + 1;
            if (value > index) {
                index = value;
            }
        }
        
        // Store the respective index value
        if (!ancestorPath.equals("")) {
            countByType.put(ancestorPath + "_" + name, index);
            // Bubble the index up if requested
            if (propagate) {
                propagateIndex(countByType, ancestorPath, index);
            }
        } else {
            countByType.put(name, index);
        }
        
        return index;
    }

    /**
     * Raises stored counts to index, first for the segment before the first underscore and then
     * for name itself; a name not yet stored is left alone and stops the climb.
     */
    private void propagateIndex(Hashtable countByType, String name, int index) {
        if (countByType.containsKey(name)) {
            // Work up through the tree from the bottom
            if (name.indexOf('_') > 0) {
                propagateIndex(countByType, name.substring(0, name.indexOf('_')), index);                
            }

            // Update the current node count
            if (index > (Integer) countByType.get(name)) {
                countByType.put(name, index);
            }
        }
    }    
    
    /**
     * Sets the context key made of localName(name), lower-cased, plus # and the index to the
     * unescaped value; for example, Item_Price at index 2 becomes item_price#2. A null value, a
     * pending failure or emitRecords false writes nothing, and a failure from the context is kept
     * in exception.
     */
    private void emitValue(String name, String value, int index) {
        if (emitRecords) {
            try {
                if (exception == null && value != null) {
                    String text = StringUtils.unescapeXml(value);
                    String key = localName(name).toLowerCase();
                    context.set(key + "#" + index, text);
                }
            } catch (Exception e) {
                exception = e;
            }
        }
    }
    
    /**
     * Copies the entries lower-cased, since each lookup builds its key in lower case; earlier
     * entries are discarded.
     */
    public void setListPaths(Vector<String> listPaths) {
        this.listPaths.clear();
        for (int i = 0, last = listPaths.size(); i < last; i++) {
            this.listPaths.add(listPaths.elementAt(i).toLowerCase());
        }
    }
    
    public void setExpandElement(String expandElement) {
        this.expandElement = expandElement;
    }

    /**
     * Upper-cases only the first character; an empty name is returned as is.
     */
    public String capitalize(String name) {
        // Capitalize in key name
        if (name.length() > 0) {
            name = name.substring(0, 1).toUpperCase() + name.substring(1);
        }
        return name;
    }
    
    /**
     * Only a non-blank useaggregatepostfix changes the postfix: when it parses to false the
     * postfix is cleared, and otherwise it is Aggregate.
     */
    public void configure(ResultRow connection) throws ConnectorException {   
        if (!StringUtils.isEmpty(connection.getValue("useaggregatepostfix"))) {
            boolean useAggregatePostfix = StringUtils.parseBoolean(connection.getValue("useaggregatepostfix"), true);
            if (useAggregatePostfix) {
                aggregatePostfix = "Aggregate";
            } else {
                aggregatePostfix = "";
            }
        }
    }    
}
