package ZaldaRia;

/** The NetSuite SOAP operation base under the name some operations extend. */
public abstract class AsyncOperation extends NetSuiteOperation {
}
