package ZaldaRia;

/** Base of the socket handlers: the Java version, the lock shared with the owner, and the error waiting to be thrown. */
abstract class SocketHandler {
    protected double javaVersion;
    protected Object lock;
    protected AppException pendingError;

    protected SocketHandler(Object notify) {
        lock = notify != null ? notify : new Object();
        String v = System.getProperty("java.specification.version", "1.8");
        javaVersion = Double.parseDouble(v.startsWith("1.") ? v.substring(2) : v);
    }

    void setError(AppException error) {
        pendingError = error;
    }

    /** Lets the other threads run while the caller waits on the lock. */
    void processEvents() {
        synchronized (lock) {
            try {
                lock.wait(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** A handshake the owner finishes later, or null to handshake at once. */
    Object getDeferredHandshake() {
        return null;
    }
}
