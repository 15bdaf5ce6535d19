/*
 * Fixed message texts for option parsing. In the last two messages, {0} marks where the offending
 * option name is placed.
 */
package ZaldaRia;

/**
 * <summary>
 * Messages for command-line option parsing.
 * </summary>
 */
class OptionMessages {
    static String longOptionMissing = "The long option is missing.";
    static String longOrShortMissing = "Either the long or short option is missing.";
    static String unrecognizedOption = "Unrecognized option: {0}.";
    static String missingArgument = "Missing argument for option: {0}.";
}
