/*
 * Input stream over one file or a numbered series of files read back to back. A run of '?' in the
 * path, not at its start, is replaced by a zero-padded counter, and when the open file has nothing
 * available the next number is opened, so "log??.txt" reads log00.txt, then log01.txt, and so on.
 * The first file must exist; the series ends at the first later file that cannot be opened, after
 * which read returns -1.
 */
package ZaldaRia;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class SequencedFileInputStream extends InputStream {

  /**
   * Replaced on every advance; null once the series has ended.
   */
  private InputStream stream;
  private String path = "";
  /**
   * Cleared when a numbered file fails to open, which stops further advancing and keeps available
   * from using the null stream.
   */
  private boolean hasPlaceholder = false;
  private int counter = 0;

  public SequencedFileInputStream(String path)
      throws AppException {
    this.path = path;
    openFile(path);
  }

  /**
   * The path field keeps its '?' run because only this local copy is rewritten. A counter wider
   * than the run is not cut: "a?" with counter 10 gives "a10".
   */
  private void openFile(String path)
      throws AppException {
    try {
      if (stream != null) stream.close();
    } catch (IOException i) {
      throw new AppException(304, "Error closing file \"" + path + "\".");
    }

    int i = -1;
    // First time we encounter a ?, do the replacing
    if (path.indexOf("?") > 0) {
      hasPlaceholder = true;
      i = path.indexOf("?");

      // get a string of ?s
      int j = 0;
      for (int ix = i; ix < path.length(); ix++) {
        if (path.charAt(ix) == '?') {
          j++;
        } else {
          break;
        }
      }

      String filecounter = "" + counter;
      while (j > filecounter.length()) {
        filecounter = "0" + filecounter;
      }
      path = path.substring(0, i) + filecounter +
          path.substring(i + j);
      counter++;
    }

    boolean fileExists = (new File(path)).exists();

    // counter is at most 1 while the first file is opened, with or without placeholders, so only a
    // missing first file raises error 4.
    if ((counter <= 1) && (!fileExists)) {
      throw new AppException(4, "File \"" + path + "\" does not exist.");
    }

    try {
      stream = new BufferedInputStream(new FileInputStream(path));
    } catch (IOException e) {
      // Once a placeholder has been used, an open failure quietly ends the series and undoes the
      // increment, so getCounter counts successful opens.
      if (counter > 0) {
        stream = null;
        hasPlaceholder = false;
        counter--;
      } else {
        throw new AppException(4, "Cannot open file \"" + path + "\" for reading.");
      }
    }
  }

  @Override
  public int read()
      throws IOException {
    // available may already have advanced to the next file; read opens another only if that one
    // also has nothing available.
    if (hasPlaceholder && available() == 0) {
      openFile(path);
    }
    if (stream == null) return -1;
    return stream.read();
  }

  @Override
  public int read(byte b[])
      throws IOException {
    return read(b, 0, b.length);
  }

  @Override
  public int read(byte b[], int off, int len)
      throws IOException {
    if (b == null) {
      throw new NullPointerException();
    } else if ((off < 0) || (off > b.length) || (len < 0) ||
        ((off + len) > b.length) || ((off + len) < 0)) {
      throw new IndexOutOfBoundsException();
    } else if (len == 0) {
      return 0;
    }

    // Bytes come one read() at a time so a single call can span file boundaries; an IOException
    // after the first byte is swallowed and the count so far is returned.
    int c = read();
    if (c == -1) {
      return -1;
    }
    b[off] = (byte) c;

    int i = 1;
    try {
      for (; i < len; i++) {
        c = read();
        if (c == -1) {
          break;
        }
        if (b != null) {
          b[off + i] = (byte) c;
        }
      }
    } catch (IOException ee) {
    }
    return i;
  }

  @Override
  public long skip(long n)
      throws IOException {
    return stream.skip(n);
  }

  @Override
  public int available()
      throws IOException {
    if (hasPlaceholder && stream.available() == 0) {
      openFile(path);
    }
    if (stream == null) return 0;
    return stream.available();
  }

  @Override
  public void close()
      throws IOException {
    if (stream != null) stream.close();
  }

  @Override
  public void mark(int readlimit) {
    stream.mark(readlimit);
  }

  @Override
  public void reset()
      throws IOException {
    stream.reset();
  }

  @Override
  public boolean markSupported() {
    return stream.markSupported();
  }

  public int getCounter() {
    return counter;
  }
}
