package ZaldaRia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * One accepted client socket of a ConnectionServer: its reader thread, sending, closing and the switch to TLS.
 * Received data goes to the server as raw chunks, or line by line in single-line mode.
 */
public abstract class ServerConnection
{
    protected ConnectionServer server;
    protected Socket socket;
    protected String id;
    private InputStream in;
    private OutputStream out;
    /**
     * Read by the reader thread and cleared by close from other threads.
     */
    private volatile boolean connected = false;
    private boolean finished = false;
    private int timeout = 0;
    private byte[] eol = ServerComponent.DEFAULT_EOL;
    private boolean singleLineMode = false;
    /**
     * The longest line in bytes before single-line mode delivers it without an end of line.
     */
    private int lineLimit = 2048;
    private boolean linger = true;
    private int lingerTime = 0;
    private boolean socketKeepAlive = false;
    private int sendBufferSize = 0;
    private int receiveBufferSize = 0;
    private int sslStartMode = 3;
    private SSLContext sslContext = null;
    /**
     * Holds a partial line between reads. A partial line stays here until more data arrives.
     */
    private final ByteArrayOutputStream lineBuffer = new ByteArrayOutputStream();

    protected Object lock;

    /** A connection of a manager (the ConnectionServer), on a socket, synchronised on the manager's lock. */
    protected ServerConnection(Object manager, Socket socket, Object lock)
    {
        // The manager must be a ConnectionServer, or this cast fails.
        this.server = (ConnectionServer) manager;
        this.socket = socket;
        this.lock = lock;
    }

    /** Connects (applying the socket settings and starting the reader thread) or disconnects. */
    public void setConnected(boolean b, boolean urgent)
    {
        // Socket settings are applied once, before the streams are taken. Connecting an already
        // connected instance does nothing.
        if (b && !connected)
        {
            try
            {
                // The timeout is in seconds, so 30 becomes 30000 ms; 0 means reads never time out.
                socket.setSoTimeout(timeout * 1000);
                socket.setKeepAlive(socketKeepAlive);
                // Linger is enabled only when linger is on and lingerTime is positive. With the
                // default lingerTime of 0, it is off.
                socket.setSoLinger(linger && lingerTime > 0, lingerTime);
                // A size of 0 keeps the system default.
                if (sendBufferSize > 0) socket.setSendBufferSize(sendBufferSize);
                if (receiveBufferSize > 0) socket.setReceiveBufferSize(receiveBufferSize);
                in = socket.getInputStream();
                out = socket.getOutputStream();
                connected = true;
                // In start mode 1 the handshake runs here, before the reader thread exists, so the
                // reader only ever sees decrypted data.
                if (sslStartMode == 1) startSsl();
            }
            catch (IOException e)
            {
                // A setup failure is reported as 301. in is cleared so that abort's close calls
                // finish itself, since no reader thread will.
                server.handleEvent(id, 301, e.getMessage());
                in = null;
                abort();
                return;
            }
            // Sent before the reader starts, so no data event comes before "Connected".
            server.handleEvent(id, 0, "Connected");
            Thread reader = new Thread(new Runnable()
            {
                public void run()
                {
                    readLoop();
                }
            }, "connection:" + id);
            reader.setDaemon(true);
            reader.start();
        }
        else if (!b && connected)
        {
            close(true);
        }
    }

    private void readLoop()
    {
        // One 16 KB buffer is reused, so each chunk is copied before it is handed on.
        byte[] buf = new byte[16384];
        int status = 0;
        String message = "Connection closed by the peer.";
        try
        {
            int n;
            // Ends at end of stream or when connected is cleared. A blocked read is released by
            // close() closing the socket.
            while (connected && (n = in.read(buf)) >= 0)
            {
                byte[] data = new byte[n];
                System.arraycopy(buf, 0, data, 0, n);
                server.logData(id, data, id, null, null, null);
                if (singleLineMode) deliverLines(data);
                else server.fireData(id, data, false);
            }
        }
        catch (SocketTimeoutException e)
        {
            status = 301;
            message = "Timeout.";
        }
        catch (IOException e)
        {
            // An error after close() cleared connected comes from the socket closing under the
            // read, and ends quietly with status 0. SocketExceptions are reported only through
            // handleClose.
            if (connected)
            {
                status = 304;
                message = e.getMessage();
                if (!(e instanceof SocketException)) server.reportError(id, status, message);
            }
        }
        catch (RuntimeException e)
        {
            // An exception from the data handlers ends the connection with 305.
            status = 305;
            message = e.getMessage();
            server.reportError(id, status, message);
        }
        // Runs on every exit path; finish itself makes sure the close is reported once.
        finish(status, message);
    }

    /**
     * A line ends at eol, which is removed, or at lineLimit bytes, delivered as is. With CRLF,
     * "ab\r\n" gives "ab", and "\r\n" gives an empty line. An empty eol makes every byte its own
     * line.
     */
    private void deliverLines(byte[] data)
    {
        for (byte b : data)
        {
            lineBuffer.write(b);
            byte[] line = lineBuffer.toByteArray();
            // The length test comes first because endsWith needs data at least as long as the
            // suffix.
            boolean atEol = line.length >= eol.length && endsWith(line, eol);
            if (atEol || line.length >= lineLimit)
            {
                int len = atEol ? line.length - eol.length : line.length;
                byte[] text = new byte[len];
                System.arraycopy(line, 0, text, 0, len);
                lineBuffer.reset();
                server.fireData(id, text, false);
            }
        }
    }

    private static boolean endsWith(byte[] data, byte[] suffix)
    {
        for (int i = 0; i < suffix.length; i++)
        {
            if (data[data.length - suffix.length + i] != suffix[i]) return false;
        }
        return true;
    }

    private void finish(int status, String message)
    {
        // Only the first caller, either the reader or close, goes on; later calls return here.
        synchronized (this)
        {
            if (finished) return;
            finished = true;
            connected = false;
        }
        try
        {
            socket.close();
        }
        catch (IOException e)
        {
        }
        // The disconnect notice is always sent before the close event.
        server.notifyDisconnect(id);
        server.handleClose(id, status, message);
    }

    /** Switches the connection to TLS as the server side, with the server's certificate. */
    public void startSsl() throws IOException
    {
        startSsl(new byte[0]);
    }

    /** The same, when the client's first TLS bytes were already read with its last plain data. */
    public void startSsl(byte[] preread) throws IOException
    {
        if (sslContext == null) throw new IOException("No SSL certificate is configured.");
        // The preread bytes are fed to TLS ahead of the socket data. autoClose true means closing
        // the TLS socket also closes the plain one.
        SSLSocket ssl = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, new java.io.ByteArrayInputStream(preread), true);
        ssl.setUseClientMode(false);
        ssl.startHandshake();
        // The socket and streams are replaced, so send, close and the reader use TLS from here on.
        socket = ssl;
        in = ssl.getInputStream();
        out = ssl.getOutputStream();
    }

    /** Switches to TLS as TDS does: the handshake travels in TDS packets (PRELOGIN from the client, type 4 back), then the stream is TLS. */
    public void startTdsSsl(byte[] preread) throws IOException
    {
        if (sslContext == null) throw new IOException("No SSL certificate is configured.");
        TdsPacketSocket packets = new TdsPacketSocket(socket, preread);
        // The TLS layer reads and writes through the packet wrapper during the handshake.
        SSLSocket ssl = (SSLSocket) sslContext.getSocketFactory().createSocket(packets, null, socket.getPort(), true);
        ssl.setUseClientMode(false);
        // TLS 1.2 as TDS 7 clients expect: a TLS 1.3 server sends session tickets after the handshake, when clients no longer read packets
        ssl.setEnabledProtocols(new String[]{"TLSv1.2"});
        ssl.startHandshake();
        // Framing stops only after the handshake, so every later TLS record goes unwrapped.
        packets.framed = false;
        socket = ssl;
        in = ssl.getInputStream();
        out = ssl.getOutputStream();
    }

    /** The client socket as TLS sees it: while framed, the TDS packet headers are read past and the server's records are sent in packets. */
    private static class TdsPacketSocket extends Socket
    {
        private final Socket raw;
        private final DataInputStream rawIn;
        /**
         * Payload bytes still unread in the current packet.
         */
        private int left = 0;
        /**
         * Read by both wrapper streams and cleared after the handshake.
         */
        volatile boolean framed = true;

        TdsPacketSocket(Socket raw, byte[] preread) throws IOException
        {
            this.raw = raw;
            // The preread bytes are read first, then the socket.
            rawIn = new DataInputStream(new SequenceInputStream(new ByteArrayInputStream(preread), raw.getInputStream()));
        }

        public InputStream getInputStream()
        {
            return new InputStream()
            {
                public int read() throws IOException
                {
                    byte[] b = new byte[1];
                    return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
                }

                public int read(byte[] b, int off, int len) throws IOException
                {
                    if (!framed) return rawIn.read(b, off, len);
                    if (left == 0)
                    {
                        byte[] header = new byte[8];
                        rawIn.readFully(header);
                        // The 8-byte header holds the total packet length big-endian in bytes 2–3,
                        // so a length of 520 leaves 512 payload bytes. A short header throws
                        // EOFException.
                        left = ((header[2] & 0xff) << 8 | (header[3] & 0xff)) - 8;
                    }
                    // A single read never crosses a packet boundary.
                    int n = rawIn.read(b, off, Math.min(len, left));
                    if (n > 0) left -= n;
                    return n;
                }
            };
        }

        public OutputStream getOutputStream() throws IOException
        {
            final OutputStream rawOut = raw.getOutputStream();
            return new OutputStream()
            {
                public void write(int b) throws IOException
                {
                    write(new byte[]{(byte) b}, 0, 1);
                }

                public void write(byte[] b, int off, int len) throws IOException
                {
                    // Output is split into packets of at most 4088 payload bytes plus an 8-byte
                    // header, 4096 in all. For example, 5000 bytes go as 4088 and 912, with header
                    // lengths 4096 and 920.
                    for (int pos = 0; framed && pos < len; pos += 4088)
                    {
                        int n = Math.min(4088, len - pos);
                        rawOut.write(new byte[]{4, 1, (byte) ((n + 8) >> 8), (byte) (n + 8), 0, 0, 1, 0});
                        rawOut.write(b, off + pos, n);
                    }
                    // Once framing is off, writes pass straight through.
                    if (!framed) rawOut.write(b, off, len);
                }

                public void flush() throws IOException
                {
                    rawOut.flush();
                }
            };
        }

        /**
         * The TLS layer reaches the client socket through these overrides.
         */
        public boolean isConnected() { return raw.isConnected(); }
        public boolean isClosed() { return raw.isClosed(); }
        public void close() throws IOException { raw.close(); }
        public void shutdownInput() throws IOException { raw.shutdownInput(); }
        public void shutdownOutput() throws IOException { raw.shutdownOutput(); }
        public boolean isInputShutdown() { return raw.isInputShutdown(); }
        public boolean isOutputShutdown() { return raw.isOutputShutdown(); }
        public InetAddress getInetAddress() { return raw.getInetAddress(); }
        public int getPort() { return raw.getPort(); }
        public InetAddress getLocalAddress() { return raw.getLocalAddress(); }
        public int getLocalPort() { return raw.getLocalPort(); }
        public void setSoTimeout(int ms) throws SocketException { raw.setSoTimeout(ms); }
        public int getSoTimeout() throws SocketException { return raw.getSoTimeout(); }
    }

    public void send(byte[] data) throws AppException
    {
        try
        {
            // Synchronised so that concurrent sends do not interleave. Any write error becomes
            // 304.
            synchronized (this)
            {
                out.write(data);
                out.flush();
            }
        }
        catch (IOException e)
        {
            throw new AppException(e, 304, e.getMessage());
        }
    }

    public void sendText(String text) throws AppException
    {
        send(StringUtils.toBytes(text));
    }

    public Object getPending()
    {
        // There is never pending data, so writePending only flushes.
        return null;
    }

    public void writePending(Object pending) throws AppException
    {
        try
        {
            out.flush();
        }
        catch (IOException e)
        {
            throw new AppException(e, 304, e.getMessage());
        }
    }

    /** Closes the connection; the reader thread reports the close to the server. */
    public void close(boolean immediately)
    {
        // Cleared first, so the reader treats the failing read as a normal close.
        connected = false;
        try
        {
            // A graceful close flushes first. A flush error does not stop the close.
            if (!immediately) out.flush();
        }
        catch (Exception e)
        {
        }
        try
        {
            // Closing the socket releases the reader's blocked read, and the reader then calls
            // finish.
            socket.close();
        }
        catch (IOException e)
        {
        }
        // With no input stream there is no reader thread, so the close is reported from here.
        if (in == null) finish(0, "Closed.");
    }

    public void abort()
    {
        close(true);
    }

    public void setAutoStart(boolean b) { }
    public void setTimeout(int seconds) { timeout = seconds; }
    public void setEol(byte[] b) { eol = b; }
    public void setSingleLineMode(boolean b) { singleLineMode = b; }
    public void setLineLimit(int n) { lineLimit = n; }
    public void setLinger(boolean b) { linger = b; }
    public void setLingerTime(int n) { lingerTime = n; }
    public void setKeepAliveTime(int n) { }
    public void setKeepAliveInterval(int n) { }
    public void setSocketKeepAlive(boolean b) { socketKeepAlive = b; }
    public void setSendBufferSize(int n) { sendBufferSize = n; }
    public void setReceiveBufferSize(int n) { receiveBufferSize = n; }
    public void setLocalHost(String s) { }
    public void setLocalPort(int n) { }
    public void setFirewallType(int n) { }
    public void setFirewallHost(String s) { }
    public void setSslCertStore(String s) { }
    public void setSslCertStorePassword(String s) { }
    public void setSslEnabledCipherSuites(String s) { }
    public void setSslContextProtocol(String s) { }
    public void setSslProvider(String s) { }
    public void setSslCipherStrength(int n) { }
    public void setSslEnabledProtocols(int n) { }
    public void setSslSecurityFlags(int n) { }
    public void setSslAuthenticateClients(boolean b) { }
    /**
     * This takes the server's context as it is now, so the server must have prepared SSL first.
     * Otherwise startSsl fails with "No SSL certificate is configured."
     */
    public void setSslStartMode(int n) { sslStartMode = n; sslContext = server.getSslContext(); }
    public void setSslClientMode(boolean b) { }
    public void setSslCert(String subject) { }
    public void setSuspended(boolean b) { }
    public void setSslAcceptServerCert(boolean b) { }
    public void setUseIpv6(boolean b) { }
}
