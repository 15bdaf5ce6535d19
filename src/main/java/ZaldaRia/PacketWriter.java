package ZaldaRia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Builds a packet payload in memory. All integers are written little-endian, low byte first.
 */
class PacketWriter
{
    protected ByteArrayOutputStream buffer;
     
    public
    PacketWriter()
       
    {
    	this.buffer = new ByteArrayOutputStream();
	}
	
    /**
     * Length-encoded integer: below 251 it takes one byte; otherwise a prefix byte 252, 253 or 254
     * comes first, followed by 2, 3 or 8 bytes. 251 is left for writeNull. E.g. 300 is written as
     * 252, 44, 1. The bounds are exclusive, so 65535 takes the 3-byte form.
     */
    public void
	writeLength(long value)
		throws IOException
	{
		// Negative lengths are rejected with the default write error.
		if (value < 0) throwDefaultError(); 
		if (value < (int)251) 
			writeByte((int)value);
		else if (value < (int)65535)
		{
			writeByte (252);
			writeShort ((int)value);
		}
		else if (value < (int)16777215)
		{
			writeByte (253);
			writeInt24 ((int)value);
		}
		else
		{
			writeByte (254);
			writeLong (value);
		}
	}
    
    public void 
    writeNull() 
        throws IOException
    {
    	try {
        // writeLength never emits this value as a one-byte length, so a reader can tell NULL apart
        // from a length.
        writeByte(251);
    	}
    	catch(Exception ex) {
    		throwWriteError(ex);
    	}
	}
            
    public void  
    writeEncodedString(String value, int encoding) 
        throws IOException
    {
    	try {
    		byte[] buf = TextEncoding.encode(value, encoding);
    		if (buf == null) throwDefaultError();		
	        // The prefix counts encoded bytes, not characters.
	        writeLength(buf.length);
	        writeBytes(buf);
    	}
    	catch(Exception ex) {
    		throwWriteError(ex);
    	}
    }
    
    public void 
    writeCharsetString(String value, ConnectionEncoding enc) 
        throws IOException
    {
    	try {
    		byte[] buf = CharsetBytes.getBytes(value, enc.getName());
    		if (buf == null) throwDefaultError();
	        writeLength(buf.length);
	        writeBytes(buf);
        }
    	catch(Exception ex) {
    		throwWriteError(ex);
        }
    }    
    
    public void  writeTerminatedString(String value, int encoding) 
        throws IOException
    {
    	try {
    		byte[] buf = TextEncoding.encode(value, encoding);
    		if (buf == null) throwDefaultError();             
    		writeBytes(buf);
    		writeBytes(TextEncoding.getTerminator(encoding));
    	}
    	catch (Exception ex) {
    		throwWriteError(ex);
    	}
    }

    public void  
    writeTerminatedString(String value, ConnectionEncoding enc) 
        throws IOException
	{
		// Appends a '\0' character before encoding, so the terminator is encoded with the rest;
		// the int overload writes the encoding's own terminator bytes instead.
		writeRawString(value + '\0', enc);
	}

    public void 
    writeRawString(String value, int encoding) 
        throws IOException
    {
    	try {
    		byte[] buf = TextEncoding.encode(value, encoding );
    		if (buf == null) throwDefaultError();
	        writeBytes(buf);
    	}
    	catch (Exception ex) {
    		throwWriteError(ex);
    	}
    }
    
    public void 
    writeRawString(String value, ConnectionEncoding enc) 
        throws IOException
    {
    	String charset = "";
    	// A null enc falls back to iso-8859-1.
    	if (enc == null)
    		charset = "iso-8859-1";
    	else
    		charset = enc.getName();
        try {
	        byte[] buf = CharsetBytes.getBytes(value, charset);
	        if (buf == null) throwDefaultError();
	        writeBytes(buf);
        }
        catch (Exception ex) {
        	throwWriteError(ex);
        }
    }

    public void  
    writeByte(int value) 
        throws IOException
    {
        byte[] buf = new byte[]{ (byte)(255 & value) };
        writeBytes(buf);
    }
    
    public void 
    writeShort(int value) 
        throws IOException
	{
		byte[] buf = new byte[]
		{
			(byte)(255 & value),
			(byte)(255 & (value >>> 8))
		};
		writeBytes(buf);
	}
	
    public void 
    writeInt24(int value) 
        throws IOException
	{
		byte[] buf = new byte[]
		{
			(byte)(255 & value),
			(byte)(255 & (value >>> 8)),
			(byte)(255 & (value >>> 16))
		};
		writeBytes(buf);
	}
	
    public void 
    writeInt(int value) 
        throws IOException
    {
        byte[] buf = new byte[]
        {
		    (byte)(255 & value),
		    (byte)(255 & (value >>> 8)),
		    (byte)(255 & (value >>> 16)),
		    (byte)(255 & (value >>> 24))
		};
        writeBytes(buf);
    }
    
    public void 
    writeLong(long value) 
        throws IOException
    {
        byte[] buf = new byte[]
        {
		    (byte)(255 & value),
		    (byte)(255 & (value >>> 8)),
		    (byte)(255 & (value >>> 16)),
		    (byte)(255 & (value >>> 24)),
		    (byte)(255 & (value >>> 32)),
		    (byte)(255 & (value >>> 40)),
		    (byte)(255 & (value >>> 48)),
		    (byte)(255 & (value >>> 56))
		};
        writeBytes(buf);
    }
    
    public void 
    writeFloat(float value) 
        throws IOException
    {
        // ByteBuffer writes big-endian by default; reversing makes the output little-endian like
        // the integer writers.
        byte[] buf =  ByteBuffer.allocate(4).putFloat(value).array();
        buf = reverseBytes(buf);
        writeBytes(buf);
    }    
    
    public void 
    writeDouble(double value) 
        throws IOException
    {
        byte[] buf =  ByteBuffer.allocate(8).putDouble(value).array();
        buf = reverseBytes(buf);
        writeBytes(buf);
    }    

    public void 
    writeBytes(byte[] value) 
        throws IOException
    {
        try
        {
            buffer.write(value);
        } 
        catch (IOException ex) { 
            throwWriteError(ex);
        }
    }
    
    public byte[] 
    reverseBytes(byte[] bytes) 
    { 
       byte[] ret = new byte[bytes.length]; 
       for (int k=0; k < bytes.length; k++) 
          ret[k] = bytes[bytes.length - k - 1]; 
          return ret; 
    } 
      
    /**
     * Prefixes a 4-byte header: the payload length in 3 little-endian bytes, then seqnum. E.g. a
     * 5-byte payload with seqnum 1 gives 5, 0, 0, 1. Only the low 24 bits of the length are kept,
     * and the buffer is not cleared.
     */
    public byte[] 
    toPacket(byte seqnum)
    {
        int length = this.buffer.size();
        byte[] b = new byte[]
        {
            (byte)(255 & length),
            (byte)(255 & (length >>> 8)),
            (byte)(255 & (length >>> 16)),
            seqnum
        };
        ByteArrayOutputStream buf = new ByteArrayOutputStream(); 
        try {
            buf.write(b); 
            buf.write(this.buffer.toByteArray());
        }
        catch (IOException ex) { }
        return buf.toByteArray();
    }

    public byte[] 
    toByteArray()
    { return this.buffer.toByteArray(); }

    private void
	throwDefaultError()
        throws IOException
	{
	    throwWriteError((Exception)null);
	}
	
    /**
     * Only the message of ex is kept; a null ex gives the default message.
     */
    private void
    throwWriteError(Exception ex)
        throws IOException
    {
        throw (ex != null) 
			? new IOException(ex.getMessage()) 
			: new IOException(NetsuiteErrorFactory.format("Cannot write bytes to the stream."));
    }
}

interface PacketStreamWriter {
  void setPacketSize(int packetSize);

  void flush(boolean ensureFlush) throws IOException;

  void writePacket(DataPacket packet) throws IOException, AppException;

  void startPacket() throws AppException, IOException;

  void setIncreaseSequence(boolean increaseSequence);

  void write(byte[] bytes, int offset, int length) throws IOException;

  void write(int value) throws IOException;

  void finishPacket() throws AppException, IOException;

  void close() throws IOException;

  void setCharset(String charset);

  void setTotalLength(long total);
}
