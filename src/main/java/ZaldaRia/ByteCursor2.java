package ZaldaRia;

/**
 * Holds a byte buffer together with an offset into it.
 */
class ByteCursor2
{
    byte[] data;
    /**
     * Index into data of the next byte; it starts at the first byte.
     */
    int offset = 0;
}
