/*
 * Contract for formatters that build a string from a result row and parameters.
 */
package ZaldaRia;

public interface ValueFormatter {
	public String getInfo();
	public String format(ResultRow row, String[] parameters) throws ConnectorException;
}
