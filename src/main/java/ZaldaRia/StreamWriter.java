/*
 * Declares a single callback that receives a byte range given as an array, a start offset and a
 * length.
 */
package ZaldaRia;

public interface StreamWriter {

	public void write(byte[] mbuf, int start, int length);
}
