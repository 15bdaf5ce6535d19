/*
 * Parses a JSON text into a tree of nodes that keep only each value's start and end offsets in the
 * text plus member names, then walks that tree by path and hands back raw text spans. parse must
 * run first; it drives the shared cursor pos through recursive readValue and readString calls and
 * resets the selection to the root. select changes the selection only if it throws nothing, and
 * getValue and getChildCount read that selection.
 */
package ZaldaRia;

import java.util.ArrayList;
import java.util.List;

/** A parsed JSON text read by paths (/json, /json/[2]/account/name); a selected value is given back as its raw JSON text. */
public class JsonDocument {

  // One value: its raw text span and, for objects and arrays, its members in order.
  private static class Node {
    /**
     * Member name for object members, null for array elements, and "json" for the root; select
     * matches path steps against it.
     */
    String name;
    /**
     * Offsets into text with end exclusive, so a string value's span keeps its quotes and escapes.
     */
    int start, end;
    List<Node> children = new ArrayList<Node>();
  }

  private String text;
  private Node root;
  private Node selected;
  private int pos;

  public void parse(String json) throws ConnectorException {
    text = json == null ? "" : json;
    pos = 0;
    root = readValue("json");
    skipSpace();
    if (pos < text.length()) throw error("Unexpected text after the JSON value");
    selected = root;
  }

  // Selects the value at the path: names step into object members, [n] (1-based) into the n-th member.
  public void select(String path) throws ConnectorException {
    // at stays null until the leading "json" step; a path with no non-empty steps, such as "/",
    // leaves the selection null, so getValue gives "" and getChildCount 0.
    Node at = null;
    for (String step : path.split("/")) {
      if (step.length() == 0) continue;
      if (at == null) {
        if (root == null || !step.equals("json")) throw new ConnectorException("JSON", "The path " + path + " was not found.");
        at = root;
        continue;
      }
      Node next = null;
      if (step.startsWith("[") && step.endsWith("]")) {
        // Indexes are 1-based: for {"a":[1,2]}, /json/a/[2] selects the span "2"; an out-of-range
        // index falls through to the not-found error.
        int i = Integer.parseInt(step.substring(1, step.length() - 1));
        if (i >= 1 && i <= at.children.size()) next = at.children.get(i - 1);
      } else {
        // With duplicate member names, the first in text order wins.
        for (Node c : at.children) if (step.equals(c.name)) { next = c; break; }
      }
      if (next == null) throw new ConnectorException("JSON", "The path " + path + " was not found.");
      at = next;
    }
    selected = at;
  }

  public String getValue() {
    return selected == null ? "" : text.substring(selected.start, selected.end);
  }

  public int getChildCount() {
    return selected == null ? 0 : selected.children.size();
  }

  private ConnectorException error(String msg) {
    return new ConnectorException("JSON", msg + " at position " + pos + ".");
  }

  private void skipSpace() {
    while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
  }

  private Node readValue(String name) throws ConnectorException {
    skipSpace();
    if (pos >= text.length()) throw error("Unexpected end of JSON");
    Node n = new Node();
    n.name = name;
    n.start = pos;
    char c = text.charAt(pos);
    if (c == '{' || c == '[') {
      char close = c == '{' ? '}' : ']';
      pos++;
      skipSpace();
      if (pos < text.length() && text.charAt(pos) == close) {
        pos++;
      } else {
        while (true) {
          String member = null;
          if (c == '{') {
            skipSpace();
            int s = pos;
            // Only member names are unescaped; values keep their raw text.
            readString();
            member = unquote(text.substring(s, pos));
            skipSpace();
            if (pos >= text.length() || text.charAt(pos) != ':') throw error("Expected ':'");
            pos++;
          }
          n.children.add(readValue(member));
          skipSpace();
          if (pos < text.length() && text.charAt(pos) == ',') { pos++; continue; }
          if (pos < text.length() && text.charAt(pos) == close) { pos++; break; }
          throw error("Expected ',' or '" + close + "'");
        }
      }
    } else if (c == '"') {
      readString();
    } else {
      while (pos < text.length() && ",}] \t\r\n".indexOf(text.charAt(pos)) < 0) pos++;
      String word = text.substring(n.start, pos);
      if (!word.matches("true|false|null|-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?")) throw error("Invalid value '" + word + "'");
    }
    n.end = pos;
    return n;
  }

  private void readString() throws ConnectorException {
    if (pos >= text.length() || text.charAt(pos) != '"') throw error("Expected a string");
    pos++;
    while (pos < text.length() && text.charAt(pos) != '"') {
      // A backslash skips the next character, so an escaped quote does not end the string.
      if (text.charAt(pos) == '\\') pos++;
      pos++;
    }
    if (pos >= text.length()) throw error("Unterminated string");
    pos++;
  }

  private static String unquote(String s) {
    return StringUtils.unescape(s.substring(1, s.length() - 1));
  }
}
