/*
 * Callback interface for log output: implementations receive timed messages at error, warning,
 * info or a named level, plus structured items such as properties, header flags, request records,
 * status numbers, raw bytes and attribute, output or connection names.
 */
package ZaldaRia;

/**
 * Represents a listener that gets notified of log events.
 *
 */
public interface LogEventListener {

	void onError(int elapsedTime, String message);

	void onEvent(String level, int elapsedTime, String message);

	void onWarning(int elapsedTime, String message);

	void onInfo(int elapsedTime, String message);

	void onProperty(String propertyName, String propertyValue);

	void onFlags(String headerName, boolean[] flags);

	void onRecord(String direction, String userName, String serverName, String protocol, String requestType, boolean restricted);

	void onNumber(String direction, int statusCode, String description);

	void onBytes(byte[] data);

	void onAttribute(String attributeName);

	void onOutput(String outputName);

	void onQuery(String connectionName);
}
