/*
 * Public subclass of BaseSink that adds no members.
 */
package ZaldaRia;

public class DefaultSink extends BaseSink {
}
