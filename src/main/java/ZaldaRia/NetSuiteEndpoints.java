/*
 * Fills a property row for NetSuite web-service calls from the "_connection" aspect of the
 * language service, applying defaults and normalizing values along the way.
 * applyConnectionSettings copies credentials, proxy, firewall and behavior options, then picks the
 * webservices, rest and system base URLs from an explicit host, a named data center, URLs
 * persisted on the aspect, or a static per-account cache. Cache misses go through
 * resolveEndpoints, which performs a lookup under LOCK and falls back to fixed production or
 * sandbox hosts. The chosen URLs are written back to the aspect so later calls can reuse them.
 */
package ZaldaRia;

import java.util.Hashtable;

public class NetSuiteEndpoints {
  /**
   * Used when the aspect gives no version; it is written with underscores, the same form that
   * supplied versions are converted to.
   */
  public final static String DEFAULT_VERSION = "2013_1";

  // resolved endpoint URLs per account
  public static Hashtable webServicesUrlCache = new Hashtable();
  public static Hashtable restUrlCache = new Hashtable();
  public static Hashtable systemUrlCache = new Hashtable();
  /**
   * Monitor held while resolveEndpoints fills the three caches and while applyConnectionSettings
   * reads them back, so a reader sees one account's three URLs together.
   */
  public static String LOCK = "";

  /**
   * Requires cxt to provide a LanguageService under "language.service"; results go into props, and
   * the aspect gains _persist_ URL entries as a side effect.
   */
  public static void applyConnectionSettings(RequestContext cxt, ResultRow props) throws ConnectorException {
    LanguageService ls = (LanguageService) cxt.getService("language.service");
    ResultRow connaspect = ls.getAspect("_connection");

    StringUtils.copyProperties(props, connaspect);

    // issandbox stays false unless usesandbox is non-empty; it then selects the sandbox host names
    // and cache keys below, and props receives the parsed value as "true" or "false".
    boolean issandbox = false;
    if (!StringUtils.isEmpty(connaspect.get("usesandbox"))) {
      issandbox = StringUtils.toBoolean(connaspect.get("usesandbox"), false);
      props.set("usesandbox", issandbox + "");
    }

    String user = connaspect.get("user");
    String accountid = connaspect.get("accountid");

    if (!StringUtils.isEmpty(user)) {
      props.set("user", user);
    }

    if (!StringUtils.isEmpty(connaspect.get("password"))) {
      props.set("password", connaspect.get("password"));
    }

    if (!StringUtils.isEmpty(accountid)) {
      props.set("accountid", accountid);
    }

    // Metadata folder precedence is netsuitemetadatafolder, then location, then _defaultlocation;
    // only the last case also turns off exceptions on file writes.
    if (!StringUtils.isEmpty(connaspect.get("netsuitemetadatafolder"))) {
      props.set("netsuitemetadatafolder", connaspect.get("netsuitemetadatafolder"));
    } else if (!StringUtils.isEmpty(connaspect.get("location"))) {
      props.set("netsuitemetadatafolder", connaspect.get("location"));
    } else {
      // fall back to the default location and don't raise errors on file writes
      props.set("netsuitemetadatafolder", connaspect.get("_defaultlocation"));
      props.set("exceptiononfilewrite", "false");
    }

    // Pairs of aspect key and property key: the loop steps by two and copies each non-empty value
    // under its underscored name, so proxyserver is stored as proxy_server.
    String[] relayed = { "proxyserver", "proxy_server", "proxyport", "proxy_port", "proxyuser", "proxy_user", "proxypassword", "proxy_password",
        "proxyauthscheme", "proxy_authscheme", "firewalltype", "firewall_type", "firewallserver", "firewall_server", "firewallport", "firewall_port",
        "firewalluser", "firewall_user", "firewallpassword", "firewall_password" };
    for (int i = 0; i < relayed.length; i += 2) {
      if (!StringUtils.isEmpty(connaspect.get(relayed[i]))) {
        props.set(relayed[i + 1], connaspect.get(relayed[i]));
      }
    }

    if (!StringUtils.isEmpty(connaspect.get("roleid"))) {
      props.set("roleid", connaspect.get("roleid"));
    }

    // version uses _ instead of .
    if (!StringUtils.isEmpty(connaspect.get("version"))) {
      String ver = connaspect.get("version");
      // Replacement happens only when the first dot is past position 0, and it replaces every dot:
      // "2013.1" becomes "2013_1".
      if (ver.indexOf('.') > 0) {
        ver = ver.replace('.', '_');
      }
      props.set("version", ver);
    } else {
      // default
      props.set("version", DEFAULT_VERSION);
    }

    if (!StringUtils.isEmpty(connaspect.get("countwarningsaserrors"))) {
      props.set("countwarningsaserrors", connaspect.get("countwarningsaserrors"));
    }

    if (!StringUtils.isEmpty(connaspect.get("httptestfile"))) {
      props.set("__httptestfile", connaspect.get("httptestfile"));
    }

    // The capitalized aspect key Timeout is stored under lowercase timeout.
    if (!StringUtils.isEmpty(connaspect.get("Timeout"))) {
      props.set("timeout", connaspect.get("Timeout"));
    } else {
      // default
      props.set("timeout", "0");
    }

    if (!StringUtils.isEmpty(connaspect.get("LogoutUnknownSessions"))) {
      props.set("logoutunknownsessions", connaspect.get("LogoutUnknownSessions"));
    }

    if (!StringUtils.isEmpty(connaspect.get("warningAsError"))) {
      props.set("warningAsError", connaspect.get("warningAsError"));
    }

    if (!StringUtils.isEmpty(connaspect.get("disableMandatoryCustomFieldValidation"))) {
      props.set("disableMandatoryCustomFieldValidation", connaspect.get("disableMandatoryCustomFieldValidation"));
    }

    if (!StringUtils.isEmpty(connaspect.get("ignoreReadOnlyFields"))) {
      props.set("ignoreReadOnlyFields", connaspect.get("ignoreReadOnlyFields"));
    }

    if (!StringUtils.isEmpty(connaspect.get("useaggregatepostfix"))) {
      props.set("useaggregatepostfix", connaspect.get("useaggregatepostfix"));
    }

    String webservicesurl = "";
    String resturl = "";
    String systemurl = "";

    if (!StringUtils.isEmpty(connaspect.get("webservicehost"))) {
      String tmp = connaspect.get("webservicehost");
      if (!tmp.toLowerCase().startsWith("http://") && !tmp.toLowerCase().startsWith("https://")) tmp = "https://" + tmp;
      int epos = tmp.substring(8).indexOf('/');
      if (epos > -1) {
        epos = epos + 8;
        tmp = tmp.substring(0, epos);
      }
      webservicesurl = tmp;
    } else {
      if (!StringUtils.isEmpty(connaspect.get("datacenter"))) {
        // Known data center
        String dc = connaspect.get("datacenter");
        String domain = "";
        // A data center of "default", in any case, adds no label; otherwise the normalized name
        // plus a dot goes between the service prefix and the optional sandbox label.
        if (dc.toLowerCase().equals("default")) {
          domain = "";
        } else {
          domain = StringUtils.normalize(dc) + ".";
        }

        webservicesurl = "https://webservices." + domain + (issandbox ? "sandbox." : "") + "netsuite.com";
        resturl = "https://rest." + domain + (issandbox ? "sandbox." : "") + "netsuite.com";
        systemurl = "https://system." + domain + (issandbox ? "sandbox." : "") + "netsuite.com";
      } else {
        // See if we have the url in the persisted store:
        if (!StringUtils.isEmpty(connaspect.get("_persist_webservicesurl"))) {
          // Make sure it matches the same sandbox setting!
          if (issandbox && connaspect.get("_persist_webservicesurl").indexOf("sandbox") > 0) {
            webservicesurl = connaspect.get("_persist_webservicesurl");
            resturl = connaspect.get("_persist_resturl");
            systemurl = connaspect.get("_persist_systemurl");
          } else if (!issandbox && connaspect.get("_persist_webservicesurl").indexOf("sandbox") == -1) {
            webservicesurl = connaspect.get("_persist_webservicesurl");
            resturl = connaspect.get("_persist_resturl");
            systemurl = connaspect.get("_persist_systemurl");
          }
        }

        // Any one missing URL sends the call to the static cache, keyed by account id with
        // "-sandbox" appended so production and sandbox never share entries; this unlocked
        // containsKey is only a quick check, and resolveEndpoints repeats it under LOCK.
        if (StringUtils.isEmpty(webservicesurl) || StringUtils.isEmpty(resturl) || StringUtils.isEmpty(systemurl)) {
          if (!webServicesUrlCache.containsKey(accountid + (issandbox ? "-sandbox" : ""))) {
            resolveEndpoints(cxt, props, accountid, issandbox);
          }

          synchronized (LOCK) {
            webservicesurl = (String) webServicesUrlCache.get(accountid + (issandbox ? "-sandbox" : ""));
            resturl = (String) restUrlCache.get(accountid + (issandbox ? "-sandbox" : ""));
            systemurl = (String) systemUrlCache.get(accountid + (issandbox ? "-sandbox" : ""));
          }
        }
      }
    }

      // Whatever was chosen, including empty strings from the webservicehost path, goes both into
      // props and back to the aspect under _persist_ keys, which the persisted-URL branch reads on
      // later calls.
      props.set("webservicesurl", webservicesurl);
      connaspect.set("_persist_webservicesurl", webservicesurl);

      props.set("resturl", resturl);
      connaspect.set("_persist_resturl", resturl);

      props.set("systemurl", systemurl);
      connaspect.set("_persist_systemurl", systemurl);

      if (!StringUtils.isEmpty(connaspect.get("UseManagedSecurityAPI"))) {
        props.set("usemanagedsecurityapi", connaspect.get("UseManagedSecurityAPI"));
      }
  }

  /**
   * Performs the lookup at most once per cache key: the check and all three puts happen under
   * LOCK, so concurrent callers for one account wait and then find the entries present.
   */
  public static void resolveEndpoints(RequestContext cxt, ResultRow props, String accountid, boolean issandbox) throws ConnectorException {
    synchronized (LOCK) {
      if (!webServicesUrlCache.containsKey(accountid + (issandbox ? "-sandbox" : ""))) {
        EndpointLookup lu = new EndpointLookup();
        lu.lookup(cxt, props);

        String webserviceurl = lu.webServicesUrl;
        String resturl = lu.restUrl;
        String systemurl = lu.systemUrl;

        // If discovery fails, fall back to the default endpoints
        if (StringUtils.isEmpty(webserviceurl) && !issandbox) {
          webserviceurl = "https://webservices.netsuite.com";
          resturl = "https://rest.netsuite.com";
          systemurl = "https://system.netsuite.com";
        } else if (StringUtils.isEmpty(webserviceurl) && issandbox) {
          webserviceurl = "https://webservices.sandbox.netsuite.com";
          resturl = "https://rest.sandbox.netsuite.com";
          systemurl = "https://system.sandbox.netsuite.com";
        }

        NetSuiteEndpoints.webServicesUrlCache.put(accountid + (issandbox ? "-sandbox" : ""), webserviceurl);
        NetSuiteEndpoints.restUrlCache.put(accountid + (issandbox ? "-sandbox" : ""), resturl);
        systemUrlCache.put(accountid + (issandbox ? "-sandbox" : ""), systemurl);
      }
    }
  }

  /**
   * Reads connectionobject straight from the same "_connection" aspect, without touching props or
   * applying defaults.
   */
  public static String getConnectionObject(RequestContext cxt) throws ConnectorException {
    LanguageService ls = (LanguageService) cxt.getService("language.service");
    ResultRow connaspect = ls.getAspect("_connection");
    return connaspect.get("connectionobject");
  }
}
