/*
 * Interface for a receiver of coded messages, text, state changes and data blocks; each
 * implementation decides how they are delivered.
 */
package ZaldaRia;

public interface MessageSink
{
	void sendCodedMessage(String code, int arg1, String message);
	
	void sendText(String text, String details);
	
	void sendNamedCode(int arg1, String code, int arg3);
	
	void sendTitled(int arg1, String title);
	
	void sendCode(int code);
	
	void sendBlock(int arg1, long arg2, int arg3, byte[] data, boolean arg5);
	
	void sendState(int code);
	
	void sendStateText(int state, String message);
}
