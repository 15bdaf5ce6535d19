/*
 * Package-private subclass of OctetString that adds nothing to it.
 */
package ZaldaRia;

class BaseHandler extends OctetString {
}
