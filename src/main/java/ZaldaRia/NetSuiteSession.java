package ZaldaRia;

/** The SOAP session of the login operation, which reads its settings straight from the request. */
public class NetSuiteSession extends SoapSession {

  public NetSuiteSession(RequestContext context) {
    super(context);
  }
}
