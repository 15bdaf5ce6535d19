package ZaldaRia;

/** Base of the classes that hold a set of mode constants. */
public abstract class AbstractModes {
}
