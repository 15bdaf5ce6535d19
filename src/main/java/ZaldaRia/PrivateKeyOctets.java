package ZaldaRia;

/**
 * Type of PrivateKeyInfo's privateKey field; it adds nothing to OctetStringElement.
 */
class PrivateKeyOctets extends OctetStringElement {
}
