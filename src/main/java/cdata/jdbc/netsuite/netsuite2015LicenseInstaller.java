package cdata.jdbc.netsuite;

import java.io.BufferedReader;
import java.io.PrintStream;

/**
 * Anchor class of the driver jar: the licence checker finds the jar's directory and class loader through it.
 * It also installs a licence (the daemon's --license): it asks for the type of licence and the details, then asks
 * the licence server to activate it.
 */
public class netsuite2015LicenseInstaller {
  public netsuite2015LicenseInstaller() {
  }

  /** Prompts for the licence, then has the licence server activate it for this machine; throws the server's refusal. */
  public void install(String nodeId, BufferedReader in, PrintStream out) throws Exception {
    out.print("Type of license (TRIAL or FULL): ");
    String type = String.valueOf(in.readLine()).trim();
    out.print("Name: ");
    String name = in.readLine();
    out.print("Email: ");
    String email = in.readLine();
    String key = "";
    if (type.equalsIgnoreCase("FULL")) {
      out.print("Product key: ");
      key = in.readLine();
    }
    out.println();
    out.println("Activating the " + type + " license for nodeid " + nodeId + "...");
    LicenseServerStandIn.activate(type, name, email, key, nodeId);
  }
}
