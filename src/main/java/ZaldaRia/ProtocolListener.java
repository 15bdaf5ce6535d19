/*
 * Callbacks a protocol engine invokes to report faults, notifications, warnings, info steps,
 * received data with a length-corruption flag, and completion.
 */
package ZaldaRia;

/**
 * Callback interface for messages from the protocol engine.
 */
public interface ProtocolListener {
	
	public void onFault(int code, String description);
	
	public void onNotify(String protocolOperation, int category, String message);
	
	public void onWarning(int warn, String wstep);
	
	public void onInfo(int info, String infostep);
	
	public void onData(byte[] data, boolean lengthCorrupted);
	
	public void onDone();
}
