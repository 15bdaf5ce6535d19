/*
 * Declares a package-private subclass of OctetString that adds no members of its own.
 */
package ZaldaRia;

class NetsuiteSearchStub extends OctetString {
}
