/*
 * Holds the settings for reaching a firewall: host, port, type, user, password and an
 * authorization string. While the connected flag is set, every setter except setConnected throws
 * AppException 211. Setting the user or password rebuilds the authorization from "user:password",
 * and setting the type fills in a default port when none is set.
 */
package ZaldaRia;

public class FirewallSettings extends ConnectionSettings {
	private boolean connected = false;

	private String authorization = "";
	private String host = "";
	private String password = "";
	private int port = 0;
	private int type = 0;
	private String user = "";
	private boolean autoDetect = false;

	public FirewallSettings() {
		// Nothing much to do
	}

	public FirewallSettings(String Host, String Password, int Port, int Type, String User) {
		setHost(Host);
		setPassword(Password);
		// setPort runs before setType, so a nonzero Port is kept and setType picks a default only
		// when Port is 0.
		setPort(Port);
		setType(Type);
		setUser(User);
	}

	public String getAuthorization() {
		return authorization;
	}

	public String getHost() {
		return host;
	}

	public String getPassword() {
		return password;
	}

	public int getPort() {
		return port;
	}

	public int getType() {
		return type;
	}

	public String getUser() {
		return user;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isAutoDetect() {
		return autoDetect;
	}

	public void setAuthorization(String Authorization) throws AppException {
		if (connected)
			throw new AppException(211, "Cannot change Firewall Authorization while connected.");

		// A value set here is replaced the next time setUser or setPassword rebuilds the
		// authorization.
		authorization = (Authorization == null ? "" : Authorization);
	}

	public void setHost(String Host) {
		if (connected)
			throw new AppException(211, "Cannot change Firewall Host while connected.");

		host = (Host == null ? "" : Host);
	}

	public void setPassword(String Password) {
		if (connected)
			throw new AppException(211, "Cannot change Firewall Password while connected.");

		password = (Password == null ? "" : Password);
		computeAuthorization();
	}

	public void setPort(int Port) {
		if (connected)
			throw new AppException(211, "Cannot change Firewall Port while connected.");

		port = Port;
	}

	public void setType(int Type) {
		if (connected)
			throw new AppException(211, "Cannot change Firewall Type while connected.");

		type = Type;
		// The default applies only while port is 0. For example, type 1 gives 80 and type 2 gives
		// 1080, but an earlier port of 8080 is kept.
		if (port == 0)
			port = (Type == 1 ? 80 : 1080);
	}

	public void setUser(String User) {
		if (connected)
			throw new AppException(211, "Cannot change Firewall User while connected.");

		user = (User == null ? "" : User);
		computeAuthorization();
	}

	public void setAutoDetect(boolean AutoDetect) {
		// Enabling is checked first, so true always throws 702, even when connected, and false
		// passes only when not connected.
		if (AutoDetect)
			throw new AppException(702,
					"Automatic firewall detection functionality is not available in Java.");

		if (connected)
			throw new AppException(211, "Cannot change Firewall AutoDetect while connected.");

		autoDetect = AutoDetect;
	}

	private void computeAuthorization() {
		// With no user and no password there are no credentials to encode, so the authorization is
		// left empty.
		if (user.length() == 0 && password.length() == 0) {
			authorization = "";
			return;
		}

		// The "user:password" bytes are run through ByteEncoder. An AppException from process is
		// swallowed, so authorization becomes whatever getOutput holds afterwards.
		ByteEncoder ns = new ByteEncoder(null, new Object());
		ns.mode = 1;
		ns.setInput(StringUtils.toBytes(user + ":" + password));
		try {
			ns.process(2);
		} catch (AppException ex) {
			// Encoding errors are ignored
		}

		authorization = StringUtils.toText(ns.getOutput());
	}

	/**
	 * This setter has no guard. It is the switch that locks and unlocks all the others.
	 */
	public void setConnected(boolean Connected) {
		this.connected = Connected;
	}

}
