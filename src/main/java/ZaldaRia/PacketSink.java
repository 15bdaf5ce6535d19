package ZaldaRia;

import java.io.IOException;

/**
 * Where a ChunkedOutputStream hands on its buffered packets.
 */
interface PacketSink
{
    void send(byte[] data) throws IOException;
}
