package ZaldaRia;

/**
 * One packet handed to a PacketStreamWriter (no members are used yet).
 */
class DataPacket
{
}
