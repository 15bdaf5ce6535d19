/*
 * Subclass of DefaultConnector that declares no members of its own.
 */
package ZaldaRia;

class DefaultConnector2 extends DefaultConnector {

	
}
