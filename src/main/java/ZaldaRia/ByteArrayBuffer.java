package ZaldaRia;

class ByteArrayBuffer extends ByteReader {

    ByteArrayBuffer() {}

    ByteArrayBuffer(byte[] buffer, int start, int end) {
        this();
        setBuffer(buffer, start, end);
    }

    ByteArrayBuffer(byte[] buffer) {
        this(buffer, 0, buffer.length);
    }

    ByteArrayBuffer(int end) {
        this(new byte[end]);
    }

    @Override
    protected ByteStore newBuffer() {
        return new ArrayByteStore();
    }
}
