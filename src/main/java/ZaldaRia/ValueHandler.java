package ZaldaRia;

/** Marker type of the handler a NamedValue carries. */
interface ValueHandler
{
}
