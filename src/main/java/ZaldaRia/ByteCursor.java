/*
 * Pairs a byte array with a read position that starts at zero.
 */
package ZaldaRia;

class ByteCursor {
    byte[] bytes;
    int position = 0;
}
