package ZaldaRia;

import java.util.ArrayList;
import java.util.List;

/**
 * The registered schema providers, in the order they were registered.
 */
public class SchemaRegistry {
  private static final List<DefaultSchemaProvider> providers = new ArrayList<DefaultSchemaProvider>();

  public static synchronized void register(DefaultSchemaProvider provider) {
    providers.add(provider);
  }
}
