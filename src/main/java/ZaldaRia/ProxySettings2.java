/*
 * Holds proxy host, port, credentials, type and authentication scheme, and keeps
 * authorizationHeader derived from them: changing the user or password rebuilds it, changing the
 * scheme clears it, and setting it directly switches the scheme to AUTH_PROPRIETARY. Automatic
 * detection cannot be turned on in this class.
 */
package ZaldaRia;

public class ProxySettings2 extends ComponentBase
{
	public String authorizationHeader;
	private String password;
	private int port;
	private String host;
	private int proxyType;
	private String user;
	private int authScheme;
	private boolean autoDetect;

	public ProxySettings2()
	{
		authorizationHeader = "";
		password = "";
		port = 80;
		host = "";
		proxyType = 0;
		user = "";
		authScheme = 0;
		autoDetect = false;
	}

	public ProxySettings2(String host, int port)
	{
		this(host, port, "", "", 0, false);
	}

	public ProxySettings2(String host, int port, String user, String password)
	{
		this(host, port, user, password, 0, false);
	}

	/**
	 * Fields are reset to defaults first and then applied through the setters, so the same null
	 * handling and the autoDetect check apply as for later calls.
	 */
	public ProxySettings2(String host, int port, String user, String password, int proxyType, boolean autoDetect)
	{
		authorizationHeader = "";
		this.password = "";
		this.port = 80;
		this.host = "";
		this.proxyType = 0;
		this.user = "";
		authScheme = 0;
		this.autoDetect = false;
		setHost(host);
		setPassword(password);
		setPort(port);
		setProxyType(proxyType);
		setUser(user);
		setAutoDetect(autoDetect);
	}

	public int getAuthScheme()
	{
		return authScheme;
	}

	public String getAuthorizationHeader()
	{
		return authorizationHeader;
	}

	public String getPassword()
	{
		return password;
	}

	public int getPort()
	{
		return port;
	}

	public String getHost()
	{
		return host;
	}

	public int getProxyType()
	{
		return proxyType;
	}

	/**
	 * Type 0 is reported as 3 only when autoConfigure is true; type 0 with false returns 0, and
	 * type 2 returns 2 either way.
	 */
	public int resolveProxyType(boolean autoConfigure)
	{
		if(proxyType == 0 && autoConfigure)
			return 3;
		else
			return proxyType;
	}

	public String getUser()
	{
		return user;
	}

	public void setAuthScheme(int i)
	{
		// The header is cleared only on an actual change and is not rebuilt here; it is recomputed
		// on the next setUser or setPassword. Switching to AUTH_NONE also drops the stored
		// credentials.
		if(authScheme != i)
		{
			authorizationHeader = "";
			if(i == ProxySettings.AUTH_NONE)
			{
				password = "";
				user = "";
			}
		}
		authScheme = i;
	}

	public void setAuthorizationHeader(String s)
	{
		authorizationHeader = s != null ? s : "";
		authScheme = ProxySettings.AUTH_PROPRIETARY;
	}

	public void setPassword(String s)
	{
		password = StringUtils.nullToEmpty(s);
		updateAuthorizationHeader();
	}

	public void setPort(int i)
	{
		port = i;
	}

	public void setHost(String s)
	{
		host = s != null ? s : "";
	}

	public void setProxyType(int i)
	{
		proxyType = i;
	}

	public void setUser(String s)
	{
		user = StringUtils.nullToEmpty(s);
		updateAuthorizationHeader();
	}

	public void setAutoDetect(boolean flag)
	{
		// Passing true throws AppException 702 and leaves the field unchanged, so autoDetect stays
		// false.
		if(flag)
			throw new AppException(702, "Automatic proxy detection functionality is not available in " + getPlatformName() + ".");
		else
			autoDetect = flag;
	}

	// Builds the Basic header from user and password; cleared when either is missing
	private void updateAuthorizationHeader()
	{
		// An empty user or password clears the header whatever the scheme; otherwise only
		// AUTH_BASIC writes a header, from user:password encoded with StringUtils.encode mode 1,
		// and any other scheme keeps the current value.
		if(user.length() == 0 || password.length() == 0)
		{
			authorizationHeader = "";
			return;
		}
		switch(authScheme)
		{
		case ProxySettings.AUTH_BASIC:
			authorizationHeader = "Basic " + StringUtils.encode(1, user + ":" + password);
			break;

		default:
			break;
		}
	}

	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		return super.clone();
	}
}
