package ZaldaRia;

/**
 * A source of localized message texts.
 */
public interface MessageSource
{
    String localize(String bundleName, String text);
}
