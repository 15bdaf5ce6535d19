package ZaldaRia;

class ConnectorStub extends ConnectorBase{
}
