package ZaldaRia;

//
// An ASN SEQUENCE of three values.
//

class SequenceValue extends AsnElement {

    //=== Attributes ===
    IntegerElement first = new IntegerElement();
    IntegerElement second = new IntegerElement();
    IntegerElement third = new IntegerElement();

    //=== Methods ===
    public SequenceValue() {
        tag = 48;
    }

    //===========================================
    // Serialize the element to data stream
    //===========================================

    @Override
    public void encode(AsnWriter encoder)
            throws AppException {
        //=== First write the contents to temporary encoder ===
        AsnWriter contentsEncoder = new AsnWriter();

        // Output all the values to contentsEncoder
        first.encode(contentsEncoder);
        second.encode(contentsEncoder);
        third.encode(contentsEncoder);

        //=== Finally write to specified encoder ===
        contentsEncoder.wrap(tag);
        encoder.write(contentsEncoder.toByteArray());
    }

    //===========================================
    // Read the element from ASN bytes
    //===========================================

    @Override
    protected int decodeContent(byte[] asnBytes, int currPos) {
        //=== Each value in turn; stop at the first one that fails ===

        currPos = first.decodeElement(asnBytes, currPos);
        if (!first.complete) {
            return currPos;
        }

        currPos = second.decodeElement(asnBytes, currPos);
        if (!second.complete) {
            return currPos;
        }

        currPos = third.decodeElement(asnBytes, currPos);
        if (!third.complete) {
            return currPos;
        }

        return finishDecode(asnBytes, currPos);
    }
}
