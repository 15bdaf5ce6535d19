package ZaldaRia;

/**
 * Represents information about a record in a data store.
 */
public class RecordInfo extends ConnectionSettings
{
    /**
     * These fields are set only in constructors and have no setters.
     */
    private String name;
    private String type;
    private String schema;
    private String description;
    private String owner;
    /**
     * A long, so sizes above 2 GB fit; 0 in a blank record.
     */
    private long   size;
    /**
     * Dates are kept as strings in whatever form the caller passed; nothing here parses or checks
     * them.
     */
    private String created;
    private String modified;
    private String checksum;

    /**
     * Creates a new RecordInfo object with the specified values.
     * @param name        The name of the record.
     * @param type        The content type of the record.
     * @param schema      The schema of the record.
     * @param description A description of the record.
     * @param owner       The owner of the record.
     * @param size        The size of the record.
     * @param created     The date the record was created.
     * @param modified    The date the record was last modified.
     * @param checksum    The checksum for the record.
     */
    public RecordInfo( String name, String type, String schema, String description, String owner,
                       long size, String created, String modified, String checksum
    )
    {
        // Values are stored as given, nulls included.
        this.name        = name;
        this.type        = type;
        this.schema      = schema;
        this.description = description;
        this.owner       = owner;
        this.size        = size;
        this.created     = created;
        this.modified    = modified;
        this.checksum    = checksum;
    }

    /**
     * Creates a blank RecordInfo object, with all strings set to empty and numeric values set to zero.
     */
    public RecordInfo()
    {
        // Empty strings rather than null, so the getters of a blank record never return null.
        this.name        = "";
        this.type        = "";
        this.schema      = "";
        this.description = "";
        this.owner       = "";
        this.size        = 0;
        this.created     = "";
        this.modified    = "";
        this.checksum    = "";
    }

    /**
     * Returns the name of the record.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns the content type of the record.
     */
    public String getType()
    {
        return type;
    }

    /**
     * Returns the schema of the record.
     */
    public String getSchema()
    {
        return schema;
    }

    /**
     * Returns the description of the record.
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Returns the owner of the record.
     */
    public String getOwner()
    {
        return owner;
    }

    /**
     * Returns the size of the record.
     */
    public long getSize()
    {
        return size;
    }

    /**
     * {@inheritDoc}
     */
    public Object clone() throws CloneNotSupportedException
    {
        // Use Object.clone(), our members are all immutable.
        return super.clone();
    }    
}
