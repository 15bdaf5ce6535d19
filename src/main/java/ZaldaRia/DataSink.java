/*
 * Declares a write-only target for encoded output: integers of several widths, counted and tagged
 * values, flags, raw and binary byte arrays, and a flush call.
 */
package ZaldaRia;

public interface DataSink  {
	public void putInt(int i);
	public void putIntString(int len, String chars);
	public void putStringInt(String str, int i32, String ptr);
	public void putBytes(byte[] binData);
	public void putNamedInt(int id, String tag);
	public void putCount(int n);
	public void putFlag(int flags);
	public void putNamedFlag(int id, String tag);
	public void flush();
	public void putRaw(byte[] bytes);
	public void putShort(int s);
	public void putLong(int l);
}
