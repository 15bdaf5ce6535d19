package ZaldaRia;

class AuthenticatedSession extends ConnectionServer {
  private ConnectionHost connection = null;
  private boolean recordPaths = false;

  public AuthenticatedSession(ConnectionHost connection, Object context) {
    super(connection, context);

    this.connection = connection;
    setPersistent(true);
    setBufferSize(65536);
  }

  public void setRecordPaths(boolean isRecording){
    this.recordPaths = isRecording;
  }
  public boolean isRecordPaths(){
    return this.recordPaths;
  }

  /**
   * Always waits out and resets the previous exchange first, which also turns recording off, so
   * call setRecordPaths after connect.
   */
  public void connect(String cookies, int timeout) throws ConnectorException {
    waitForReady();
    reset();

    setTimeout(timeout);
    // add any cookies if we have some
    if (!StringUtils.isEmpty(cookies))
      setCookies(cookies);

    setRawMode(true);
    setListening(true);
    setEnabled(true);

    if (connection.useProxy()) {
      setProxy(new ProxySettings(connection.getProxyHost(),connection.getProxyPort(),connection.getProxyUser(),connection.getProxyPassword()));
      setProxyMode(0);
    } else {
      setProxy((ProxySettings)null);
      setProxyMode(3);
    }
  }

  /**
   * Blocks until the session is idle, pumping connection events every 20 ms; there is no timeout
   * on this loop.
   */
  public void waitForReady() throws ConnectorException {
    recordPaths = false;
    setEnabled(false);
    setState(false,false);
    
    while(!isIdle()) {
      connection.doEvents();
      pause(20);
    }
    setListening(false);
  }

  // while recording, passes the path of each GET request on to the connection
  @Override
  protected void handleData(String msg,byte[] data,boolean postHeaderData) {
    if (recordPaths && data.length > 0) {
      String respone = StringUtils.toText(data);
      // The path is the text between "GET " and the next space, e.g. "GET /a/b HTTP/1.1" gives
      // "/a/b".
      if (respone.startsWith("GET ") && respone.indexOf(" ",4) > 0) {
        String path = respone.substring(4,respone.indexOf(" ",4));
        connection.addPath(msg,path);
      }
    }
  }

  @Override
  protected boolean canAcceptConnection() {
    return true;
  }

  /**
   * Every response counts as success whatever httpStatus is; noFault must hold at least one
   * element.
   */
  @Override
  protected void markSuccess(String msg,int httpStatus,boolean[] noFault) {
    noFault[0] = true;
  }
}
