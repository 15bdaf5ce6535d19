/*
 * Marker interface joining DataComponent and Invocable without adding members.
 */
package ZaldaRia;

public abstract interface RecordSource extends DataComponent, Invocable {
}
