/*
 * Each with or has method sets one field and returns this, so the calls chain. create ends the
 * chain and sets the short name; an empty or null name means no short name.
 */
package ZaldaRia;

/**
 * A command-line option and the fluent builder that describes it.
 */
public class OptionDescriptor
{
    String longName;
    String shortName;
    String argumentName;
    String description;
    boolean hasArgument = false;
    boolean optionalArgument = false;

    public OptionDescriptor withLongName(String name)
    {
        longName = name;
        return this;
    }

    public OptionDescriptor hasArgument()
    {
        hasArgument = true;
        return this;
    }

    public OptionDescriptor withArgumentName(String name)
    {
        argumentName = name;
        return this;
    }

    public OptionDescriptor hasOptionalArgument()
    {
        optionalArgument = true;
        return this;
    }

    public OptionDescriptor withDescription(String text)
    {
        description = text;
        return this;
    }

    public OptionDescriptor create()
    {
        return create(null);
    }

    public OptionDescriptor create(String name)
    {
        // create() passes null, so an option described without a short name keeps shortName null.
        shortName = StringUtils.isNullOrEmpty(name) ? null : name;
        return this;
    }

    boolean isNamed(String name)
    {
        // Matching is exact and case-sensitive. A null shortName never equals a name, so such an
        // option is found by its long name only.
        return name.equals(shortName) || name.equals(longName);
    }
}
