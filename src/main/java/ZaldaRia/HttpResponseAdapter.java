package ZaldaRia;

import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * Represents the response from the connector.
 */
class HttpResponseAdapter implements HttpResponseSink
{
	private HttpServletResponse          response;
	private static int                   DEFAULT_BUFFER_SIZE     = 1024;
	private int                          statusCode              = HttpServletResponse.SC_OK;
    private String                       statusMessage           = "OK";
    
	public HttpResponseAdapter(HttpServletResponse response)
	{
		this.response = response;
	}
	
	HttpServletResponse getResponse()
	{
		return response;
	}
	
	/**
	 * Add a header to the response.
	 * 
	 * @param key		The key of the header field.
	 * @param value		The value of the header field.
	 */
	public void addHeader(String key, String value)
	{
		response.addHeader(key, value);
	}
	
	public void flush()
	{
	}
	
	public void setStatus(int code, String message)
	{
		response.setStatus(code, message);
	}
	
	/**
	 * Adds the cookie with key ,,name,, and value ,,value,, to the response.
	 * 
	 * @param name		The name of the cookie.
	 * @param value		The value of the cookie.
	 */
	public void addCookie(String name, String value)
	{
		Cookie  cookie;		
		
		cookie = new Cookie(name, value);
		response.addCookie(cookie);
	}
	
	/**
	 * True if the response is buffered.
	 * 
	 * @return	boolean True if the response is buffered.
	 */
	public boolean isBuffered()
	{
		// "Buffered" means only a buffer larger than DEFAULT_BUFFER_SIZE (1024). A size of exactly
		// 1024 counts as unbuffered.
		return response.getBufferSize() > DEFAULT_BUFFER_SIZE;
	}
	
	public String getRedirectUrl()
	{
		return null;
	}
	
	/**
	 * Enables or disables buffering.
	 * 
	 * @param	value	boolean True enables buffering.
	 */
	public void setBuffered(boolean value)
	{
		if (value && !isBuffered())
		{
			// Enabling uses 4096 bytes. The servlet API rejects setBufferSize once body content
			// has been written, so call this first.
			response.setBufferSize(DEFAULT_BUFFER_SIZE * 4);
		}
		if (!value && isBuffered())
		{
			// Shrinking to exactly 1024 makes isBuffered() report false afterwards.
			response.setBufferSize(DEFAULT_BUFFER_SIZE);
		}
	}
	
	/**
	 * Redirect the browser to the URL specified by ,,url,,
	 * 
	 * @param	url		The destination of the HTTP redirect.
	 */
	public void redirect(String url) throws IOException
	{
		// Sends a 302 with a Location header and no body, and asks the client to close the
		// connection.
		response.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
		response.setHeader("Location", url);
		response.setHeader("Connection", "close");
	}
	
	public void setStatusCode(int statusCode)
	{
	    // The field is kept, but getStatusCode() reads the status back from the servlet response.
	    this.statusCode = statusCode;
	    response.setStatus(statusCode);
    }
	
	/**
	 * Returns the current HTTP status code.
	 * 
	 * @return		The HTTP status code.
	 */
	public int getStatusCode()
	{
	    return response.getStatus();
    }
	
	public void setStatusMessage(String message)
	{
	    // Changes only the message and keeps whatever status code the response already has.
	    this.response.setStatus(response.getStatus(), message);
    }
	
	/**
	 * Streams a local file into the response body. The file stream is closed even when a read or
	 * write fails.
	 */
	public void writeFile(String file) throws IOException
	{
		int   count;
		byte[]  buffer = new byte[4086];
		FileInputStream fio = new FileInputStream(file);
		try
		{
			// read() returns -1 at end of file, which ends the loop.
			while( (count = fio.read(buffer)) > 0) 
			{
				response.getOutputStream().write(buffer, 0, count);	
			}
		}
		finally
		{
			fio.close();
		}
	}
}
