/*
 * Declares one callback that reports an error as a numeric code plus text.
 */
package ZaldaRia;

public interface ErrorHandler {
    public void reportError(int code, String text);

}
