package ZaldaRia;

import java.io.File;
import netsuitestub.NetSuiteStub;
import org.junit.rules.ExternalResource;

/** The NetSuite stand-in a test class runs against (as its @ClassRule): a free loopback port, one user with the password secret on account TSTDRV1, role 3. */
class StandIn extends ExternalResource {

  /**
   * Absolute because the path is handed to the driver inside the connection string.
   */
  static final String SCHEMAS = new File("stubs/netsuite/schemas").getAbsolutePath();

  private final String user;
  NetSuiteStub stub;
  String baseUrl;
  String certFile;

  StandIn(String user) {
    this.user = user;
  }

  protected void before() throws Exception {
    // The folder keeps the stand-in's certificate, made once, between runs.
    stub = new NetSuiteStub(new File(System.getProperty("java.io.tmpdir"), "netsuite-stub-test"));
    stub.addUser(user, "secret", "TSTDRV1", "3", "Administrator");
    // Port 0 lets start pick a free port. The port it returns goes into the base URL.
    baseUrl = "https://127.0.0.1:" + stub.start(0);
    certFile = stub.getCertificateFile();
  }

  protected void after() {
    stub.stop();
  }

  /** The driver's connection string to the stand-in, with the schema files of stubs/netsuite/schemas. */
  String connectionString() {
    return "User=" + user + ";Password=secret;AccountId=TSTDRV1;RoleId=3;WebServiceHost=" + baseUrl.substring("https://".length())
        + ";SSLCert=" + certFile + ";NetsuiteMetadataFolder=" + SCHEMAS + ";Timeout=10";
  }
}
