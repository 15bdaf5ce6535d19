/*
 * ASN.1 SEQUENCE of a version, an algorithm identifier, private key octets and an optional [0]
 * attributes element. encode writes the children into a temporary writer, wraps them under the
 * sequence tag and emits the bytes; decodeContent decodes the children in order and inspects the
 * next tag once to see whether attributes follow.
 */
package ZaldaRia;

class PrivateKeyInfo extends AsnElement {
  IntegerElement version = new IntegerElement();
  AlgorithmIdentifier privateKeyAlgorithm = new AlgorithmIdentifier();
  PrivateKeyOctets privateKey = new PrivateKeyOctets();
  OptionalElement attributes = new OptionalElement();
  private boolean checked = false;

  public PrivateKeyInfo() {
    // 48 is the constructed SEQUENCE tag; 160 is the context-specific constructed [0] tag, and
    // attributes start absent until decoding sees it.
    tag = 48;
    attributes.setPresent(false);
    attributes.tag = 160;
  }

  @Override
  public void encode(AsnWriter sink) throws AppException {
    AsnWriter tempSink = new AsnWriter();
    version.encode(tempSink);
    privateKeyAlgorithm.encode(tempSink);
    privateKey.encode(tempSink);
    if (attributes.isPresent()) {
      attributes.setTag(160);
      attributes.encode(tempSink);
    }
    tempSink.wrap(tag);
    sink.write(tempSink.toByteArray());
  }

  @Override
  protected int decodeContent(byte[] data, int offset) {
    int ofs = offset;
    int endpos = ofs + length;
    ofs = version.decodeElement(data, ofs);
    // A child that is not yet complete stops this call at the offset reached, leaving the later
    // children undecoded.
    if (!version.complete) return ofs;
    ofs = privateKeyAlgorithm.decodeElement(data, ofs);
    if (!privateKeyAlgorithm.complete) return ofs;
    ofs = privateKey.decodeElement(data, ofs);
    if (!privateKey.complete) return ofs;

    // Content that ends right after the key holds no attributes.
    if (ofs == endpos) return finishDecode(data, ofs);

    // checked limits the marker test to one per instance; if the data ends before the next tag,
    // the test is left for a later call.
    if (!checked) {
      // not yet checked. Is there a marker?
      if (ofs >= data.length) return ofs;
      detectMarker(data, ofs);
    }

    if (attributes.isPresent()) {
      ofs = attributes.decodeElement(data, ofs);
    }

    return finishDecode(data, ofs);
  }

  private void detectMarker(byte[] data, int offset) {
    int marker = peekTag(data, offset);
    if (marker == 160) {
      attributes.setPresent(true);
    }
    checked = true;
  }
}
