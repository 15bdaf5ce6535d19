/*
 * Formatter function that turns a path value into the length of that file in bytes, returned as a
 * decimal string. An empty or null value yields an empty string.
 */
package ZaldaRia;

import java.io.File;

public class FileSizeFunction extends AbstractFunction implements Function
{    
	public String getInfo()
    {
		return "<rsb:info title='[rss:attr | "+StringUtils.functionName(this)+"()]' desc='Returns the file size from the path represented by the attribute value.'>" +
			       "<ns prefix='Path'           name='http://www.vendor.example/formatters/path' />" +
			       "<output desc='The size of the file.'/>" +
			   "</rsb:info>";
    }
	
	@Override
	public String evaluate(String value, String[] moreValues) throws ConnectorException
    {
		if (StringUtils.isNullOrEmpty(value))
		{
			return "";
		}
		File file = new File(value);
	    // File.length returns 0 for a path that does not exist, so a missing file produces "0"
	    // rather than an error.
	    return ""+file.length();
    }
}
