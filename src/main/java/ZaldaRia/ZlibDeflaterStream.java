/*
 * Produces zlib-framed output on top of the base deflater stream: a fixed two-byte header before
 * the compressed data and a checksum of the uncompressed input after it. writeHeader and
 * writeTrailer are hooks of the base class. write passes each byte range on and feeds the same
 * range to the checksum, so the trailer covers every byte written through it.
 */
package ZaldaRia;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Deflater stream that writes a zlib header and a trailing checksum.
 */

public class ZlibDeflaterStream extends DeflaterStreamBase {

    /**
     * Written unchanged as the first two output bytes.
     */
    private static byte[] HEADER = new byte[]{
            (byte) 0x78, (byte) 0x9C
    };

    //================================================================================
    // Locals
    //================================================================================
    private Adler32Checksum checksum = new Adler32Checksum();

    //================================================================================
    // Constructor
    //================================================================================

    public ZlibDeflaterStream(OutputStream os) {
        super(os);
    }

    //================================================================================
    // write
    //================================================================================

    @Override
    public void write(byte[] data, int off, int len) throws IOException {
        super.write(data, off, len);
        // Updated after the base write, so a range whose write throws is not counted.
        checksum.update(data, off, len);
    }

    //================================================================================
    // writeHeader
    //================================================================================

    @Override
    protected void writeHeader() throws IOException {
        //=== Format header ===
        sink.writeRaw(HEADER, 0, HEADER.length);
    }

    //================================================================================
    // writeTrailer
    //================================================================================

    @Override
    protected void writeTrailer() throws IOException {
        // The trailer holds whatever the checksum has gathered at this point, so all writes must
        // come before it.
        byte[] checksumVal = checksum.getBytes();
        sink.writeRaw(checksumVal, 0, checksumVal.length);
    }

}
