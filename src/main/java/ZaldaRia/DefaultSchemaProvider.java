package ZaldaRia;

/**
 * The schema provider of the built-in table schemas (ConnectorConfig registers it with SchemaRegistry).
 */
public class DefaultSchemaProvider {
}
