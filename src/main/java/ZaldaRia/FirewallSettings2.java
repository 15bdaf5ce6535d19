/*
 * Holds firewall settings whose guarded setters throw AppException 211 while the connected flag is
 * set, and which store null strings as empty strings. Setting the user or password rebuilds the
 * authorization string from both. Setting the type fills in a default port when none is set. The
 * lock is toggled only through setConnected.
 */
package ZaldaRia;

/**
 *  This class represents a collection of extended information needed
 * for a non-default firewall configuration for a connector.
 */
public class FirewallSettings2 extends ConnectionSettings
{
  private boolean connected = false;
  private String authorization = "";
  private String host = "";
  private String password = "";
  private int port = 0;
  private int type = 0;
  private String user = "";
  private boolean autoDetect = false;
  private String authSource = "";
  private String authFlags = "";

  public String getAuthorization()
  {
    return authorization;
  }

  public String getHost()
  {
    return (host);
  }

  public String getPassword()
  {
    return password;
  }

  public int getPort()
  {
    return port;
  }

  public int getType()
  {
    return type;
  }

  public String getUser()
  {
    return user;
  }

  public boolean isConnected()
  {
    return connected;
  }

  public boolean isAutoDetect()
  {
    return autoDetect;
  }


  public String getAuthSource()
  {
    return authSource;
  }

  
  public String getAuthFlags()
  {
    return authFlags;
  }


  /**
   * A value set here is overwritten the next time setUser or setPassword runs, because both
   * rebuild the authorization.
   */
  public void setAuthorization(String pValue) throws AppException
  {
    if (connected)
    {
      throw new AppException(211, "Cannot change Firewall Authorization while connected.");
    }

    authorization = (pValue == null ? "" : pValue);
  }

  public void setHost(String pValue)
  {
    if (connected)
    {
      throw new AppException(211, "Cannot change Firewall Host while connected.");
    }

    host = (pValue == null ? "" : pValue);
  }

  public void setPassword(String pValue)
  {
    if (connected)
    {
      throw new AppException(211, "Cannot change Firewall Password while connected.");
    }

    password = (pValue == null ? "" : pValue);
    updateAuthorization();
  }

  public void setPort(int pValue)
  {
    if (connected)
    {
      throw new AppException(211, "Cannot change Firewall Port while connected.");
    }

    port = pValue;
  }

  public void setType(int pValue)
  {
    if (connected)
    {
      throw new AppException(211, "Cannot change Firewall Type while connected.");
    }

    type = pValue;

    // A default is filled in only while the port is 0: type 1 gives 80 and any other type gives
    // 1080. For example, setType(2) with port 0 yields 1080, but after setPort(3128) the port
    // stays 3128.
    if (port == 0)
    {
      port = (pValue == 1 ? 80 : 1080);
    }
  }

  public void setUser(String pValue)
  {
    if (connected)
    {
      throw new AppException(211, "Cannot change Firewall User while connected.");
    }

    user = (pValue == null ? "" : pValue);
    updateAuthorization();
  }

  public void setAutoDetect(boolean pAutoDetect)
  {
    // Passing true always fails with code 702, and that check runs before the connected lock, so
    // only false is ever stored.
    if (pAutoDetect) {
      throw new AppException(702, "Automatic firewall detection functionality is not available in Java.");
    }
    
    if (connected)
    {
      throw new AppException(211, "Cannot change Firewall AutoDetect while connected.");
    }

    autoDetect = pAutoDetect;
  }

  
  /**
   * Unlike the setters above, this and setAuthFlags neither check the connected lock nor map null
   * to empty.
   */
  public void setAuthSource(String pAuthSource)
  {
    authSource = pAuthSource;
  }
  
  public void setAuthFlags(String pAuthFlags)
  {
    authFlags = pAuthFlags;
  }
 

  private void updateAuthorization()
  {
    // When both are empty, authorization is cleared. Otherwise user and password are joined with a
    // colon, so user a and password b feed the bytes of a:b to the encoder.
    if (user.length() == 0 && password.length() == 0)
    {
      authorization = "";
    }
    else
    {
      ByteEncoder encoder = new ByteEncoder(null, new Object());

      encoder.mode = 1;
      encoder.setInput(StringUtils.toBytes(user + ":" + password));

      // A failure here is swallowed, so authorization takes whatever output the encoder holds
      // afterwards.
      try
      {
        encoder.process(2);
      }
      catch (AppException e)
      {
        // encoding errors are ignored
      }

      authorization = StringUtils.fromBytes(encoder.getOutput());
    }
  }

  /**
   * Not guarded itself, so it can set or clear the lock at any time.
   */
  public void setConnected(boolean pConnected)
  {
    connected = pConnected;
  }

}
