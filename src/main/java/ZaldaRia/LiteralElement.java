/*
 * Echoes a tag as literal XML. The constructor compiles each attribute value into a template once.
 * execute then evaluates those templates against the store, writes the start tag, runs the child
 * tags and writes the end tag.
 */
package ZaldaRia;

/**
 * A tag outside the rsb namespace: written to the output as XML, with its attribute templates evaluated.
 */
public class LiteralElement implements Transform
{
    private final Element element;
    private final TemplateExpression[] values;

    public LiteralElement(Element element) throws MappingException
    {
        this.element = element;
        // values is parallel to element.attributes by index, and execute reads each attribute's
        // name back by that same index.
        values = new TemplateExpression[element.attributes.size()];
        for (int i = 0; i < values.length; i++)
            values[i] = new TemplateExpression(((AttributeNode) element.attributes.elementAt(i)).getValue(), element);
    }

    public void execute(CacheStore store) throws ConnectorException
    {
        StringBuilder sb = new StringBuilder("<").append(element.name);
        for (int i = 0; i < values.length; i++)
        {
            sb.append(' ').append(((AttributeNode) element.attributes.elementAt(i)).getName())
              .append("=\"").append(StringUtils.escapeXml(values[i].evaluate(store))).append('"');
        }
        TextOutput.write(store, sb.append('>').toString(), element);
        // The children run between the two writes, so their output lands inside the element.
        ResourceLoader.runChildren(element, store);
        TextOutput.write(store, "</" + element.name + ">", element);
    }
}
