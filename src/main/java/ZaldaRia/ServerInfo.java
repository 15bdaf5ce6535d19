package ZaldaRia;

/**
 * What the remoting daemon tells its MySQL clients about itself.
 */
class ServerInfo
{
    public static String charset = "utf8";
    public static String versionComment = "CData JDBC Driver for NetSuite Remoting Daemon";
    public static String productName = "MySQL";
}
