/*
 * Declares an empty subclass that takes all behaviour from ObjectIdentifierEncoder.
 */
package ZaldaRia;

class DefaultFunction extends ObjectIdentifierEncoder {
}
