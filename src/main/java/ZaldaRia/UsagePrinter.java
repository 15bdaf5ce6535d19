/*
 * Builds the whole usage text in memory from the options in their order and prints it to standard
 * output in one call.
 */
package ZaldaRia;

/**
 * Prints a program's command-line options.
 */
public class UsagePrinter
{
    public void printUsage(String serviceName, OptionSet options)
    {
        StringBuilder sb = new StringBuilder("Usage: " + serviceName + " [options]\n");
        for (OptionDescriptor option : options.options)
        {
            // Options without a short name are padded with four spaces so long names line up. An
            // argument shows as <name>, or as [<name>] when it is optional.
            String names = (option.shortName == null ? "    " : "-" + option.shortName + ", ") + "--" + option.longName;
            if (option.hasArgument)
                names += option.optionalArgument ? " [<" + option.argumentName + ">]" : " <" + option.argumentName + ">";
            sb.append("  ").append(names).append("\n      ").append(option.description).append("\n");
        }
        System.out.print(sb);
    }
}
