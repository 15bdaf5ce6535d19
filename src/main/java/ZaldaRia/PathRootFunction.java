/*
 * Implements a path-root function: getInfo builds its description markup around the runtime name
 * from StringUtils.nameOf, and evaluate returns StringUtils.getPathRoot of the path, ignoring
 * args.
 */
package ZaldaRia;

public class PathRootFunction extends AbstractFunction implements Function {
	public String getInfo() {
		StringBuilder info = new StringBuilder();
		info
				.append("<rsb:info title='[rss:attr | ")
				.append(StringUtils.nameOf(this))
				.append("()]' desc='Returns the root directory for the specified path string.'>")
				.append("<ns prefix='Path'           name='http://www.rssbus.com/formatters/path' />")
				.append("<output desc='The root directory path.'/>")
				.append("</rsb:info>");

		return info.toString();
	}

	@Override
	public String evaluate(String path, String[] args)
			throws ConnectorException {
		// A null or empty path yields an empty string without calling getPathRoot.
		if (StringUtils.isNullOrEmpty(path)) {
			return "";
		}

		return StringUtils.getPathRoot(path);
	}
}
