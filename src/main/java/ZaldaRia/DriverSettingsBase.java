package ZaldaRia;

/**
 * Base of the settings for a cache database's JDBC driver.
 */
abstract class DriverSettingsBase implements ConnectionProvider
{
    public abstract String getDriverClassName();

    protected abstract ConnectionProvider createConnectionProvider();
}
