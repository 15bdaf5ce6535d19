package ZaldaRia;

/** Base of the session objects. */
abstract class SessionBase {
}
