package cdata.jdbc.netsuite;

/**
 * A stand-in for the maker's licence server, which is not part of this build: it refuses every activation, so
 * no licence is ever activated or written.
 */
class LicenseServerStandIn {
  static void activate(String type, String name, String email, String productKey, String nodeId) throws Exception {
    throw new Exception("The license server refused to activate the license: this build's license server is a stand-in that activates no license.");
  }
}
