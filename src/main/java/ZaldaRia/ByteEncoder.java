package ZaldaRia;

import java.util.Base64;

/**
 * Encodes or decodes a byte buffer: mode 1 encodes, any other mode decodes; format 2 is base64.
 */
public class ByteEncoder
{
    public int mode = 1;
    private byte[] input = new byte[0];
    private byte[] output = new byte[0];

    public ByteEncoder(Object container, Object lock)
    {
    }

    public void setInput(byte[] data)
    {
        input = data;
    }

    public void process(int format) throws AppException
    {
        if (format != 2) throw new AppException(202, "Unsupported encoding format " + format + ".");
        output = mode == 1 ? Base64.getEncoder().encode(input) : Base64.getMimeDecoder().decode(input);
    }

    public byte[] getOutput()
    {
        return output;
    }
}
