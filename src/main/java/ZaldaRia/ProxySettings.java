package ZaldaRia;

/**
 * Proxy and firewall settings for a connection.
 */

public class ProxySettings extends ComponentBase
{
	/** The constant to use for the {@link #setAuthScheme(int)} method
	 *  to set the authorization scheme to Basic. */
	public static final int AUTH_BASIC = 0;
	
	/** The constant to use for the {@link #setAuthScheme(int)} method
	 *  to set the authorization scheme to Digest. */
	public static final int AUTH_DIGEST = 1;
	
	/** The constant to use for the {@link #setAuthScheme(int)} method
	 *  to set the authorization scheme to Proprietary. */
	public static final int AUTH_PROPRIETARY = 2;
	
	/** The constant to use for the {@link #setAuthScheme(int)} method
	 *  to set the authorization scheme to None. */
	public static final int AUTH_NONE = 3;

	/** The constant to use for the {@link #setAuthScheme(int)} method
	 *  to set the authorization scheme to NTLM. */
	public static final int AUTH_NTLM = 4;
	
	/** Authorization scheme value 5 for the {@link #setAuthScheme(int)} method. */
	public static final int AUTH_SCHEME_5 = 5;
	
	/** Authorization scheme value 6 for the {@link #setAuthScheme(int)} method. */
	public static final int AUTH_SCHEME_6 = 6;

	/**
	 * Assigning this field directly leaves authScheme as it is, whereas setAuthHeader also
	 * switches to AUTH_PROPRIETARY.
	 */
	public String authHeader = "";
	private String password = "";
	private int port = 80;
	private String server = "";
	private int firewallType = 0;
	private String user = "";
	/**
	 * The default of 0 is AUTH_BASIC, so a user and password produce a Basic header unless another
	 * scheme is set.
	 */
	private int authScheme = 0;
	private boolean autoDetect = false;


	/**
	 * Gets the authentication scheme used for authorizations 
	 * using the UserName and Password properties.
	 *
	 * @return int Authentication scheme used for authorization.
	 */
	public int getAuthScheme()
	{

		return authScheme;
	}


	/**
	 * Gets the HTTP authorization header to use for authentication.
	 *
	 * @return String Contents of the HTTP authorization header.
	 */
	public String getAuthHeader()
	{
		return authHeader;
	}


	/**
	 * Gets the password used to authenticate to the proxy.
	 *
	 * @return String Password used to authenticate to the proxy.
	 */
	public String getPassword()
	{

		return password;
	}


	/**
	 * Gets the port for the proxy.
	 *
	 * @return int Port for the proxy.
	 */
	public int getPort()
	{
		return port;
	}


	/**
	 * Gets the URL of the proxy to use for the request.
	 *
	 * @return String URL of the proxy to use for the request.
	 */
	public String getServer()
	{
		return server;
	}


	/**
	 * Gets the type of firewall used.
	 *
	 * @return int Type of firewall used.
	 */
	public int getFirewallType()
	{
		return firewallType;
	}


	/**
	 * Gets the user used to authenticate to the proxy.
	 *
	 * @return String User used to authenticate to the proxy.
	 */
	public String getUser()
	{
		return user;
	}


	/**
	 * Gets if the proxy settings should be automatically or manually set.
	 *
	 * @return boolean Proxy settings should be automatically or manually set.
	 */
	public boolean isAutoDetect()
	{
		return autoDetect;
	}


	/**
	 * Sets the authentication scheme used for authorizations 
	 * using the UserName and Password properties.
	 *
	 * @param authScheme Authentication scheme used for authorization.
	 */
	public void setAuthScheme(int authScheme)
	{
		// This clears the user, password and header, so set the scheme before the credentials or
		// they are lost.
		this.authScheme = authScheme;
		authHeader = "";
		password = "";
		user = "";
	}

	/**
	 * Sets the HTTP authorization header to use for authentication.
	 *
	 * @param authHeader Contents of the HTTP authorization header.
	 */
	public void setAuthHeader(String authHeader)
	{
		this.authHeader = (authHeader != null) ? authHeader : "";
		// A later setUser or setPassword keeps this header only while both user and password are
		// non-empty. Otherwise the header is cleared.
		authScheme = AUTH_PROPRIETARY;
	}

	/**
	 * Sets the password used to authenticate to the proxy.
	 *
	 * @param password Password used to authenticate to the proxy.
	 */
	public void setPassword(String password)
	{
		this.password = StringUtils.normalize(password);
		updateAuthHeader();
	}

	
    /**
     * Sets the port for the proxy.
     *
     * @param port Port for the proxy.
     */
 	public void setPort(int port)
 	{
        this.port = port;   
    }


	/**
	 * Sets the URL of the proxy to use for the request.
	 *
	 * @param server URL of the proxy to use for the request.
	 */
	public void setServer(String server)
	{
		this.server = (server != null) ? server : "";
	}

	/**
	 * Sets the type of firewall used.
	 *
	 * @param firewallType Type of firewall used.
	 */
	public void setFirewallType( int firewallType)
	{
		this.firewallType = firewallType;
	}


	/**
	 * Sets the user used to authenticate to the proxy.
	 *
	 * @param user User used to authenticate to the proxy.
	 */
	public void setUser(String user)
	{
		this.user = StringUtils.normalize(user);
		updateAuthHeader();
	}

	/**
	 * Sets if the proxy settings should be automatically or manually set.
	 *
	 * @param autoDetect Proxy settings should be automatically or manually set.
	 */
	public void setAutoDetect(boolean autoDetect)
	{
		// Enabling always throws error 702, so autoDetect stays false, and the six-argument
		// constructor throws whenever it is passed true.
		if (autoDetect)
			throw new AppException(702,
				"Automatic proxy detection functionality is not" +
				" available in "+getPlatformName()+".");
		this.autoDetect = autoDetect;
	}
	
	
	/**
	 * <p>Creates a new default settings object for proxy.</p> 
	 */
	public ProxySettings()
	{
	}

	/**
	 * <p>Creates a new proxy settings object using the proxy
	 * settings provided as arguments.</p>
	 */
	public ProxySettings(String server , int port)
	{
		this(server, port, "", "", 0, false);
	}

	/**
	 * <p>Creates a new proxy settings object using the proxy
	 * settings provided as arguments.</p>
	 */
	public ProxySettings(String server, int port, String user, String password)
	{
		this(server, port, user, password, 0, false);
	}

	/**
	 * <p>Creates a new proxy settings object using the proxy
	 * settings provided as arguments.</p>
	 * @param server		Server name or IP address
	 * @param port			Port 
	 * @param user			User name
	 * @param password		Password is optional
	 * @param firewallType The type of the firewall. 
	 * @param autoDetect Whether or not Proxy should be detected from Windows system settings. 
	 */
	public ProxySettings
	(String server, int port, String user, String password, int firewallType, boolean autoDetect)
	{
		// Both setPassword and setUser rebuild the header, so the header reflects the pair once
		// the second is set. The scheme is still the default here.
		setServer(server);
		setPassword(password);
		setPort(port);
		setFirewallType(firewallType);
		setUser(user);
		setAutoDetect(autoDetect);
	}

	
	/**
	 * Update the Authorization header
	 */
	private void updateAuthHeader()
	{
		// If either credential is empty, any header is cleared, including one set through
		// setAuthHeader.
		if(user.length() == 0 || password.length() == 0)
		{
			authHeader = "";
			return;
		}
		
		// Only Basic builds a header. For other schemes a non-empty pair leaves the current header
		// untouched. Example: user "u" and password "p" encode "u:p".
		switch(authScheme)
		{
			case AUTH_BASIC:
				String v = StringUtils.encode(1, user + ":" + password);
				authHeader = "Basic " + v;
				break;
		}
	}
	
	
	@Override
	public Object clone() throws CloneNotSupportedException
	{ return super.clone(); }
}
