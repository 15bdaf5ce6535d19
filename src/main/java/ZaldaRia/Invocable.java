package ZaldaRia;

/** Marker of the components the script engine and the connection server can invoke. */
public interface Invocable {
}
