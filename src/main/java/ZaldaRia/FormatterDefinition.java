package ZaldaRia;

/**
 * A custom output format: header, per-row and footer templates evaluated against the store.
 */
public class FormatterDefinition
{
    public String contentType = "text/plain";
    public TemplateExpression header;
    public TemplateExpression row;
    public TemplateExpression footer;

    public FormatterDefinition(String header, String row, String footer) throws MappingException
    {
        this.header = new TemplateExpression(header, null);
        this.row = new TemplateExpression(row, null);
        this.footer = new TemplateExpression(footer, null);
    }
}
