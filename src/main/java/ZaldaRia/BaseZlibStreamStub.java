/*
 * Declares a package-private subclass of DeflaterStreamBase that adds no members.
 */
package ZaldaRia;

class BaseZlibStreamStub extends DeflaterStreamBase {

}
