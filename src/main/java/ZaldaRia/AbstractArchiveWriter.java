/*
 * Base for components that write archive output and extract entries to files, tracking a busy
 * state, an abort flag, progress counters and an optional ProgressListener. Subclasses implement
 * writeArchive. prepareArchive checks the target and settles overwrite questions through
 * prepareOutputFile before writing, and finishWrite calls writeArchive and returns the state to
 * idle. writeStreamToFile copies one input stream to a file, to the listener, or to both, in
 * fixed-size chunks, reporting progress and honouring abort, end-of-stream and CRC checks. Errors
 * go through promptOrThrow, where the listener or ignoreErrors can suppress them; otherwise an
 * AppException is thrown.
 */
package ZaldaRia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

abstract class AbstractArchiveWriter extends ComponentBase
{
  /**
   * State values. Only STATE_READING and STATE_WRITING count as busy, and setters that check
   * isBusy refuse changes in those states with error 125.
   */
  protected static final int STATE_IDLE = 0;
  protected static final int STATE_OPENED = 1;
  protected static final int STATE_READING = 2;
  protected static final int STATE_WRITING = 3;
  protected long startOffset = 0L;

  protected int state = STATE_IDLE;

  protected String encoding = "";

  protected boolean aborted = false;

  protected boolean deleteOnAbort = true;

  protected boolean closeStreamAfterCompress = true;

  protected boolean writeToFile = true;

  protected OutputStream outputStream = null;

  protected InputStream inputStream = null;

  protected boolean verifyEndOfStream = false;

  /**
   * Shared by every instance; sets the chunk size used to copy each entry in writeStreamToFile.
   */
  protected static int bufferSize = 4096;

  ProgressListener listener = null;

  protected static final char UNIX_SEPARATOR = '/';
  /**
   * Platform separator; isUnixSeparator is derived from it in the static initializer at the end of
   * the class.
   */
  protected static char fileSeparator = File.separatorChar;
  protected static boolean isUnixSeparator;
  protected boolean promptOverwrite = true;

  protected boolean ignoreErrors = false;

  protected boolean overwriteReadonlyFiles = false;

  protected int compressionLevel = 4;

  protected boolean streaming = false;

  protected long bytesProcessed = 0L;
  /**
   * Divisor for progress percentages; while it is zero no percentage is computed.
   */
  protected long totalBytes = 0L;
  protected String archivePath = "";

  protected boolean isBusy() {
    return (this.state == STATE_READING) || (this.state == STATE_WRITING);
  }

  public AbstractArchiveWriter(Object container) { super(container);
    initialize(0); }

  protected int getFileAttributesNoDir(File file)
  {
    return computeFileAttributes(file, false, false);
  }

  protected int getFileAttributes(File file, boolean isDirectory) {
    return computeFileAttributes(file, isDirectory, true);
  }

  // attribute bits: 16 = directory, 2 = hidden, 1 = read-only
  protected int computeFileAttributes(File file, boolean isDirectory, boolean getDirectories)
  {
    int result = 0;
    // With getDirectories false the caller's isDirectory flag is ignored and the file itself is
    // asked. For example, a hidden, read-only directory yields 16 | 2 | 1 = 19.
    if (!getDirectories) isDirectory = file.isDirectory();
    if (isDirectory) result |= 16;
    if (file.isHidden()) result |= 2;
    if (!file.canWrite()) result |= 1;
    return result;
  }

  protected void applyFileAttributes(File file, int attr)
    throws IOException
  {
    // Only the read-only bit is applied back to the file; the hidden and directory bits are not.
    if ((attr & 0x1) != 0) file.setReadOnly();
  }

  public boolean getWriteToFile()
  {
    return this.writeToFile;
  }

  public void setWriteToFile(boolean value) {
    this.writeToFile = value;
  }

  protected void throwError(int code, String msg) throws AppException {
    // reset runs before any AppException leaves the component.
    reset();
    throw new AppException(code, msg);
  }

  protected void throwUnspecifiedError() throws AppException {
    reset();
    throw new AppException(0, "Unspecified error.");
  }

  protected void rethrow(Exception ex) throws AppException {
    reset();

    // An AppException passes through unchanged and any other exception is wrapped, so callers only
    // see AppException.
    if (ex instanceof AppException) {
      throw ((AppException)ex);
    }

    throw new AppException(ex);
  }

  protected void promptOrThrow(String message, int number, int mode, String path) throws AppException
  {
    // The cancel flag starts as ignoreErrors and a listener may change it. A final true swallows
    // the error and the caller carries on; false throws it. With no listener, ignoreErrors alone
    // decides.
    boolean[] cancel = { this.ignoreErrors };
    askError(message, number, mode, path, cancel);
    if (!cancel[0])
      throw new AppException(number, message);
  }

  private void reset()
  {
  }

  protected void finishWrite()
  {
    // Nothing is written when no operation is open. On failure the state is reset to idle before
    // the rethrow, so the component is not left busy.
    if (this.state != STATE_IDLE) {
      try {
        writeArchive();
      }
      catch (IOException e)
      {
        this.state = STATE_IDLE;
        rethrow(e);
      }
    }
    this.state = STATE_IDLE;
  }

  protected abstract void writeArchive()
    throws IOException;

  @Override
  public void dispose(boolean finalizing)
  {
    // When a component that is not yet disposed is finalized, the archive is written once more;
    // any error is dropped because no caller is there to receive it.
    if ((finalizing) && (!this.disposed)) {
      try {
        writeArchive();
      }
      catch (Exception e) {
      }
    }
    super.dispose(finalizing);
  }

  public int getCompressionLevel()
  {
    return this.compressionLevel;
  }

  public void setCompressionLevel(int level) throws AppException {
    this.compressionLevel = level;
    // Clamped to the range 0..6, so 9 becomes 6 and -1 becomes 0.
    if (this.compressionLevel < 0) this.compressionLevel = 0;
    if (this.compressionLevel > 6) this.compressionLevel = 6;
  }

  public boolean getIgnoreErrors()
  {
    return this.ignoreErrors;
  }

  public void setIgnoreErrors(boolean value) {
    this.ignoreErrors = value;
  }

  public void setStreaming(boolean value) throws AppException {
    if (isBusy()) throwError(125, "Component is busy.");
    this.streaming = value;
  }

  public boolean getStreaming()
  {
    return this.streaming;
  }

  protected void setEncoding(String str) {
    this.encoding = str;
  }

  public void setArchivePath(String value) throws AppException {
    if (isBusy()) throwError(125, "Component is busy.");
    this.archivePath = value;
  }

  public String getArchivePath()
  {
    return this.archivePath;
  }

  public void abort()
    throws AppException
  {
    // Only raises the flag. writeStreamToFile checks it on each chunk and stops writing, and
    // prepareArchive clears it for the next run.
    this.aborted = true;
  }

  boolean prepareOutputFile(String[] path, int overwrite)
    throws IOException, AppException
  {
    // path is an in/out single-element array: the listener may replace the name in askOverwrite,
    // and the chosen name stays in path[0] for the caller. The result says whether the file should
    // be written.
    String originalPath = path[0];
    boolean write;
    if (!new File(path[0]).exists()) {
      write = true;
    }
    else {
      boolean[] overwriteFile = { this.promptOverwrite };
      askOverwrite(path, overwriteFile);
      // a changed path or a confirmed overwrite means the file is written
      write = (!originalPath.equals(path[0])) || (overwriteFile[0]);
    }

    File file = new File(path[0]);
    // A read-only file that would be overwritten is deleted when overwriteReadonlyFiles is set.
    // Otherwise writing is skipped and the error is raised or suppressed by promptOrThrow.
    if ((file.exists()) && (write) && (!file.canWrite())) {
      if (this.overwriteReadonlyFiles) {
        file.delete();
      }
      else {
        write = false;
        promptOrThrow("File " + path[0] + " exists and is readonly.", 112, overwrite, path[0]);
      }
    }

    if (write) {
      // Opening and closing a FileOutputStream creates the file, or truncates an existing one to
      // zero length, before the real write.
      try {
        // check that the file can be created
        new FileOutputStream(path[0]).close();
      }
      catch (IOException e) {
        promptOrThrow("Unable to write file: " + AppException.describe(e), 112, overwrite, path[0]);
        // Reached only when promptOrThrow suppressed the error; the file is then skipped.
        return false;
      }
    }
    return write;
  }

  protected boolean prepareArchive()
    throws IOException, AppException
  {
    if (isBusy()) throwError(125, "Component is busy.");

    // Counters and the abort flag are reset for each new operation.
    this.bytesProcessed = 0L;
    this.aborted = false;
    // Without an archive path the output must go to outputStream or, through streaming, to the
    // listener; if neither is set, error 119 is thrown.
    if (this.archivePath.equals(""))
    {
      if ((this.outputStream == null) && (!this.streaming))
      {
        throwError(119, "No output would be produced. Specify an archive or enable streaming.");
      }return true;
    }

    try
    {
      String[] str = new String[1];
      str[0] = this.archivePath;
      // prepareOutputFile may rename the archive through the listener, so the possibly changed
      // name is stored back. Parent directories are created only when the file is to be written.
      boolean result = prepareOutputFile(str, 0);
      this.archivePath = str[0];
      if (result) {
        createParentDirs(this.archivePath);
      }
      return result;
    }
    catch (IOException e) {
      rethrow(e);
    }return false;
  }

  protected void createParentDirs(String path)
    throws AppException
  {
    String dir = getDirectoryName(path);
    // A bare file name has no directory part, so nothing is created. For out/data/a.zip, out/data
    // is made along with any missing parents.
    if ((dir == null) || (dir.length() == 0)) return;
    if ((!new File(dir).exists()) && 
      (!makeDirectories(dir)))
      throwError(113, "Failed to create necessary directories.");
  }

  private boolean makeDirectories(String dir)
  {
    return new File(dir).mkdirs();
  }

  boolean writeStreamToFile(String path, String fileName, InputStream data, long dateTime, int overwrite)
    throws IOException, AppException
  {
    // With no target path the data can only go to the listener, so without streaming the entry is
    // skipped and false is returned.
    if ((path.equals("")) && (!this.streaming)) return false;

    FileOutputStream stream = null;
    if ((!path.equals("")) && (this.writeToFile)) {
      // Compared by canonical path, so a relative or differently spelled name for the archive
      // itself is also rejected.
      if ((!this.archivePath.equals("")) && 
        (new File(path).getCanonicalPath().equals(new File(this.archivePath).getCanonicalPath())))
      {
        throw new IOException("Archive may not be overwritten when decompressing.");
      }

      String[] strList = new String[1];
      strList[0] = path;

      if (!prepareOutputFile(strList, overwrite))
        return false;
      path = strList[0];
      stream = new FileOutputStream(path);
    }

    int totalBytesRead = 0;
    try {
      int bytesRead = 0;
      byte[] buffer = new byte[bufferSize];
      int fileSize = 0;
      // available() is sampled before reading and serves as the expected size for the
      // end-of-stream check below.
      if (this.verifyEndOfStream) fileSize = data.available();

      // after an abort the rest of the input is still read but discarded
      while ((bytesRead = data.read(buffer, 0, buffer.length)) > 0) {
        if (!this.aborted) {
          // A ReadCounter reports its own cumulative count, which replaces the running total
          // instead of adding to it.
          if ((data instanceof ReadCounter))
            this.bytesProcessed = ((ReadCounter)data).getTotalRead();
          else {
            this.bytesProcessed += bytesRead;
          }

          // In streaming mode the chunk bytes go to the listener; otherwise only progress is
          // reported, with null data.
          if (this.streaming)
            reportProgress(buffer, bytesRead, fileName, this.bytesProcessed);
          else {
            reportProgress(null, 0, fileName, this.bytesProcessed);
          }

          totalBytesRead += bytesRead;
          if (stream != null) stream.write(buffer, 0, bytesRead);
          doEvents(0);
        }
      }

      // With no known total no percentage was ever computed, so one final 100 percent notification
      // with no data marks the entry as done.
      if (this.totalBytes == 0L) {
        notifyData(null, fileName, 0L, 100);
      }

      // A byte count that differs from the sampled size raises error 156 unless the listener
      // cancels it; aborted runs skip the check.
      if ((this.verifyEndOfStream) && (totalBytesRead != fileSize) && (!this.aborted)) {
        boolean[] cancel = { false };
        String message = "Unexpected EOF in archive.";
        askError(message, 156, overwrite, path, cancel);
        if (!cancel[0])
          throwError(156, message);
      }
    }
    catch (Exception ex)
    {
      try {
        // The output stream is closed before the error is rethrown as an AppException.
        if (stream != null) stream.close() ;
      }
      catch (Exception ee) {
      }
      rethrow(ex);
    }
    try {
      // A ReadCounter input is left open and other inputs are closed here. A close error with code
      // 127 becomes the CRC prompt, which is skipped after an abort; any other AppException code
      // is rethrown after the output is closed.
      if (!(data instanceof ReadCounter)) data.close();
    }
    catch (AppException aex) {
      try {
        if (stream != null) stream.close() ;
      }
      catch (Exception ee) {
      }
      if (aex.getCode() != 127) throw aex;
      if (!this.aborted)
        promptOrThrow("The CRC checksum is incorrect.", 127, overwrite, path);
    }
    catch (IOException e) {
      if (stream != null) stream.close();
      throw e;
    }
    // Only a file that was actually opened is finished here. After an abort with deleteOnAbort the
    // partial file is deleted; otherwise its modification time is set to dateTime in milliseconds
    // since the epoch, as File.setLastModified takes it, and a failure goes through promptOrThrow
    // with code 128.
    if ((!path.equals("")) && (this.writeToFile)) {
      stream.close();

      if ((this.aborted) && (this.deleteOnAbort)) {
        try {
          new File(path).delete();
        } catch (Exception e) {
        }
      }
      else
        try {
          if (!new File(path).setLastModified(dateTime))
          promptOrThrow("Unable to set file date.", 128, overwrite, path);
        }
        catch (Exception e) {
          promptOrThrow("Unable to set file date.", 128, overwrite, path);
        }
    }

    return true;
  }

  @Override
  protected String configure(ConfigOption p)
    throws AppException
  {
    // A read (p.isRead()) returns the current value as text such as true. A write stores the value
    // and returns an empty string. Unknown options go to the base class.
    if (p.has("encoding")) {
      if (p.isRead()) return this.encoding;
      setEncoding(p.getString());
      return "";
    }
    if (p.has("overwritereadonlyfiles")) {
      if (p.isRead()) return "" + this.overwriteReadonlyFiles;
      this.overwriteReadonlyFiles = p.getBoolean();
      return "";
    }
    if (p.has("DeleteOnAbort")) {
      if (p.isRead()) return "" + this.deleteOnAbort;
      this.deleteOnAbort = p.getBoolean();
      return "";
    }
    if (p.has("CloseStreamAfterCompress")) {
      if (p.isRead()) return "" + this.closeStreamAfterCompress;
      this.closeStreamAfterCompress = p.getBoolean();
      return "";
    }
    if (p.has("WriteToFile")) {
      if (p.isRead()) return "" + this.writeToFile;
      this.writeToFile = p.getBoolean();
      return "";
    }
    return super.configure(p);
  }

  public void reportProgress(byte[] buffer, int bytesProcessed, String fileName, long current)
  {
    long percent = 0L;
    // The percentage stays zero while totalBytes is unknown; for example, 512 of 2048 bytes gives
    // 25.
    if (this.totalBytes != 0L) percent = 100L * current / this.totalBytes;

    // A zero count is tested first, so a null buffer is passed through as is. A full buffer is
    // sent whole; a partial one is copied to an array of exactly bytesProcessed bytes so the
    // listener sees no stale bytes.
    if ((bytesProcessed == 0) || (bytesProcessed >= buffer.length)) {
      notifyData(buffer, fileName, current, (int)percent);
    }
    else {
      byte[] rbuffer = new byte[bytesProcessed];
      System.arraycopy(buffer, 0, rbuffer, 0, bytesProcessed);
      notifyData(rbuffer, fileName, current, (int)percent);
    }
  }
  protected void notifyData(byte[] output, String fileName, long bytesProcessed, int percent) {
    // Each listener call is skipped when no listener is set, so the boolean out-flags keep the
    // values the caller put in.
    if (this.listener != null) this.listener.onData(output, fileName, bytesProcessed, percent);
  }

  public void askOverwrite(String[] path, boolean[] cancel)
  {
    if (this.listener != null) this.listener.onOverwrite(path, cancel);
  }

  public void askError(String message, int number, int source, String path, boolean[] cancel)
  {
    if (this.listener != null) this.listener.onError(message, number, source, path, cancel);
  }

  public void askPrompt(int number, boolean[] cancel)
  {
    if (this.listener != null) this.listener.onPrompt(number, cancel);
  }

  public void reportPercent(int percent)
  {
    if (this.listener != null) this.listener.onProgress(percent);
  }

  protected String toNativeSeparators(String path)
  {
    return path.replace('/', fileSeparator);
  }

  protected String fromNativeSeparators(String path)
  {
    // Everything up to the last colon, such as a drive prefix, is removed before separators become
    // '/'. On Windows, C:\dir\f.txt becomes /dir/f.txt.
    int colonIndex = path.lastIndexOf(':');
    if (colonIndex != -1) path = path.substring(colonIndex + 1);
    return path.replace(fileSeparator, '/');
  }

  protected String getDirectoryName(String path) {
    // Both '/' and '\' count as separators. A separator at index 0 is kept as the root, so /a
    // gives /. A separator after a drive colon is kept too, so C:\f gives C:\. a/b/c gives a/b,
    // and a path with no separator gives an empty string.
    int index = lastSeparatorIndex(path);
    if (index == 0) return path.substring(0, 1);
    if (index == -1) return "";
    if ((index > 1) && (path.charAt(index - 1) == ':')) return path.substring(0, index + 1);
    return path.substring(0, index);
  }

  protected String getFileName(String path) {
    int index = lastSeparatorIndex(path);
    // With no separator the whole path is the file name; a/b.txt gives b.txt.
    if (index == -1) return path;
    return path.substring(index + 1);
  }

  protected int lastSeparatorIndex(String path) {
    int temp = path.lastIndexOf('\\');
    int index = path.lastIndexOf('/');
    if (temp > index) index = temp;
    return index;
  }

  static
  {
    isUnixSeparator = UNIX_SEPARATOR == fileSeparator;
  }
}
