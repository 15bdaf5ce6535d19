package ZaldaRia;

/**
 * The bytes a ByteInputBase reads and its position in them.
 */
class InputState
{
  byte[] data;
  int position;
  int end;
}
