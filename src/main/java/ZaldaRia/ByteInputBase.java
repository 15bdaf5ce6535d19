package ZaldaRia;

/**
 * Base of the byte-array inputs: load() hands a range of bytes to the input state that the subclass creates.
 */
abstract class ByteInputBase
{
  protected InputState state;

  protected abstract InputState createState();

  void load(byte[] data, int offset, int length)
  {
    this.state = createState();
    this.state.data = data;
    this.state.position = offset;
    this.state.end = offset + length;
  }
}
