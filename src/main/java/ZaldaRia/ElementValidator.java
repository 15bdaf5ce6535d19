package ZaldaRia;

/**
 * Structure checks of compiled script tags.
 */
public class ElementValidator
{
    public static void requireElement(Element element) throws MappingException
    {
        if (element == null)
            throw new MappingException("rsb:script", "The tag must be inside another script tag.", null);
    }
}
