/*
 * Declares a package-private subclass of SessionBase that adds no members.
 */
package ZaldaRia;

class BaseSessionStub extends SessionBase {

}
