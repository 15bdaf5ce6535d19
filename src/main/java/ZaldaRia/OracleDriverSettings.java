/*
 * Driver settings that name a fixed JDBC driver class and supply a new instance of this same class
 * as their connection provider.
 */
package ZaldaRia;

 class OracleDriverSettings extends DriverSettingsBase
{

    @Override
    public String getDriverClassName()
    {
        return ORACLE_DRIVER_CLASS;
    }

    @Override
    protected ConnectionProvider createConnectionProvider()
    {
        return new OracleDriverSettings();
    }

    public static final String ORACLE_DRIVER_CLASS = "oracle.jdbc.driver.OracleDriver";
}
