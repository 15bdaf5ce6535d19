/*
 * Marker interface combining AuditSink and Invocable with no members of its own.
 */
package ZaldaRia;

public interface StreamHandle extends AuditSink, Invocable {
	
}
