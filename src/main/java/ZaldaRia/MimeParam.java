package ZaldaRia;

import java.util.Vector;

class MimeParam
{
static private final int STATE_NAME = 0;
static private final int STATE_VALUE = 1;

private String name = "";
private String value = "";

// Traverse the string trimming characters that don't belong to the value
private static String trimAndUnquote(char[] data,int start,int end,
		boolean trim,boolean unquote)
{
 // Trim whitespace at both ends
 if (trim)
   {
	 for ( ; start < data.length; start++)
		if (! Character.isWhitespace(data[start]))
			break;
	 for ( ; end > start; end--)
		if (!Character.isWhitespace(data[end-1]))
			break;
   }

 // Remove double quotes
 if (unquote)
   {
	// At most one quote is removed from each end, after trimming, so spaces inside the quotes
	// survive: " a " gives the value with its spaces intact.
	if (start < end && data[start] == '"')
		start++;
	if (start < end && data[end-1] == '"')
		end--;
   }

 return new String(data,start,end - start);
}

public static Vector parse(String data) throws AppException
{
 return parseWithSeparator(data,';');
}

/**
 * Null or empty input yields an empty vector. The separator is not checked in name state, so
 * "a;b=c" yields the single name "a;b".
 */
public static Vector parseWithSeparator(String data,char separator)
		throws AppException
{
 Vector params = new Vector();
 // State of the parser
 int state = STATE_NAME;
 int start = 0;
 int pos = 0;
 int epos = 0;
 String name = "";
 String value = "";
 boolean encQuote = false;

 char[] arr = new char[0];
 if (data != null && data.length() > 0)
	arr = data.toCharArray();

 for (pos = 0; pos < arr.length; pos++)
   {
	char ch = arr[pos];

	switch(state)
	  {
		case STATE_NAME:
			if (ch == '=')
			  {
				// Read the name
				name = trimAndUnquote(arr,start,pos,true,false);
				start = pos+1;
				state = STATE_VALUE;
			  }
			break;
		case STATE_VALUE:
			// Quotes only toggle the state and stay in the text, so a separator inside quotes does
			// not end the value.
			if (ch == '"')
			  {
				// Enter or exit quote. Just skip the quote.
				encQuote = (encQuote) ? false : true;
			  }
			else if (ch == separator && ! encQuote)
			  {
				value = trimAndUnquote(arr,start,pos,true,true);
				MimeParam prm = new MimeParam(name,value);
				params.addElement(prm);
				start = pos + 1;
				state = STATE_NAME;
			  }
			break;
	  }
   }

 // The last value needs no trailing separator. A trailing name with no '=' is dropped.
 if (state == STATE_VALUE)
   {
	epos = pos;
	value = trimAndUnquote(arr,start,epos,true,true);
	MimeParam prm = new MimeParam(name,value);
	params.addElement(prm);
	state = STATE_NAME;
   }

 // Joins RFC 2231 continuations: "x*0*" followed by "x*1*" or "x*1", and so on, becomes one
 // parameter "x" whose value is then charset-decoded.
 for (int ppos = 0; ppos < params.size(); ppos++)
   {
	MimeParam prm = (MimeParam)params.elementAt(ppos);
	if (! prm.getName().endsWith("*0*"))
		continue;

	// Paramater continues in subsequent parameters. Determine the
	// nmae of the paramater without the "*0*".
	String basename = prm.getName();
	basename = basename.substring(0, basename.length() - 3);

	// Collect the value of all continuation parts
	StringBuffer vbuf = new StringBuffer(prm.getValue());

	// Search for the next parameter.
	int index = 1;
	// This is a single pass from the front, so a part listed before its predecessor is not joined.
	// Removing a part that sits before ppos shifts ppos back.
	for (int ipos = 0; ipos < params.size(); ipos++)
	  {
		MimeParam iprm = (MimeParam)params.elementAt(ipos);
		if (iprm.matchesName(basename + "*" + index + "*") || iprm.matchesName(basename + "*" + index))
		  {
			// Append to the current value (a part named without the trailing "*" is not encoded)
			vbuf.append(iprm.getName().endsWith("*") ? iprm.getValue() : iprm.getValue().replace("%", "%25"));
			// Remove
			params.remove(ipos);
			if (ipos < ppos)
				ppos--;
			ipos--;
			index++;
		  }
	  }
	// We have concatinated the value
	value = vbuf.toString();

	// The value follows the syntax:
	// <charset>'<lang>'<urlencoded>
	int sq1 = value.indexOf('\'',0);
	// Example: "utf-8'en'%41b" gives charset "utf-8", language "en" and bytes 'A','b'. A value
	// with fewer than two quotes throws.
	int sq2 = value.indexOf('\'',sq1+1);
	if (sq1 < 0 || sq2 < 0)
		throw new AppException("The parameter " + basename + " has no charset and language.");
	String charset = value.substring(0,sq1);
	String lang = value.substring(sq1+1,sq2);
	String values = value.substring(sq2+1);

	// Now decode this string (urldecode)
	byte[] bytes = StringUtils.toBytes(values);

	ByteStringBuilder decoded = new ByteStringBuilder();
	decoded.setCharset(charset);

	for (int idx = 0; idx < bytes.length; idx++)
	  {
		byte ch = bytes[idx];

		if (ch == '%')
		  {
			ch = StringUtils.decodeHexByte(bytes, idx+1);
			idx += 2;
		  }
		decoded.append((int) ch);
	  }
	value = decoded.getString();

	prm.setName(basename);
	prm.setValue(value);
   }

 return params;
}

public static boolean containsParam(Vector params,String name)
{
 for (int pos = 0; pos < params.size(); pos++)
   {
	MimeParam prm = (MimeParam)params.elementAt(pos);
	if (prm.matchesName(name))
		return true;
   }
 return false;
}

/**
 * The first case-insensitive match wins. A missing parameter also gives "", so use containsParam
 * to tell the two apart.
 */
public static String getParamValue(Vector params,String name)
{
 for (int pos = 0; pos < params.size(); pos++)
   {
	MimeParam prm = (MimeParam)params.elementAt(pos);
	if (prm.matchesName(name))
		return prm.getValue();
   }
 return "";
}

// Create the parameter
public MimeParam(String name,String value)
{
 this.name = name;
 this.value = value;
}

// Set the name of the parameter
public void setName(String name)
{
 this.name = name;
}

// Get the name of the parameter
public String getName()
{
 return name;
}

// Set the value of the parameter
public void setValue(String value)
{
 this.value = value;
}

// Get the value of the parameter
public String getValue()
{
 return value;
}

// Test if the name of the parameter matches the specified one
public boolean matchesName(String other)
{
 return other.equalsIgnoreCase(name);
}

// Override the ToString function to return the name=value pair.
@Override
public String toString()
{
 return name+"=\""+value+"\"";
}
}
