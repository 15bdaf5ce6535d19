/*
 * Joins Service and Invocable into one type without adding members.
 */
package ZaldaRia;

public interface ConnectionSource extends Service, Invocable {
}
