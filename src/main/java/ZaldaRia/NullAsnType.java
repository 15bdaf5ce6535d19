/*
 * ASN.1 NULL element: universal tag 5 with empty content.
 */
package ZaldaRia;

class NullAsnType extends AsnElement {
  public NullAsnType() {
    tag = 5;
    value = new byte[0];
  }
}
