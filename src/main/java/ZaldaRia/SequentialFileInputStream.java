/*
 * Reads one file, or a numbered series of files, as a single byte stream. If the path has a run of
 * '?' after its first character, each run of reads fills that run with a zero-padded counter. When
 * the current file reports nothing available, the next number is opened. The series ends at the
 * first file that cannot be opened. read, available and openNextFile share currentStream,
 * isSequence and fileIndex, and skip, mark and reset act only on the current file.
 */
package ZaldaRia;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class SequentialFileInputStream extends InputStream {
    private FileInputStream currentStream;
    private String pathPattern = "";
    private boolean isSequence = false;
    private int fileIndex = 0;

    /**
     * The first file is opened right away, so if it is missing the constructor fails with code 4.
     */
    public SequentialFileInputStream(String pathPattern) throws AppException {
        this.pathPattern = pathPattern;
        openNextFile(pathPattern);
    }

    /**
     * The previous file is closed before the next name is built.
     */
    private void openNextFile(String path) throws AppException {
        try {
            if (currentStream != null)
                currentStream.close();
        } catch (IOException e) {
            throw new AppException(304, "Error closing file \"" + path + "\".");
        }

        // Example: "part??.dat" with fileIndex 7 gives "part07.dat". With fileIndex 123 it gives
        // "part123.dat", because padding only adds zeros and never truncates. A '?' at position 0
        // is not treated as a pattern.
        if (path.indexOf('?') > 0) {
            isSequence = true;
            int index = path.indexOf('?');
            int count = 0;

            for (int pos = index; (pos < path.length()) && (path.charAt(pos) == '?'); pos++)
                ++count;

            String num = "" + fileIndex;

            while (count > num.length())
                num = "0" + num;

            path = path.substring(0, index) + num + path.substring(index + count);
            ++fileIndex;
        }

        boolean exists = (new File(path)).exists();

        // fileIndex is already advanced here, so only the first file of a series, or a single file
        // (fileIndex 0), must exist.
        if ((fileIndex <= 1) && (!exists))
            throw new AppException(4, "File \"" + path + "\" does not exist.");

        try {
            currentStream = new FileInputStream(path);
        } catch (IOException e) {
            // When a later file fails to open, the stream ends: read returns -1 from now on.
            // fileIndex is set back, so getFileIndex reports how many files were opened.
            if (fileIndex > 0) {
                currentStream = null;
                isSequence = false;
                --fileIndex;
            } else {
                throw new AppException(4, "Cannot open file \"" + path + "\" for reading.");
            }
        }
    }

    public int read() throws IOException {
        // available() may itself move on to the next file. This call moves on again only if that
        // next file also reports zero bytes.
        if (isSequence && (available() == 0))
            openNextFile(pathPattern);

        return (currentStream == null) ? -1 : currentStream.read();
    }

    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (b == null)
            throw new NullPointerException();

        // These are the standard InputStream bounds checks; the sum check also catches int
        // overflow.
        if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0)
            throw new IndexOutOfBoundsException();

        if (len == 0)
            return 0;

        // Only an end on the very first byte returns -1. A later end returns the count read so
        // far.
        int c = read();

        if (c == -1)
            return -1;

        b[off] = (byte) c;

        int i = 1;

        // An IOException after the first byte is swallowed, and the bytes already copied are
        // returned as a partial read.
        try {
            for (; i < len; i++) {
                c = read();

                if (c == -1)
                    break;

                if (b != null)
                    b[off + i] = (byte) c;
            }
        } catch (IOException ee) {
            ;
        }

        return i;
    }

    public long skip(long n) throws IOException {
        return currentStream.skip(n);
    }

    public int available() throws IOException {
        if (isSequence && (currentStream.available() == 0))
            openNextFile(pathPattern);

        return (currentStream == null) ? 0 : currentStream.available();
    }

    public void close() throws IOException {
        if (currentStream != null)
            currentStream.close();
    }

    public void mark(int readlimit) {
        currentStream.mark(readlimit);
    }

    public void reset() throws IOException {
        currentStream.reset();
    }

    public boolean markSupported() {
        return currentStream.markSupported();
    }

    public int getFileIndex() {
        return fileIndex;
    }
}
