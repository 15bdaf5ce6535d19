package ZaldaRia;

import java.io.ByteArrayOutputStream;

/** Big-endian key blob reader (uint32 values, uint32-length-prefixed strings as in SSH key blobs); with no data, a writer of TLS vectors. */
class ByteReader {
    private byte[] data;
    private int pos;
    private ByteArrayOutputStream out;

    ByteReader(byte[] data) {
        this.data = data;
    }

    ByteReader() {
        this.out = new ByteArrayOutputStream();
    }

    int readInt() {
        if (pos + 4 > data.length) throw new AppException(280, "Unexpected end of key data.");
        int v = ((data[pos] & 0xff) << 24) | ((data[pos + 1] & 0xff) << 16) | ((data[pos + 2] & 0xff) << 8) | (data[pos + 3] & 0xff);
        pos += 4;
        return v;
    }

    byte[] readBytes() {
        int len = readInt();
        if (len < 0 || len > data.length - pos) throw new AppException(280, "Unexpected end of key data.");
        byte[] b = new byte[len];
        System.arraycopy(data, pos, b, 0, len);
        pos += len;
        return b;
    }

    /** Writes a 16-bit big-endian length. */
    void writeLength(int len) {
        out.write(len >>> 8);
        out.write(len);
    }

    void write(byte[] b, int off, int len) {
        out.write(b, off, len);
    }

    byte[] toByteArray() {
        return out.toByteArray();
    }
}
