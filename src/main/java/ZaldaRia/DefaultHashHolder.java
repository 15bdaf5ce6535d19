/*
 * Adds nothing to Sha1Digest and inherits all of its behaviour unchanged.
 */
package ZaldaRia;

class DefaultHashHolder  extends Sha1Digest {
}
