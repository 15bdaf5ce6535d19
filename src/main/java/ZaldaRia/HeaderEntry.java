package ZaldaRia;

/**
 * One entry of a FileHeader's entries list (no members are used yet).
 */
class HeaderEntry
{
}
