package ZaldaRia;

/** Base of the output sinks. */
public abstract class BaseSink {
}
