/*
 * Declares callbacks for indexed lines, message and alert logging, status and code values, and
 * long-valued writes.
 */
package ZaldaRia;

public interface ResponseSink
{
void writeIndexedLine(String name, int index, String line);
void logMessage(int type, String category);
void logAlert(int type, String category);
void setStatus(int aCode);
void writeLong(int position, long length, int flags);
void readCode(int code);
}
