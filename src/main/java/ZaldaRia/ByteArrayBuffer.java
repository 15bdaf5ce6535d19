/*
 * Byte input over an in-memory array, read with a binary input state.
 */
package ZaldaRia;

class ByteArrayBuffer extends ByteInputBase {

    ByteArrayBuffer() {}

    ByteArrayBuffer(byte[] buffer, int start, int end) {
        this();
        // end is exclusive. With start 2 and end 10, load receives a length of 8 bytes.
        load(buffer, start, end - start);
    }

    ByteArrayBuffer(byte[] buffer) {
        this(buffer, 0, buffer.length);
    }

    ByteArrayBuffer(int end) {
        this(new byte[end]);
    }

    @Override
    protected InputState createState() {
        return new BinaryInputState();
    }
}
