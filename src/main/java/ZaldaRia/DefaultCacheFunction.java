/*
 * Adds no members; it behaves exactly as the OctetString it extends.
 */
package ZaldaRia;

class DefaultCacheFunction extends OctetString
{
}
