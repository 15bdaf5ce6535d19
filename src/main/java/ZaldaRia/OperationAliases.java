package ZaldaRia;

import java.util.Map;

/** Short operation names: "select" stands for the connector's "netsuiteadoops.select". */
public class OperationAliases {

  // The full name (without the "rssbus." root) of a short operation name, or null when it is none.
  @SuppressWarnings("unchecked")
  public static String resolve(String name) {
    if (name == null || name.indexOf('.') >= 0) return null;
    try {
      Map<String, Class> commands = (Map<String, Class>) Class.forName("ZaldaRia.ConnectorConfig").getField("COMMAND_CLASSES").get(null);
      for (String key : commands.keySet()) {
        if (key.toLowerCase().endsWith("." + name.toLowerCase())) return key.substring(key.indexOf('.') + 1).toLowerCase();
      }
    } catch (Throwable t) {
      return null;
    }
    return null;
  }
}
