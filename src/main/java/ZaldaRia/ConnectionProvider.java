package ZaldaRia;

/**
 * Names the JDBC driver class that opens a cache database's connections.
 */
interface ConnectionProvider
{
    String getDriverClassName();
}
