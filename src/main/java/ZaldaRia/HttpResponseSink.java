package ZaldaRia;

import java.io.IOException;

/** The HTTP response a connector writes to: headers, cookies, status, buffering, redirects and file content. */
public interface HttpResponseSink {

  void addHeader(String key, String value);

  void flush();

  void setStatus(int code, String message);

  void addCookie(String name, String value);

  boolean isBuffered();

  String getRedirectUrl();

  void setBuffered(boolean value);

  void redirect(String url) throws IOException;

  void setStatusCode(int statusCode);

  int getStatusCode();

  void setStatusMessage(String message);

  void writeFile(String file) throws IOException;
}
