package ZaldaRia;

/**
 * This class represents a fully qualified name. It contains a namespace and a local name. If the name is used in a
 * namespace context (in a document) then the namespace usually has a prefix. QNames are case-insensitive.
 */
class QName
{
    /**
     * Public fields: qualifiedName is kept in step only through setPrefix and setLocalName, and
     * direct writes bypass that.
     */
    public String localName, prefix, namespace, qualifiedName;
    private String text;

    /** Initializes a QName with empty values. */
    public QName()
    {
        this.localName = "";
        this.prefix = "";
        this.namespace = "";
        this.qualifiedName = "";
    }

    /**
     * Initalizes a QName with nothing but the local name set.
     * @param localName The value to set as the local name.
     */
    public QName(String localName)
    {
        this.localName = localName;
        this.prefix = "";
        this.namespace = "";
        // No prefix, so the qualified name is the local name itself.
        this.qualifiedName = localName;
    }

    /**
     * Initializes a QName with the prefix, localName and namespace.
     * @param prefix A value for the namespace prefix.
     * @param localName The name value as specified without specific namespace settings.
     * @param namespace The namespace value.
     */
    public QName(String prefix, String localName, String namespace)
    {
        this.localName = localName;
        this.namespace = namespace;
        // setPrefix derives qualifiedName, so prefix must not be null.
        setPrefix(prefix);
    }

    /**
     * Initializes a QName with the specified prefix, local name, namespace and prefix:localName value.
     */
    public QName(String prefix, String localName, String namespace, String qualifiedName)
    {
        this.localName = localName;
        this.prefix = prefix;
        this.namespace = namespace;
        // The qualified name is taken as given and not checked against prefix and localName.
        this.qualifiedName = qualifiedName;
    }

    /**
     * Copy constructor for a QName. It copies all values from the original name object.
     * @param original The QName object to use as a source of values for the new object.
     */
    public QName(QName original)
    {
        this.localName  = original.localName;
        this.prefix     = original.prefix;
        this.namespace  = original.namespace;
        this.qualifiedName = original.qualifiedName;
    }

    /**
     * Constructs a path value to this name, using the namespace as the path and the local name as the last node.
     * @return A path value based on the current namespace and localName values.
     */
    public String getPath()
    {
        String path = localName;
        // Slash is added only when needed: "urn:a" and "item" give "urn:a/item", "urn:a/" gives
        // "urn:a/item", and an empty namespace gives "item".
        if ( namespace.length() > 0 && !namespace.endsWith("/") ) path = "/" + path;
        return namespace + path;
    }

    /**
     * Sets the prefix for this QName object and sets the fully-qualified name accordingly.
     * @param value The prefix to set.
     */
    public void setPrefix(String value)
    {
        this.prefix = value;

        // Set the fully qualified name.
        if ( this.prefix.length() > 0 )
            this.qualifiedName = prefix + ":" + localName;
        else
            this.qualifiedName = localName;
    }

    /**
     * Sets the local name of this QName.
     */
    public void setLocalName(String value)
    {
        this.localName = value;
        // Re-applying the current prefix rebuilds qualifiedName from the new local name.
        this.setPrefix(this.prefix); // Pass the prefix to this method so that the qualified name is set.
    }

    public boolean matchesName(String value)
    {
        // Case-insensitive match on the qualified name, local name or path, e.g. prefix "p" and
        // "item" match "P:ITEM" and "Item". value must not be null.
        return
            this.qualifiedName.equalsIgnoreCase(value) ||
            this.localName.equalsIgnoreCase(value) ||
            value.equalsIgnoreCase(getPath());
    }
}
