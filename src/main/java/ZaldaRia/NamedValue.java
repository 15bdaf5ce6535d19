/*
 * Holds a key and its string value, both starting empty, plus a handler that starts null.
 */
package ZaldaRia;

class NamedValue {
    String key = "";
    String value = "";
    ValueHandler handler = null;
}
