package ZaldaRia;

/** Base of the signers; DefaultSigner is the default one. */
abstract class DefaultSignerBase {
}
