/*
 * Filename filter that accepts only regular files whose name matches a wildcard pattern; the
 * pattern defaults to "*".
 */
package ZaldaRia;

import java.io.File;
import java.io.FilenameFilter;

class WildcardFilenameFilter implements FilenameFilter
{
	private String pattern = "*";
	
	public WildcardFilenameFilter()
	{
		
	}
	
	public WildcardFilenameFilter(String pattern)
	{
		this.pattern = pattern;
	}
	
	public boolean accept(File dir, String name) 
	{
	      
	    File temp = new File(dir.getAbsolutePath(), name);
	    
	    return temp.isFile() && StringUtils.wildcardMatch(name, pattern);
	}
}
