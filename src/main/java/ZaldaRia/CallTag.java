package ZaldaRia;

import java.util.Enumeration;

/**
 * rsb:call op='name' [input='item'] [output='item']: runs an operation of the store's host with the input item
 * (default: the current item), then runs the children once per row the operation returns, with that row as current item.
 */
public class CallTag implements Transform
{
    private final Element element;
    private TemplateExpression opExpr, inputExpr, outputExpr;

    public CallTag(Element element) throws MappingException
    {
        this.element = element;
        // "in"/"input" and "out"/"output" are aliases. Any other attribute name fails when the
        // template is built, not when it runs.
        for (Enumeration e = element.attributes.elements(); e.hasMoreElements();)
        {
            AttributeNode a = (AttributeNode) e.nextElement();
            String name = a.getName();
            if (name.equals("op"))
                opExpr = new TemplateExpression(a.getValue(), element);
            else if (name.equals("in") || name.equals("input"))
                inputExpr = new TemplateExpression(a.getValue(), element);
            else if (name.equals("out") || name.equals("output"))
                outputExpr = new TemplateExpression(a.getValue(), element);
            else
                throw new MappingException("rsb:call", "Unknown attribute \"" + name + "\".", element);
        }
        // "op" is the only required attribute.
        if (opExpr == null)
            throw new MappingException("rsb:call", "The 'op' attribute must be specified.", element);
    }

    public void execute(CacheStore store) throws ConnectorException
    {
        store.clearStatus();
        store.pushElement(element.elementInfo);
        String op = opExpr.evaluate(store);
        // With no input attribute, the current entry itself is passed to the operation.
        CacheEntry input = inputExpr != null ? store.getEntry(inputExpr.evaluate(store)) : store.getCurrent();
        ResultRow[] rows = store.host.call(op, new ResultRow(input));
        // The output name is evaluated once, before any row runs, so every row is stored under the
        // same name.
        String output = outputExpr == null ? null : outputExpr.evaluate(store);
        store.pushElement(null); // the call itself is made: the tags run for its rows, and those after it, give their own lines
        // When the operation returns no rows, the children never run.
        for (int i = 0; i < rows.length; i++)
        {
            CacheEntry row = rows[i].entry;
            if (output != null) store.setEntry(output, row);
            // The entry is popped in finally so the stack stays balanced even when a child throws.
            // setEntry is not undone, so the output item keeps the last row.
            store.pushEntry(row);
            try
            {
                ResourceLoader.runChildren(element, store);
            }
            finally
            {
                store.popEntry();
            }
        }
    }
}
