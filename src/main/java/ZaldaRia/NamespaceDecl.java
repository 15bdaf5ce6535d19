package ZaldaRia;

class NamespaceDecl {
	String prefix;
	String declaration;
	String uri;
	
	public NamespaceDecl() {
		prefix = null;
		declaration = null;
		uri = null;
	}
	
	public NamespaceDecl(String xmlnsDirective) {
		prefix = null;
		declaration = null;
		uri = null;
		parse(xmlnsDirective);
	}
	
	/**
	 * Unlike parse, the prefix here is neither lowercased nor checked for legal characters. On
	 * null or empty input, every field is left null.
	 */
	public String setNamespace(String prefix, String uri) {
		reset();
		
		if ((prefix == null) || (uri == null) || prefix.equals("") || uri.equals(""))
		{
			return null;
		}
		this.prefix = prefix;
		this.uri = uri;
		
		this.declaration = "xmlns:" + prefix + "=\"" + uri + "\"";
		
		return this.declaration;
	}
	
	private void reset() {
		prefix = null;
		uri = null;
		declaration = null;
	}
	
	/**
	 * Any input not starting with "xmlns:" or lacking a prefix and a URI leaves every field null.
	 * For example, xmlns:Ab="u" gives prefix "ab" and URI "u".
	 */
	public void parse(String xmlnsDirective) {
		reset();
		if ((xmlnsDirective == null) || xmlnsDirective.equals("")) return;

		boolean readingPrefix = true;
		int len = xmlnsDirective.length();
		
		/* 
		 * The format of the expected input is:
		 * 
		 * xmlns:prefix="uri"
		 */
		if ((len <= 6) || (!xmlnsDirective.substring(0,6).equals("xmlns:")))
		{
			return;
		}
		scan:
		for (int pos = 6; pos < len; pos++) {
			char ch = xmlnsDirective.charAt(pos);
			
			switch (ch) {
				// Once the prefix is done, an '=' falls through to default and becomes part of the
				// URI.
				case '=': if (readingPrefix) {
					// Skip an opening quote and leave out the closing one
					if (pos + 1 < len && xmlnsDirective.charAt(pos + 1) == '"'){
					    	pos++;
					    	// Shortening len drops the last character, whatever it is, on the
					    	// basis that it is the closing quote.
					    	len--;
					}
					
					// The prefix ends at '='
					readingPrefix = false;
					break;
				}
				// An '=' after the prefix is part of the URI
				default: {
					// Are we reading the prefix?
					if (readingPrefix){
						if (prefix == null) prefix = "";
						// Prefix chars are letters (lowercased) and digits; anything else ends the scan
						if ((ch >= 'A') && (ch <= 'Z')) {
							prefix += (char)(ch + 32);
						} else if (((ch >= 'a') && (ch <='z')) || ((ch >= '0') && (ch <= '9'))) {
							prefix += ch;
						} else {
							// A prefix character outside [A-Za-z0-9], such as in "xmlns:a-b=x",
							// stops the scan with the URI still null, so everything resets.
							break scan;
						}
					} else {
						// We are not reading the prefix. so we must be reading the URI.
						if (uri == null) uri = "";
						uri += ch;
					}
				}
			}
		}
		// An empty URI, as in xmlns:a="", leaves uri null and resets all fields.
		if ((prefix == null) || (uri == null)) {
			reset();
		} else {
			declaration = "xmlns:" + prefix + "=" + "\"" + uri + "\"";
		} 
	}
}
