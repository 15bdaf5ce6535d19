package ZaldaRia;

/**
 * Implements wildcard matching useful for comparing a string with a user-entered 
 * wildcard-pattern.
 * The following special symbols can be used:
 * 
 * Part: Description
 * &lt;....&gt;: Any one of the characters between &lt;&gt;
 * &lt;a-z&gt;: Any one of the characters between a and z.
 * ?: any single character.
 * *: any number of characters.
 */
public class Glob {
static char NEGATE_CHAR = '^', CLASS_OPEN = '<', CLASS_CLOSE = '>';
    
	/**
	 * Both sides are lowercased, so class members and range ends are compared in lower case too.
	 */
	public static boolean matchIgnoreCase(String text, String pattern) {
		return matchGlob(text.toLowerCase(), pattern.toLowerCase());
	}
	
	/**
	   Matches String s2, one could contain wildcards to its pattern to String s1.
	   A wildcard is the asterisk (*) or question mark (?).
	   An s2 character can also be wrapped inside the &lt;&gt; character 1 or more times.
	   There are two possibilities:
	   	1. Then the condition will be true if the next character of s1 is 
	   	   in the set of characters between the &lt;&gt;.
	   	2. If there is a range between the &lt;&gt;, then only one character must be between the range to be true.
	   @param s1 String one for comparing.
	   @param s2 String for comparing against.
	   @return If the wildcard String matches String s1.
	   <BR>Example: matchGlob("abc", "&lt;ab&gt;b&lt;c&gt;") returns true.
	*/
	public static boolean matchGlob(String s1, String s2) {
	   int pos1 = 0, pos2 = 0;
	   boolean ok;
	   while(s2.length() != pos2) {
		   // The text is used up but the pattern is not. Only '*' can still match an empty
		   // remainder.
		   if (s1.length() == pos1 && s2.charAt(pos2) != '*') {
			   return false;
		   }
		   if (s2.charAt(pos2) == '*') {
			   // A trailing '*' matches whatever text is left.
			   if (s2.length() == ++pos2) { 
				   return true;
			   }
			   ok = false;
			   // Tries the rest of the pattern against each suffix of the text, longest first. For
			   // "abc" against "*c" it tries "abc", then "bc", then matches at "c".
			   while (ok == false) {				
				   ok = matchGlob(s1.substring(pos1), s2.substring(pos2));
				   // Post-increment: fails only after the empty suffix has also been tried.
				   if (ok == false && s1.length() == pos1++) {
					   return false;
				   }
			   }
			   // The recursive call has matched the whole remainder, so nothing is left to check
			   // here.
			   return true;			   
		   } else if (s2.charAt(pos2) == '?') {
			   pos1++;
			   pos2++;
		   } else if (s2.charAt(pos2) == CLASS_OPEN) {
			   ok = false;
			   while (++pos2 == s2.length() || s2.charAt(pos2) != CLASS_CLOSE) {
				   if (s2.length() == pos2) {
					   return false;
				   }
				   if (s2.charAt(pos2) == s1.charAt(pos1)) {
					   ok = true;
					   while (s2.length() == pos2 || s2.charAt(pos2) != CLASS_CLOSE) {
						   if (s2.length() == pos2) { 
							   pos2--; break; 
						   }
						   pos2++;
					   }
					   break;
				   } else {
					   if (pos2 + 1 < s2.length() && s2.charAt(pos2 + 1) == '-') {
						   if (s2.length() <= pos2 + 2) {
							   return false;
						   }
						   char val = s2.charAt(pos2 + 2);
						   if ((s2.charAt(pos2) <= s1.charAt(pos1) &&
						     val >= s1.charAt(pos1)) || (s2.charAt(pos2) >= s1.charAt(pos1) &&
								  val <= s1.charAt(pos1))) {
							   ok = true; 
							   while (s2.length() == pos2 || s2.charAt(pos2) != CLASS_CLOSE) {
								   if (s2.length() == pos2) { 
									   pos2--; break; 
								   }
								   pos2++;
							   }
							   break;
						   }
						   // Skips the dash and the range end; the loop's ++pos2 then moves to the
						   // next class member.
						   pos2 += 2;
					   }
				   }
			   }
			   if (ok == false) {
				   return false;
			   }
			   // pos2 sits on the closing '>'. Step past it and consume the one text character the
			   // class matched.
			   pos2++;
			   pos1++;
		   } else {
				   if (s2.charAt(pos2) != (s1.charAt(pos1))) {
					   return false;
				   }
				   pos1++;
				   pos2++;
		   }
	   }
	   // The pattern is used up, so it matches only if the text is fully consumed too.
	   return s1.length() == pos1;
	}
}
