package cdata.jdbc.netsuite;

/**
 * Anchor class of the driver jar: the licence checker finds the jar's directory and class loader through it.
 */
public class netsuite2015LicenseInstaller {
  public netsuite2015LicenseInstaller() {
  }
}
