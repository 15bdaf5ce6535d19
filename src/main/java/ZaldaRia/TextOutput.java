/*
 * Turns the text body of a script tag into output. The constructor compiles the element's text
 * into a template once, and each execute evaluates it against the store and passes the result to
 * write, which converts it to bytes and writes it to the store's output stream.
 */
package ZaldaRia;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The text inside script tags: its template is evaluated and written to the run's output stream.
 */
public class TextOutput implements Transform
{
    private final Element element;
    private final TemplateExpression template;

    public TextOutput(Element element) throws MappingException
    {
        this.element = element;
        this.template = new TemplateExpression(element.text, element);
    }

    public void execute(CacheStore store) throws ConnectorException
    {
        write(store, template.evaluate(store), element);
    }

    static void write(CacheStore store, String text, Element element) throws MappingException
    {
        OutputStream out = store.openOutput();
        // Without an output stream the text is dropped, not reported as an error.
        if (out == null) return;
        try
        {
            out.write(StringUtils.toBytes(text));
        }
        catch (IOException e)
        {
            // The IOException is replaced by a mapping error naming the element.
            throw new MappingException("rsb:script", "Unable to write to the output stream.", element);
        }
    }
}
