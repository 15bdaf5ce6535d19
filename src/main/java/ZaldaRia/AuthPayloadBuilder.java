package ZaldaRia;

class AuthPayloadBuilder extends AuthMechanism {

  public String buildAuthPayload(String userName, String password, String authToken) {
    if (!authToken.startsWith("Bearer ")) {
      authToken = "Bearer " + authToken;
    }

    // fields are separated by \u0001 and the payload ends with two of them
    String buffer = "user=" + userName + (char) 1 + "auth=" + authToken + (char) 1 + (char) 1;
    if (encodingMode != -1) {
      buffer = StringUtils.toText(StringUtils.encode(StringUtils.toBytes(buffer), false));
    }

    return buffer;
  }
}
