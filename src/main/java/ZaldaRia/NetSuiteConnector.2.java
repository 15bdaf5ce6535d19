package ZaldaRia;

public class NetSuiteConnector extends BaseConnector
{

}
