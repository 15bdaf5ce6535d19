package ZaldaRia;

/**
 * Declares nothing beyond ComponentBase and serves only as a common supertype.
 */
public abstract class BaseFunction extends ComponentBase {
}
