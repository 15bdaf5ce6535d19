/*
 * Callback interface for connection events: messages, warnings, log text, data, raw byte ranges,
 * codes and close. onAccept passes a boolean array, so an implementation can write a value back
 * that the caller then reads.
 */
package ZaldaRia;

//
// Receives connection events.
//

public interface ConnectionEventListener {

    void onMessage(int type, String message);

    void onEvent(String serviceName, int type, String message);

    void onWarning(int type, String message);

    void onLog(String serviceName, String description);

    void onAccept(String clientId, boolean[] allowConnection);

    void onData(String serviceName, String localClientName, String remoteClientName, String messageType, String securityToken, boolean contentType);

    void onCode(int textCode);

    void onBytes(int code, long offset, int length, byte[] data);

    void onClose(int code);

    void onInfo(int textCode, String message);

}
