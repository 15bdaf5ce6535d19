package ZaldaRia;

/** Base of the authentication payload builders: encodingMode -1 leaves the payload as plain text, else it is base64-encoded. */
public class AuthMechanism {

  protected int encodingMode = 0;
}
