package ZaldaRia;

class CompositeEncoder extends AsnElement {
  FixedWidthWriter headerEncoder = new FixedWidthWriter();
  TagEncoder tagEncoder = new TagEncoder();
  PrivateKeyOctets valueEncoder = new PrivateKeyOctets();
  OptionalElement delimiter = new OptionalElement();
  private boolean checked = false;

  public CompositeEncoder() {
    tag = 48;
    delimiter.setPresent(false);
    delimiter.tag = 160;
  }

  @Override
  public void encode(AsnWriter sink) throws AppException {
    AsnWriter tempSink = new AsnWriter();
    headerEncoder.encode(tempSink);
    tagEncoder.encode(tempSink);
    valueEncoder.encode(tempSink);
    if (delimiter.isPresent()) {
      delimiter.setTag(160);
      delimiter.encode(tempSink);
    }
    tempSink.wrap(tag);
    sink.write(tempSink.toByteArray());
  }

  @Override
  protected int decodeContent(byte[] data, int offset) {
    int ofs = offset;
    int endpos = ofs + length;
    ofs = headerEncoder.decodeElement(data, ofs);
    if (!headerEncoder.complete) return ofs;
    ofs = tagEncoder.decodeElement(data, ofs);
    if (!tagEncoder.complete) return ofs;
    ofs = valueEncoder.decodeElement(data, ofs);
    if (!valueEncoder.complete) return ofs;

    if (ofs == endpos) return finishDecode(data, ofs);

    if (!checked) {
      // not yet checked. Is there a marker?
      if (ofs >= data.length) return ofs;
      detectMarker(data, ofs);
    }

    if (delimiter.isPresent()) {
      ofs = delimiter.decodeElement(data, ofs);
    }

    return finishDecode(data, ofs);
  }

  private void detectMarker(byte[] data, int offset) {
    int marker = peekTag(data, offset);
    if (marker == 160) {
      delimiter.setPresent(true);
    }
    checked = true;
  }
}
