/*
 * Package-private subclass of ServiceSettings that adds no members.
 */
package ZaldaRia;

class ServiceDefaults extends ServiceSettings {
}
