/*
 * Returns the extension of the file name in a path, dot included, or an empty string for an empty
 * path or a name without a dot.
 */
package ZaldaRia;

/**
 * Gets the file extension for the path represented by the attribute value.
 * 
 */
 
public class 
FileExtensionFunction extends AbstractFunction
	implements Function 
{
	public String 
	getInfo() 
	{
		StringBuilder b = new StringBuilder();
		b.append("<rsb:info title='[rss:attr | ").append(StringUtils.nameOf(this)).append("()]'");
		b.append(  " desc='Returns the file extension from the path represented by the attribute value.'>");
		b.append("<ns prefix='Path'           name='http://www.vendor.example/formatters/path' />");
		b.append("<output desc=\"The extension of the file; i.e., '.htm'.\"/>");
		b.append("</rsb:info>");
		return b.toString();
	}

	@Override
	public String 
	evaluate(String path, String[] params)
		throws ConnectorException
	{
		if (StringUtils.isNullOrEmpty(path)) return("");
		FileNameParser inst = new FileNameParser();
		String fileName = inst.evaluate(path, null);
		// The last dot wins: a parsed name of 'a.tar.gz' returns '.gz'.
		int i = fileName.lastIndexOf('.');
		if (i < 0) return("");
		return(fileName.substring(i));
	}
}
