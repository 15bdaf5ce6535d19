package ZaldaRia;

/** The NetSuite connector class of NetSuiteConnector.2.java, named apart from the NetsuiteConnector interface (the two names differed only in case). */
public class NetSuiteBaseConnector extends BaseConnector
{

}
