package ZaldaRia;

/**
 * A script error raised by a tag, with the tag and the line it stands on.
 */
public class MappingException extends ConnectorException
{
    private final int line;

    public MappingException(String code, String message, Element element)
    {
        super(code, message + (element != null && element.line > 0 ? " (line " + element.line + ")" : ""));
        this.line = element == null ? 0 : element.line;
    }

    public String getLocation()
    {
        return line > 0 ? "line " + line : "";
    }
}
