/*
 * Wraps one ReentrantReadWriteLock so callers can hold shared read access or exclusive write
 * access; each acquire must be matched by a release of the same kind in the same thread.
 */
package ZaldaRia;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ReadWriteGuard {
	private Lock readLock = null;
	private Lock writeLock = null;
	
	public ReadWriteGuard() {
		ReadWriteLock lock = new ReentrantReadWriteLock();
	    readLock = lock.readLock();
	    writeLock = lock.writeLock();
	}
	public void acquireRead() {
		readLock.lock();
	}
	public void releaseRead() {
		readLock.unlock();
	}
	public void acquireWrite() {
		writeLock.lock();
	}
	public void releaseWrite() {
		writeLock.unlock();
	}
}
