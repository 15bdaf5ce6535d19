package ZaldaRia;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/** Finds operations by name (case-insensitive): the connector's command table, or the classes of an operation jar. */
public class OperationLoader {

  private final HashMap<String, OperationEntry> entries = new HashMap<String, OperationEntry>();

  // The jar of an assembly name: the file itself, else the name with .jar, made absolute.
  public static String findAssemblyPath(CacheStore store, String assembly) {
    File f = new File(assembly);
    if (!f.isFile() && !assembly.toLowerCase().endsWith(".jar")) f = new File(assembly + ".jar");
    return f.getAbsolutePath();
  }

  // Registers the connector's operations (ConnectorConfig.COMMAND_CLASSES) under their names.
  @SuppressWarnings("unchecked")
  public void init(CacheStore store) throws ConnectorException {
    Map<String, Class> commands;
    try {
      commands = (Map<String, Class>) Class.forName("ZaldaRia.ConnectorConfig").getField("COMMAND_CLASSES").get(null);
    } catch (Throwable t) {
      throw new ConnectorException("rsb:getinfo", "The connector's operations are not available: " + t);
    }
    for (Map.Entry<String, Class> e : commands.entrySet()) {
      entries.put(e.getKey().toLowerCase(), new OperationEntry(e.getValue().getName()));
    }
  }

  // Registers each class of the jar under its full and its simple name.
  public void addJar(File jar) throws ConnectorException {
    try {
      JarFile file = new JarFile(jar);
      try {
        for (Enumeration<JarEntry> all = file.entries(); all.hasMoreElements();) {
          String n = all.nextElement().getName();
          if (!n.endsWith(".class") || n.indexOf('$') >= 0) continue;
          String cls = n.substring(0, n.length() - 6).replace('/', '.');
          OperationEntry entry = new OperationEntry(cls);
          entries.put(cls.toLowerCase(), entry);
          entries.put(cls.substring(cls.lastIndexOf('.') + 1).toLowerCase(), entry);
        }
      } finally {
        file.close();
      }
    } catch (java.io.IOException ex) {
      throw new ConnectorException("rsb:getinfo", "Unable to read the assembly " + jar + ": " + ex.getMessage());
    }
  }

  public OperationEntry find(String name) {
    return name == null ? null : entries.get(name.toLowerCase());
  }
}
