/*
 * Byte input that uses a BinaryInputState; the constructors that take data load the given byte
 * range right after base construction.
 */
package ZaldaRia;

class BinaryInput extends ByteInputBase {
    BinaryInput() {
        super();
    }

    BinaryInput(byte[] data, int offset, int length) {
        this();
        load(data, offset, length);
    }

    BinaryInput(byte[] data) {
        this(data, 0, data.length);
    }

    @Override
    protected InputState createState() {
        return new BinaryInputState();
    }
}
