package ZaldaRia;

/** Command EXECUTELOGOUT: logs the session of the given cookies out of NetSuite, else one idle pooled session of the connection's user. */
public class LogoutCommand extends BaseConnectorCommand implements RowListener {

  public String getInfo() {
    return "<rsb:info desc='Logs out of NetSuite.'>"
        + "<input name='cookies' desc='The cookies of the session to log out. Without them an idle pooled session of the user is logged out.'/>"
        + "<output name='success' desc='A boolean indicating if the logout was successful.'/>"
        + "</rsb:info>";
  }

  public void execute(RequestContext ctx) throws ConnectorException {
    initialize(ctx);
    if (!StringUtils.isNullOrEmpty(ctx.getValue("cookies"))) {
      // The operation requires cookies and fails without them, so they are passed on as an input.
      params.set("cookies", ctx.getValue("cookies"));
      runOperation(new NetSuiteLogoutOperation(), ctx, params, this);
    } else {
      // Without cookies, no logout request is sent here; the pool releases an idle session of the
      // user.
      new SessionPool().releaseSession(ctx, params);
    }
    // Success is reported on both paths; failures surface as exceptions, and an already timed-out
    // session counts as logged out.
    ctx.setOutput("success", "true");
    ctx.pushRow();
  }

  // The logout's own rows (its status, or SESSION_TIMED_OUT when the session had already ended) are not passed on.
  public void addRecord(ResultRow row) {
  }
}
