/*
 * Accepts sockets, gives each one a numeric string ID and a connection object, and runs each
 * connection on its own thread. It passes sends, closes, incoming data, events and errors between
 * callers and an optional ServerListener. Two shared collections track state: connections holds
 * every accepted connection by ID until it closes or fails, and connectionIds holds only those
 * that have reported event 0. Server settings are copied into each connection when it is accepted,
 * so later changes reach only newer connections. closeAllConnections stops listening and pumps
 * processEvents until every connection has closed. In raw mode, incoming HTTP request lines get an
 * empty reply.
 */
package ZaldaRia;

import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

/**
 * a shared connection-based server.
 */

public class ConnectionServer extends ServerComponent {

    //================================================================================
    // Locals
    //================================================================================
    protected int maxConnections = 100000;
    /**
     * Set while closeAllConnections runs, so a second call made during that time returns at once;
     * cleared in that method's finally block.
     */
    private boolean closing = false;
    /**
     * Only stored and handed to each newly accepted connection; changing it does not reach
     * connections already open.
     */
    protected boolean suspended = false;
    /**
     * Non-null only when the listener passed to the constructor also implements ServerLogger;
     * logMessage and logData do nothing otherwise.
     */
    protected ServerLogger logger = null;
    /**
     * active connections. KEY=CONNECTIONID, VALUE=CONNECTION
     */
    public Hashtable connections = new Hashtable();
    /**
     * connection ID's of active connections.
     */
    public Vector connectionIds = new Vector();
    /**
     * the ID given to the last accepted connection.
     */
    private int lastConnectionId = 0;
    //=== options ===
    private byte[] eol = DEFAULT_EOL;
    /**
     * Like eol, copied into each connection by acceptSocket and not applied to connections already
     * open.
     */
    private boolean singleLineMode = false;
    /**
     * Passed to each new connection's setTimeout; the server's own timeout is set separately in
     * the constructor.
     */
    private int connectionTimeout = 0;
    /**
     * Default line limit for new connections, settable through either the MaxLineLength or the
     * DefaultMaxLineLength option.
     */
    private int maxLineLength = 2048;
    /**
     * Stays null when the constructor's listener is not a ServerListener; every fire method checks
     * for null, so events are then dropped.
     */
    private ServerListener listener = null;

    //================================================================================
    // Constructor
    //================================================================================

    public ConnectionServer(Object listener, Object owner) {
        // The untyped listener goes to the base class as given; the checks below pick out the
        // roles it also fills.
        super(listener, owner);

        if (listener instanceof ServerListener) {
            this.listener = (ServerListener) listener;
        }

        // Server-side defaults; the 16384-byte buffer sizes are later copied to every accepted
        // connection.
        setTimeout(0);
        setReceiveBufferSize(16384);
        setSendBufferSize(16384);
        legacyMode = false;
        serverMode = true;

        //=== The listener may also act as the logger ===
        if (listener instanceof ServerLogger) {
            // Only in this branch are SSL client mode turned off and loggerAttached set; a
            // listener that is not a ServerLogger leaves both as the base class left them.
            this.logger = (ServerLogger) listener;
            setSslClientMode(false);
            loggerAttached = true;
        }
    }

    //================================================================================
    // shutdown
    //================================================================================

    @Override
    public void shutdown(boolean immediately) {
        //=== Close all active connections ===
        if (immediately && !closed) closeAllConnections();

        //=== Close the server ===
        super.shutdown(immediately);
    }

    //================================================================================
    // sendString
    //================================================================================

    public void sendString(Object connectionId, String s)
            throws AppException {

        // getConnection throws AppException code 126 for an unknown or already removed ID, so
        // every per-connection method here fails the same way.
        getConnection(connectionId).sendText(s);
    }

    //================================================================================
    // sendBytes
    //================================================================================

    public void sendBytes(Object connectionId, byte[] data)
            throws AppException {

        // The bytes go out as given; no line ending is added.
        getConnection(connectionId).send(data);
    }

    //================================================================================
    // sendLine
    //================================================================================

    public void sendLine(Object connectionId, String s)
            throws AppException {

        // Always ends with CR LF, whatever eol is set to.
        getConnection(connectionId).send(StringUtils.toBytes(s + "\r\n"));
    }

    //================================================================================
    // closeConnection
    //================================================================================

    public void closeConnection(Object connectionId)
            throws AppException {

        // Calls close(false) on the connection; closeConnectionById calls abort instead.
        getConnection(connectionId).close(false);
    }

    //================================================================================
    // closeConnectionById
    //================================================================================

    public void closeConnectionById(String connectionId) {
        // Takes a String ID but still goes through getConnection, so an unknown ID raises the same
        // invalid-ID error.
        getConnection(connectionId).abort();
    }

    //================================================================================
    // stop
    //================================================================================

    public void stop() throws AppException {
        // Also stops listening, since closeAllConnections turns listening off before closing
        // connections.
        closeAllConnections();
    }

    //================================================================================
    // closeAllConnections
    //================================================================================

    public void closeAllConnections() {

        //=== Stop the server, so it accepts no new connections ===
        synchronized (lock) {
            // The check and the set happen under lock, so only one caller at a time goes on to the
            // closing steps.
            if (closing) return;
            else closing = true;

            try {
                // A failure to stop listening is ignored so that the open connections are still
                // closed.
                setListening(false);
            } catch (AppException e) {
            }
        }

        //=== Close all connections ===
        try {
            //=== Wait until every accepted connection has been registered ===
            while (connectionIds.size() < PlatformUtil.size(connections))
                processEvents();

            //=== Close each connection still present ===
            KeyEnumerator it = PlatformUtil.keys((Hashtable) connections.clone());
            // The enumeration runs over a clone because closing a connection can remove its entry
            // from connections while the loop is running.
            while (it.hasNext()) {
                Object key = it.next();
                // Looked up again in the live table, since the entry may already be gone; a
                // missing one is skipped.
                Object conn = PlatformUtil.get(connections, key);
                if (conn != null)
                    ((ServerConnection) conn).setConnected(false, false);
            }
            //=== Wait until all connections have been closed ===
            while (PlatformUtil.size(connections) > 0)
                processEvents();

            // Drops IDs still listed, for example those of connections that handleEvent removed
            // from connections after a nonzero event.
            connectionIds.clear();

        } finally {
            // Cleared in finally so a later call can run again even if a wait above throws.
            closing = false;
        }
    }

    //================================================================================
    // flushConnection
    //================================================================================

    public void flushConnection(Object connectionId)
            throws AppException {

        // Writes out whatever the connection reports as pending; an unknown ID throws before
        // anything is written.
        ServerConnection conn = getConnection(connectionId);
        conn.writePending(conn.getPending());
    }

    //================================================================================
    // setSuspended
    //================================================================================

    @Override
    public void setSuspended(boolean b) {
        // Only the stored flag changes; acceptSocket reads it for each new connection, and
        // setEnabled sets it.
        suspended = b;
    }

    //================================================================================
    // isSuspended
    //================================================================================

    @Override
    public boolean isSuspended() {
        return suspended;
    }

    //================================================================================
    // handleOption
    //================================================================================

    @Override
    protected String handleOption(ConfigOption option) throws AppException {
        // Each branch either answers a query with the current value as text, or applies the new
        // value and falls through to return an empty string. For example, querying MaxConnections
        // at the default limit returns "100000".
        if (option.isNamed("MaxConnections"))
        {
            if (option.isQuery()) {
                return "" + getMaxConnections();
            } else {
                setMaxConnections(option.getIntValue());
            }
        } else if (option.isNamed("MaxLineLength") ||
                option.isNamed("DefaultMaxLineLength")) {
            // Both option names read and set the same maxLineLength.
            if (option.isQuery()) {
                return "" + getMaxLineLength();
            } else {
                setMaxLineLength(option.getIntValue());
            }
        }

        //=== Options passed on to each connection ===
        else if (option.isNamed("SSLProvider")) {
            // These SSL and socket values are kept on the server and copied into each connection
            // that acceptSocket creates later.
            if (option.isQuery()) {
                return "" + getSslProvider();
            } else {
                setSslProvider(option.getValue());
            }
        } else if (option.isNamed("SSLCipherStrength")) {
            if (option.isQuery()) {
                return "" + getSslCipherStrength();
            } else {
                setSslCipherStrength(option.getIntValue());
            }
        } else if (option.isNamed("SSLEnabledProtocols")) {
            if (option.isQuery()) {
                return "" + getSslEnabledProtocols();
            } else {
                setSslEnabledProtocols(option.getIntValue());
            }
        } else if (option.isNamed("SSLEnabledCipherSuites")) {
            if (option.isQuery()) {
                // Returned as is, unlike the other queries, which are built by string
                // concatenation.
                return getSslEnabledCipherSuites();
            } else {
                setSslEnabledCipherSuites(option.getStringValue());
            }
        } else if (option.isNamed("SSLSecurityFlags")) {
            if (option.isQuery()) {
                return "" + getSslSecurityFlags();
            } else {
                setSslSecurityFlags(option.getIntValue());
            }
        } else if (option.isNamed("SSLClientMode")) {
            if (option.isQuery()) {
                return "" + isSslClientMode();
            } else {
                setSslClientMode(option.getBooleanValue());
            }
        } else if (option.isNamed("KeepAlive")) {
            if (option.isQuery()) {
                return "" + isSocketKeepAlive();
            } else {
                setSocketKeepAlive(option.getBooleanValue());
            }
        } else if (option.isNamed("Linger")) {
            if (option.isQuery()) {
                return "" + isLinger();
            } else {
                setLinger(option.getBooleanValue());
            }
        } else {
            // Any other option name is left to the base class, whose answer is returned unchanged.
            return super.handleOption(option);
        }
        // Every set that matched a name above ends here.
        return "";
    }

    //================================================================================
    // getEol
    //================================================================================

    public byte[] getEol() {
        // The same array object is handed to every new connection.
        return eol;
    }

    //================================================================================
    // setEol
    //================================================================================

    public void setEol(byte[] eol) {
        // Keeps the caller's array, not a copy, so later changes to it show through getEol.
        this.eol = eol;
    }

    //================================================================================
    // isSingleLineMode
    //================================================================================

    public boolean isSingleLineMode() {
        return singleLineMode;
    }

    //================================================================================
    // setSingleLineMode
    //================================================================================

    public void setSingleLineMode(boolean singleLineMode) {
        // Read only when a connection is accepted.
        this.singleLineMode = singleLineMode;
    }

    //================================================================================
    // getConnectionTimeout
    //================================================================================

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    //================================================================================
    // setConnectionTimeout
    //================================================================================

    public void setConnectionTimeout(int connectionTimeout) {
        // Read only when a connection is accepted; 0 is the default passed on.
        this.connectionTimeout = connectionTimeout;
    }

    //================================================================================
    // getMaxLineLength
    //================================================================================

    public int getMaxLineLength() {
        return maxLineLength;
    }

    //================================================================================
    // setMaxLineLength
    //================================================================================

    public void setMaxLineLength(int maxLineLength) {
        // Affects only connections accepted after the change.
        this.maxLineLength = maxLineLength;
    }

    //================================================================================
    // canAcceptConnection
    //================================================================================

    @Override
    protected boolean canAcceptConnection() {
        // Counts every registered connection, including ones that have not yet reported event 0;
        // with maxConnections 2 and two entries it returns false.
        return connections.size() < maxConnections;
    }

    //================================================================================
    // setListening
    //================================================================================

    @Override
    public void setListening(boolean b) throws AppException {
        // SSL is prepared once, before listening starts, unless it is already ready or the SSL
        // start mode is 3; turning listening off skips this.
        if (b && !sslReady && getSslStartMode() != 3) prepareSsl();
        super.setListening(b);
    }

    //================================================================================
    // acceptSocket
    //================================================================================

    @Override
    protected boolean acceptSocket(Socket socket)
            throws AppException {

        // Starts with the capacity verdict; the listener may overwrite element 0 either way, and
        // its final value decides. With 100000 open connections and the default limit it starts
        // false.
        boolean[] allow = new boolean[]{connections.size() < maxConnections};
        fireAccept(PlatformUtil.remoteAddress(socket), PlatformUtil.remotePort(socket), allow);

        if (allow[0]) {
            //=== Create ConnectionID and Connection object ===
            String connectionId = "" + (++lastConnectionId);
            // Overridable factory; runConnection later casts the result to DaemonConnection, so an
            // override must return that type.
            ServerConnection conn = createConnection(socket, connectionId);

            //=== Configure the connection before its thread starts ===
            conn.setAutoStart(false);
            // From here to the thread start, the server's current settings are copied into the
            // connection, so later server changes do not reach it.
            conn.setTimeout(getConnectionTimeout());
            conn.setEol(getEol());
            conn.setSingleLineMode(isSingleLineMode());
            conn.setLineLimit(getMaxLineLength());
            //===
            conn.setLinger(isLinger());
            conn.setLingerTime(getLingerTime());
            conn.setKeepAliveTime(getKeepAliveTime());
            conn.setKeepAliveInterval(getKeepAliveInterval());
            //===
            conn.setSocketKeepAlive(isSocketKeepAlive());
            conn.setSendBufferSize(getSendBufferSize());
            conn.setReceiveBufferSize(getReceiveBufferSize());
            conn.setLocalHost(getLocalHost());
            conn.setLocalPort(getLocalPort());
            //===
            conn.setFirewallType(getFirewallType());
            conn.setFirewallHost(getFirewallHost());
            //===
            conn.setSslCertStore(getSslCertStore());
            conn.setSslCertStorePassword(getSslCertStorePassword());
            //===
            conn.setSslEnabledCipherSuites(getSslEnabledCipherSuites());
            conn.setSslContextProtocol(getSslContextProtocol());
            conn.setSslProvider(getSslProvider());
            conn.setSslCipherStrength(getSslCipherStrength());
            //===
            conn.setSslEnabledCipherSuites(getSslEnabledCipherSuites());
            conn.setSslEnabledProtocols(getSslEnabledProtocols());
            conn.setSslSecurityFlags(getSslSecurityFlags());
            conn.setSslAuthenticateClients(isSslAuthenticateClients());
            //===
            conn.setSslStartMode(getSslStartMode());
            conn.setSslProvider(getSslProvider());
            //===
            conn.setSslClientMode(false);
            conn.setSslCert(getSslCert());
            //===
            conn.setSuspended(isSuspended());
            //===
            conn.setSslAcceptServerCert(getSslAcceptServerCert());
            conn.setUseIpv6(getUseIpv6());
            //=== Finally started the thread ===
            PlatformUtil.put(connections, connectionId, conn);
            // daemonThreads decides whether these threads keep the JVM alive.
            new ConnectionThread(conn, daemonThreads).start();
        }

        // Tells the base class whether the socket was taken.
        return allow[0];
    }

    //================================================================================
    // runConnection
    //================================================================================

    protected void runConnection(Object connection) {
        // The cast requires createConnection to have returned a DaemonConnection.
        DaemonConnection conn = (DaemonConnection) connection;

        // setConnected runs while holding the connection's own lock.
        synchronized (conn.getLock()) {
            conn.setConnected(true, false);
        }
    }

    //================================================================================
    // createConnection
    //================================================================================

    protected ServerConnection createConnection(Socket s, String connectionId) {
        // The server's lock object is shared with the connection.
        return new DaemonConnection(this, s, lock, connectionId);
    }

    /**
     * setMaxConnections - The maximum number of connection allowed at any one time.
     *
     * @param max - maximum concurrent connections
     */
    public void setMaxConnections(int max) throws AppException {
        // A lower limit closes nothing; it only affects later accepts.
        synchronized (lock) {
            maxConnections = max;
        }
    }

    /**
     * getMaxConnections - the current maximum # of connections allowed.
     *
     * @return number of allowed connections.
     */
    public int getMaxConnections() {
        synchronized (lock) {
            return maxConnections;
        }
    }

    /**
     * getConnections - return the connections Hashtable..
     *
     * @return connections hashtable, KEY: connection ID, VALUE: Connection object
     */
    public Hashtable getConnections() {
        // Returns the live table, so changes by the caller change the server's own bookkeeping.
        return connections;
    }

    /**
     * getConnection - retrieve a connection from the active connection hash.
     *
     * @param connectionId - connection ID string.
     * @return connection object
     * @throws AppException if no connection exists with the supplied id
     */
    protected ServerConnection getConnection(Object connectionId)
            throws AppException {
        Object conn = null;
        // Only the lookup is under lock; the null check and the cast follow outside it.
        synchronized (lock) {
            conn = PlatformUtil.get(connections, connectionId);
        }
        if (conn == null) {
            // Code 126 is the invalid-ID error that every per-connection method surfaces.
            throw new AppException(126, "Invalid connectionID.");
        }
        return (ServerConnection) conn;
    }

    //================================================================================
    // fireAccept
    //================================================================================

    protected void fireAccept(String hostname, int port, boolean[] allow) {
        // Without a listener, the capacity verdict in allow[0] stands.
        if (listener != null) {
            listener.onConnectionRequest(hostname, port, allow);
        }
    }

    //================================================================================
    // handleEvent
    //================================================================================

    public void handleEvent(Object connectionId, int event, String status) {
        //=== Check if already closed ===
        if (!connections.containsKey(connectionId)) return;

        //=== Connected connection ===
        if (event == 0) connectionIds.add(connectionId);

        // Event 0 adds the ID to connectionIds; the listener hears every event while the
        // connection is still registered, and any nonzero event then removes it from connections
        // but not from connectionIds.
        fireEvent((String) connectionId, event, status);

        //=== Remove the failed connection from active list ===
        if (event != 0 && connections.containsKey(connectionId))
            connections.remove(connectionId);
    }

    //================================================================================
    // fireEvent
    //================================================================================

    protected void fireEvent(String connectionId, int event, String status) {
        // The listener's onConnected receives every event code, not only 0.
        if (listener != null) {
            listener.onConnected(connectionId, event, status);
        }
    }

    //================================================================================
    // fireData
    //================================================================================

    public void fireData(Object connectionId, byte[] data, boolean urgent) {
        // IDs from acceptSocket are strings, so the cast holds for them.
        dispatchData((String) connectionId, data, urgent);
    }

    //================================================================================
    // dispatchData
    //================================================================================

    protected void dispatchData(String connectionId, byte[] data, boolean urgent) {
        // Order is fixed: the handleData hook sees the bytes first, then raw mode may answer, then
        // the listener gets them.
        handleData(connectionId, data, false);
        // The raw-mode reply, and the close when not persistent, happen before the listener's
        // onDataIn.
        if (rawMode) answerRequest(connectionId, data);
        if (listener != null) {
            listener.onDataIn(connectionId, data, urgent);
        }
    }

    //================================================================================
    // handleClose
    //================================================================================

    public void handleClose(Object connectionId, int status, String msg) {
        //=== Check if already closed ===
        if (!connections.containsKey(connectionId)) return;

        // send close message
        fireClosed((String) connectionId, status, msg);
        // Both removals happen under lock after the listener's onClosed, so the connection is
        // still found during that callback.
        synchronized (lock) {
            if (connectionIds.contains(connectionId))
                connectionIds.removeElement(connectionId);

            // remove after events, so actual connection
            // is available during event processing...
            connections.remove(connectionId);
        }
    }

    //================================================================================
    // fireClosed
    //================================================================================

    protected void fireClosed(String connectionId, int status, String msg) {
        if (listener != null) {
            listener.onClosed(connectionId, status, msg);
        }
    }

    //================================================================================
    // notifyDisconnect
    //================================================================================

    public void notifyDisconnect(Object connectionId) {
        fireDisconnect((String) connectionId);
    }

    //================================================================================
    // fireDisconnect
    //================================================================================

    public void fireDisconnect(String connectionId) {
        if (listener != null) {
            listener.onDisconnect(connectionId);
        }
    }

    //================================================================================
    // reportError
    //================================================================================

    public void reportError(Object connectionId,
                            int error,
                            String message) {
        fireError((String) connectionId, error, message);
    }

    //================================================================================
    // fireError
    //================================================================================

    protected void fireError(String connectionId, int error, String errorMessage) {
        if (listener != null) {
            // The text passed on is prefixed with the ID, so a message "timeout" on connection "7"
            // arrives as "7: timeout".
            listener.onError(connectionId, error, connectionId + ": " + errorMessage);
        }
    }

    //================================================================================
    // onServerError
    //================================================================================

    @Override
    public void onServerError(int error, String message) {
        // Server-level errors use ID "0", which acceptSocket never assigns because its IDs start
        // at "1".
        fireError("0", error, message);
    }

    //================================================================================
    // logMessage
    //================================================================================

    public void logMessage(Object id, String message) {
        // Silent when the listener did not implement ServerLogger.
        if (logger != null) {
            logger.log((String) id, message);
        }
    }
    //================================================================================
    // logData
    //================================================================================

    public void logData(Object id, byte[] data, String connectionId, String clientId,
                        String remoteId, boolean[] allow) {
        if (logger != null) {
            // data and allow go to the logger unchanged, so the logger can write into allow.
            logger.logData((String) id, data, connectionId, clientId, remoteId, allow);
        }
    }

    //================================================================================
    // Listener session (AuthenticatedSession): raw HTTP requests answered with the session's cookies
    //================================================================================

    private boolean rawMode = false;
    /**
     * When false, each raw-mode answer says Connection: close and the connection is closed after
     * sending.
     */
    private boolean persistent = false;
    /**
     * Null or empty leaves the Set-Cookie header out.
     */
    private String cookies = null;
    private ProxySettings proxy = null;
    private int proxyMode = 3;

    /** Each connection's incoming data, before the listener gets it. */
    protected void handleData(String connectionId, byte[] data, boolean postHeaderData) {
    }

    /** Whether the answer with this HTTP status is no fault; by default a 2xx status is none. */
    protected void markSuccess(String connectionId, int httpStatus, boolean[] noFault) {
        // Default rule: 200 through 299 is no fault, so 204 passes and 404 does not; subclasses
        // can override it per connection.
        noFault[0] = httpStatus >= 200 && httpStatus < 300;
    }

    /** In raw mode an HTTP request gets an empty answer (200, or 500 when markSuccess calls it a fault). */
    private void answerRequest(String connectionId, byte[] data) {
        String text = StringUtils.toText(data);
        // Only data that starts with an upper-case method, a target, and HTTP/1.0 or HTTP/1.1
        // followed by CR LF is answered, such as "GET /x HTTP/1.1\r\n..."; (?s) lets the tail span
        // lines. Other chunks get no reply.
        if (!text.matches("(?s)[A-Z]+ \\S+ HTTP/1\\.[01]\r\n.*")) return;
        boolean[] noFault = new boolean[]{false};
        // Always passes 200, so with the default markSuccess the answer is 200 OK; only an
        // override can turn it into 500.
        markSuccess(connectionId, 200, noFault);
        // With cookies "a=1" and persistent false, the answer is "HTTP/1.1 200 OK",
        // "Content-Length: 0", "Set-Cookie: a=1" and "Connection: close", each ending in CR LF,
        // then a blank line.
        String answer = (noFault[0] ? "HTTP/1.1 200 OK" : "HTTP/1.1 500 Internal Server Error") + "\r\nContent-Length: 0\r\n"
                + (StringUtils.isEmpty(cookies) ? "" : "Set-Cookie: " + cookies + "\r\n")
                + "Connection: " + (persistent ? "keep-alive" : "close") + "\r\n\r\n";
        try {
            sendString(connectionId, answer);
            // Closed with close(false) right after the answer is sent.
            if (!persistent) closeConnection(connectionId);
        } catch (AppException e) {
            // A send or close failure, such as an ID that has just been removed, reaches the
            // listener as an error on that connection.
            reportError(connectionId, e.getCode(), e.getMessage());
        }
    }

    /** Keeps a connection open after its request is answered. */
    public void setPersistent(boolean b) {
        persistent = b;
    }

    public void setBufferSize(int size) {
        // Both buffers get the same size; only connections accepted later pick it up.
        setReceiveBufferSize(size);
        setSendBufferSize(size);
    }

    /** Closes every connection and forgets the cookies. */
    public void reset() {
        // Cookies are cleared only after every connection has closed.
        closeAllConnections();
        cookies = null;
    }

    /** The Set-Cookie value of the answers. */
    public void setCookies(String cookies) {
        this.cookies = cookies;
    }

    /** Raw mode: the HTTP requests read from a connection are answered. */
    public void setRawMode(boolean b) {
        rawMode = b;
    }

    /** A disabled server refuses new connections. */
    public void setEnabled(boolean b) {
        // The inverse of suspended; like that flag, it reaches only connections accepted
        // afterwards.
        setSuspended(!b);
    }

    public void setProxy(ProxySettings proxy) {
        this.proxy = proxy;
    }

    public void setProxyMode(int mode) {
        proxyMode = mode;
    }

    /** Connects or disconnects every open connection. */
    public void setState(boolean connected, boolean urgent) {
        // Iterates a clone, as closeAllConnections does, because changing a connection's state can
        // remove it from the live table; unlike that method, it does not wait for the change to
        // finish.
        KeyEnumerator it = PlatformUtil.keys((Hashtable) connections.clone());
        while (it.hasNext()) {
            Object key = it.next();
            Object conn = PlatformUtil.get(connections, key);
            if (conn != null)
                ((ServerConnection) conn).setConnected(connected, urgent);
        }
    }

    /** No connection is open. */
    public boolean isIdle() {
        // Counts registered connections, so one that is accepted but not yet connected keeps this
        // false.
        return connections.isEmpty();
    }

    public void pause(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Inner, non-static class: run calls runConnection on the enclosing server instance.
     */
    class ConnectionThread extends Thread {

        //==================================================
        // private members
        //==================================================

        private ServerConnection connection = null;

        //==================================================
        // constructor
        //==================================================

        public ConnectionThread(ServerConnection conn, boolean daemon) {
            connection = conn;
            // Daemon status must be set before start, which acceptSocket calls right after
            // construction.
            setDaemon(daemon);
        }

        //==================================================
        // run
        //==================================================

        @Override
        public void run() {
            runConnection(connection);
        }

    }

}
