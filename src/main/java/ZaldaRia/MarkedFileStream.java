/*
 * Writes to a RandomAccessFile and lets callers record named positions, jump back to one of them,
 * and later return to where writing was. Marks are kept in two parallel vectors that share the
 * same index. flush does nothing, and isCompleted always reports false.
 */
package ZaldaRia;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

class MarkedFileStream implements MarkableOutput {
    private RandomAccessFile file;
    private boolean closeOnFinish = false;

    public void setCloseOnFinish(boolean value) {
        closeOnFinish = value;
    }

    public MarkedFileStream(RandomAccessFile file) {
        this.file = file;
    }

    public void writeBytes(byte[] buffer, int offset, int length) throws IOException {
        file.write(buffer, offset, length);
    }

    public void writeByte(int value) throws IOException {
        file.write(value);
    }

    public void flush() throws IOException {
    }


    @Override
    public boolean isCompleted() {
        return false;
    }

    /**
     * Cuts the file at the current pointer, dropping any bytes past it. The file is closed only if
     * setCloseOnFinish(true) was called, and this holds even when truncation throws.
     */
    public void close() throws IOException {
        try {
            file.setLength(file.getFilePointer());;
        } finally {
            if (closeOnFinish)
                file.close();
        }
    }

    long markPosition = 0;
    Vector markNames = new Vector();
    Vector markOffsets = new Vector();

    public void setMark(String name) throws IOException {
        markNames.add(name);
        markOffsets.add(new Long(file.getFilePointer()));
    }

    /**
     * Saves the current pointer before searching, so resetToMark can return here; it is saved even
     * when no mark matches.
     */
    public boolean seekMark(String name) throws IOException {
        markPosition = file.getFilePointer();

        // Searching from the newest mark means a repeated name resolves to its latest position.
        int index = markNames.size() - 1;
        while (index >= 0) {
            if (((String) markNames.get(index)).equals(name)) {
                file.seek(((Long) markOffsets.get(index)).longValue());
                return true;
            }
            index--;
        }

        return false;
    }


    public void truncate() throws IOException {
        file.setLength(file.getFilePointer());
    }


    public void resetToMark() throws IOException {
       file.seek(markPosition);
    }
}
