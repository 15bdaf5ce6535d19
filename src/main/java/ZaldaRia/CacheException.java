/*
 * Checked exception type with no members beyond those of Exception.
 */
package ZaldaRia;

public class CacheException extends Exception
{
}
