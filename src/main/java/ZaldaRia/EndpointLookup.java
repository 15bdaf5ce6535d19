package ZaldaRia;

/** Finds an account's web services, REST and system URLs from NetSuite's REST roles list (UserRolesConnector). */
public class EndpointLookup {

  public String webServicesUrl = "";
  public String restUrl = "";
  public String systemUrl = "";

  // Leaves the URLs empty when the roles cannot be read or the account is not among them.
  public void lookup(RequestContext cxt, ResultRow props) {
    try {
      ResultRow params = new ResultRow();
      params.addAll(props);
      params.set("resturl", StringUtils.toBoolean(props.get("usesandbox"), false) ? "https://rest.sandbox.netsuite.com" : "https://rest.netsuite.com");
      ResultRow[] roles = ((ServiceHost) cxt).invoke(new UserRolesConnector(), params);
      for (int i = 0; i < roles.length; i++) {
        if (roles[i].get("account_internalId") != null && roles[i].get("account_internalId").equalsIgnoreCase(props.get("accountid"))) {
          webServicesUrl = roles[i].get("webservicesDomain");
          restUrl = roles[i].get("restDomain");
          systemUrl = roles[i].get("systemDomain");
          return;
        }
      }
    } catch (Exception ignored) {
    }
  }
}
