/*
 * Package-private contract for writing slices of byte arrays, with an auto-flush switch; writing,
 * flushing and closing may throw IOException.
 */
package ZaldaRia;

import java.io.IOException;

interface FlushableByteSink
{
     void setAutoFlush(boolean autoFlush);
     void writeBytes(byte buffer[], int offset, int length)
            throws IOException;
     void flush()
            throws IOException;
     void close()
            throws IOException;
}
