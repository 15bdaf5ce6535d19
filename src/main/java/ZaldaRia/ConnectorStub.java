/*
 * Concrete ConnectorBase whose no-argument constructor passes the superclass a newly created plain
 * Object.
 */
package ZaldaRia;

class ConnectorStub extends ConnectorBase{
    ConnectorStub() { super(new Object()); }
}
