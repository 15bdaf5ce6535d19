/*
 * Formatter that returns the part of a path after its last slash or backslash, so either separator
 * style works.
 */
package ZaldaRia;

/**
 * Path formatter getfilename(): the file name part of the path in the attribute value.
 */
public class FileNameParser extends AbstractFunction
{
    public String getInfo()
    {
        return "<rsb:info title='[rss:attr | getfilename()]' desc='Returns the file name from the path represented by the attribute value.'>" +
               "<ns prefix='Path'           name='http://www.vendor.example/formatters/path' />" +
               "<output desc='The name of the file.'/>" +
               "</rsb:info>";
    }

    @Override
    public String evaluate(String path, String[] params) throws ConnectorException
    {
        // A null or empty path yields "".
        if (StringUtils.isNullOrEmpty(path)) return "";
        // Both separators are checked: "C:\dir/sub\a.txt" gives "a.txt". Without a separator i is
        // -1 and the whole path is returned, while a trailing separator gives "".
        int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(i + 1);
    }
}
