package ZaldaRia;

/**
 * Input state of a BinaryInput (a plain byte array).
 */
class BinaryInputState extends InputState
{
}
