package ZaldaRia;

import java.util.Date;
import java.util.Vector;

/*
 * Handles the pool of sessions available for the current iteration.
 * <br>
 * If a connection is available based on any criteria, the connection will be used.
 *  If not, a new connection is created.
 */
public class SessionPool {

	/**
	 * The pool is static, shared by every instance, and is read or changed only inside
	 * synchronized(lock).
	 */
	private static Vector<PooledSession> sessions = new Vector<PooledSession>();
	private static String lock = "";
	private static int defaultTimeout = 10;

	/**
	 * Logs out and removes only the first idle session for this user and account key. Sessions in
	 * use are left alone.
	 */
	public void releaseSession(RequestContext Connection, ResultRow Config) throws ConnectorException
	{
		LanguageService language = (LanguageService) Connection.getService("language.service");
		ResultRow connInfo = language.getRow("_connection");
		String user = "";
		if(StringUtils.isEmpty(connInfo.get("user")) == false)
			user = connInfo.get("user").toLowerCase();
		// The key joins accountid, host and the password's hash code, so a changed password never
		// reuses an older session.
		String accountId = connInfo.get("accountid") + "@" + connInfo.get("webservicehost") + "@" + String.valueOf(connInfo.get("password")).hashCode(); // a session is kept per account, host and password

		synchronized(lock)
			{
			// Log out and remove the first idle session for this user and account
				PooledSession pooled = null;
			for(int x =0; x < sessions.size(); x++)
			{
				pooled = sessions.elementAt(x);
				if(pooled.user.equals(user) &&
					pooled.accountId.equals(accountId) &&
					pooled.inUse == false)
				{
					if(StringUtils.isEmpty(pooled.id) == false)
					{
						logout(Connection, Config, pooled.id);
					}
					sessions.removeElementAt(x);
					break;
				}
			}
			}
	}
	
	public void removeSession(String sessionId) {
		if (!StringUtils.isEmpty(sessionId)) {
			synchronized (lock) {
				for (int x = 0; x < sessions.size(); x++) {
					if (sessions.elementAt(x).id.equals(sessionId)) {
						sessions.remove(x);
						break;
					}
				}
			}
		}
	}

	public void markSessionFree(String sessionId) {
		if (!StringUtils.isEmpty(sessionId)) {
			synchronized (lock) {
				for (int x = 0; x < sessions.size(); x++) {
					if (sessions.elementAt(x).id.equals(sessionId)) {
						sessions.elementAt(x).inUse = false;
						break;
					}
				}
			}
		}
	}

	public String getSession(RequestContext Connection, ResultRow Config) throws ConnectorException {
		// Is there a existing connection available?
		LanguageService language = (LanguageService) Connection.getService("language.service");
		ResultRow connInfo = language.getRow("_connection");
		// Get our "Session" name
		String sessionName = "";
		String retvalue = "";
		// A newly created pooled session carries this text as its id until login replaces it.
		sessionName += connInfo.hashCode();

		// Pooling runs only when usesessions is true. Otherwise "" is returned.
		if (!StringUtils.isEmpty(connInfo.get("usesessions")) ? StringUtils.toBoolean(connInfo.get("usesessions"), false)
				: false) {
			
			// Seconds to wait for a session. When missing, -1 waits indefinitely.
			int timeout = -1;
			if(StringUtils.isEmpty(connInfo.get("timeout")) == false)
				timeout = StringUtils.parseInt(connInfo.get("timeout"));
			
			PooledSession currentSession = acquireSession(Connection, sessionName, timeout);
			
			try
			{
				// Minutes; a missing or non-integer sessiontimeout keeps 10.
				int sessiontimeout = defaultTimeout;
			
				if (!StringUtils.isEmpty(connInfo.get("sessiontimeout"))
						&& StringUtils.isInteger(connInfo.get("sessiontimeout")))
					sessiontimeout = StringUtils.parseInt(connInfo.get("sessiontimeout"));
	
				// Stays -1 for a session that never logged in, which forces a login. compareTo
				// gives 1 only while expiry is still ahead.
				int expiryCheck = -1; 
				if(currentSession.expiresAt > -1)
				{
					Date now = new Date();
					Date expires = new Date();
					expires.setTime(currentSession.expiresAt);
					expiryCheck = expires.compareTo(now);
				}					
				if (expiryCheck < 1) {
					// If we are dealing with a different connection on the same named session, then logout 
					if(currentSession.id.equals(sessionName) == false) {
						logout(Connection, Config, currentSession.id);
					}
					// Either the session timed out, or it never existed at all -- login again
					currentSession.id = login(Connection, Config, sessiontimeout);
					if(StringUtils.isEmpty(currentSession.id))
					{
						throw new InvalidCriteriaException("Unable to obtain a valid session from NetSuite.");
					}
					// Compute when the session should expire
					currentSession.expiresAt = computeExpiry(sessiontimeout);
				}
	
				retvalue = currentSession.id;
			}
			catch(ConnectorException ex) {
				// Release the session so other request can use it
				synchronized(lock) {
					currentSession.inUse = false;
				}
				
				throw ex;
			}
			finally {
				// If login never replaced the placeholder id, the entry is dropped from the pool.
				if(currentSession.id.equals(sessionName)) {
					// Remove the session from the pool if it was never used
					synchronized(lock) {
						sessions.remove(currentSession);
					}
				}
			}

		}

		return retvalue;
	}

	/**
	 * Polls every 500 ms under the lock. A timeout of 30 sets the deadline 30000 ms from now. A
	 * busy session returned at the concurrency limit is not taken, so the loop waits for it to be
	 * freed. A newly created one is accepted.
	 */
	private static PooledSession acquireSession(RequestContext Connection, String sessionName, int timeout)
		throws ConnectorException
	{
		// A non-positive timeout waits indefinitely
		long timeoutEnd = -1;
		if(timeout > 0)
			timeoutEnd = System.currentTimeMillis() + (timeout * 1000);
			
		PooledSession ret = null;
		while(true)
		{
			if(timeoutEnd > -1 && timeoutEnd < System.currentTimeMillis())
				throw new InvalidCriteriaException("The connection has timed out attempting to find a valid connection to NetSuite.");
			
			synchronized(lock)
			{
				ret = findOrCreateSession(Connection, sessionName);
				
				if(ret.inUse == false || ret.id.equals(sessionName))
				{
					ret.inUse = true;
					break;	
				}

			}
			
			try { Thread.sleep(500); }
			catch(InterruptedException ex) {
				// Restores the interrupt flag before failing.
				Thread.currentThread().interrupt();
				throw new InvalidCriteriaException("Interrupted while waiting to find a valid connection to NetSuite.");
			}
		}
		
		return ret;
	}

	/**
	 * Callers hold lock. With MaximumConcurrentSessions missing or 0, the first busy match is
	 * returned. With 2, a new session is created only if fewer than two matching sessions are busy
	 * and none is idle.
	 */
	private static PooledSession findOrCreateSession(RequestContext Connection, String sessionName)
		throws ConnectorException
	{
				LanguageService language = (LanguageService) Connection.getService("language.service");
				ResultRow row = language.getRow("_connection");
				String user = row.get("user");
				String accountId = row.get("accountid") + "@" + row.get("webservicehost") + "@" + String.valueOf(row.get("password")).hashCode();

				int maxsessions = 0;
				if(StringUtils.isEmpty(row.get("MaximumConcurrentSessions")) == false)
					maxsessions = StringUtils.toInt(row.get("MaximumConcurrentSessions"), 0);
				int sessionCount = 0;
				PooledSession currentSession = null;
				for(int x = 0; x < sessions.size(); x++)
				{
					if(sessions.elementAt(x).accountId.equals(accountId) &&
						sessions.elementAt(x).user.equals(user.toLowerCase()))
					{
						currentSession = sessions.elementAt(x);
						if(currentSession.inUse)
						{
							// Once the maximum number of concurrent sessions is reached, share a busy session
							if(++sessionCount >= maxsessions)
								break;
							currentSession = null;
							continue;
						}
						break;
					}
				}
				// If we cannot locate a acceptable session, create a new one
				if(currentSession == null)
				{
					// Created already in use, with a placeholder id and expiresAt -1, so it is
					// reserved for the caller and forces a login.
					currentSession = new PooledSession(sessionName, user.toLowerCase(), accountId, -1, true);
					sessions.add(currentSession);
				}
		return currentSession;
	}

	
	/**
	 * Without an errorcode, the cookies are returned directly. With one, the cookies are matched
	 * against the pool: a free match is taken and a busy match yields "". With no match, it waits
	 * 5 s, logs out, and retries login once without cookies.
	 */
	private String login(RequestContext Connection, ResultRow Config, int timeout) throws ConnectorException {
		String session = "";

		ResultRow[] loginResults = ((ServiceHost) Connection).invoke(
				new NetSuiteLoginOperation(), Config);
		if (loginResults.length > 0) {
			ResultRow row = loginResults[0];
			if(!StringUtils.isEmpty(row.get("errorcode")))
			{
				String newSessionId = row.get("cookies");
				boolean newSessionFound = false;
				synchronized(lock)
				{
					for(int x = 0; x < sessions.size(); x++)
					{
						PooledSession pooled = sessions.elementAt(x);
						if(newSessionId.equals(pooled.id))
						{
							newSessionFound = true;
							if(!pooled.inUse)
							{
								pooled.inUse = true;
								session = pooled.id;
							}
							break;
						}
					}
				}
				if(newSessionFound == false)
				{
					// Wait, log out the returned session and log in a second time
					try { Thread.sleep(5000); } catch(Exception ex) { }
					logout(Connection, Config, newSessionId);
					Config.remove("cookies");
					loginResults = ((ServiceHost) Connection).invoke(new NetSuiteLoginOperation(), Config);
					if(loginResults.length > 0 && !StringUtils.isEmpty(loginResults[0].get("cookies")) &&
						StringUtils.isEmpty(loginResults[0].get("errorcode")))
						return loginResults[0].get("cookies");
				}
			} else if(!StringUtils.isEmpty(row.get("cookies")))
				session = row.get("cookies");
		}

		return session;
	}
	
	/**
	 * Overwrites "cookies" in the shared Config, so a later login must remove it first.
	 */
	private void logout(RequestContext Connection, ResultRow Config, String LogoutSessionId) throws ConnectorException
	{
		Config.set("cookies", LogoutSessionId);
		((ServiceHost)Connection).invoke(new NetSuiteLogoutOperation(), Config);	
	}
	
	/**
	 * Compute the time in milliseconds since epoch when a session would expire
	 * 
	 * @param timeout session timeout in minutes
	 * @return expiry time in milliseconds since epoch
	 */
	private long computeExpiry(int timeout) {
		long retvalue = 0;

		Date now = new Date();
		if (timeout > 0)
			retvalue = now.getTime() + (60000 * timeout);
		else
			retvalue = now.getTime();

		return retvalue;
	}

}
