/*
 * Formatter that returns "true", or an ifchild argument, when the path in the first argument
 * equals or lies under the attribute value's path, and "false", or ifnotchild, otherwise; getInfo
 * returns the matching rsb:info description.
 */
package ZaldaRia;

import java.io.File;

public class PathChildFormatter extends AbstractFunction implements Function
{
	
	public String getInfo()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<rsb:info title='[rss:attr | ");
		sb.append(StringUtils.getName(this));
		sb.append("(path[, ifchild][, ifnotchild])]' ");
		sb.append("desc='Returns true (or ifchild) if the parameter value is a child of the path ");
		sb.append("represented by the attribute value, false (or ifnotchild) otherwise.'>");
		sb.append("<ns prefix='Path'           name='http://www.rssbus.com/formatters/path' />");
		sb.append("<input name='path' desc='The path to compare with the path represented by the attribute ");
		sb.append("value.' required='true' />");
		sb.append("<input name='ifchild'    desc='The optional value returned if the parameter value is a child ");
		sb.append("of the path represented by the attribute value.' default='true'  />");
		sb.append("<input name='ifnotchild' desc='The optional value returned if the parameter value is not ");
		sb.append("a child of the path represented by the attribute value.' default='false' />");
		sb.append("<output desc='The string true/false or ifchild/ifnotchild as described.'/>");
		sb.append("</rsb:info>");
		return sb.toString();
	}
	
	@Override
	public String evaluate(String value, String[] args) throws ConnectorException
	{
		// Only the path argument is required; with no arguments a ConnectorException is thrown.
		if (args.length < 1)
			throw new ConnectorException(StringUtils.getName(this), "You must set one parameter.");

		// Compare the canonical paths
		File f1 = new File(args[0]);
		File f2 = new File(value);
		
		boolean test = false;
		try {
			String p1 = f1.getCanonicalPath();
			String p2 = f2.getCanonicalPath();
			// Canonical paths are compared, and the added separator makes the prefix test match
			// whole segments: with value /a/b, /a/b/c matches and /a/bc does not, while /a/b
			// itself also counts.
			String parent = p2.endsWith(File.separator) ? p2 : p2 + File.separator;
			test = p1.equals(p2) || p1.startsWith(parent);
		} catch (Exception ex) {
			// Any failure resolving either path counts as not a child.
			test = false;
		}
		
		// Optional second and third arguments replace the default results.
		String ifChild = args != null && args.length > 1 ? args[1] : "true";
		String ifNotChild = args != null && args.length > 2 ? args[2] : "false";
		
		return test ? ifChild : ifNotChild;
		
	}	
}
