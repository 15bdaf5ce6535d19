package ZaldaRia;

//
// An ASN SEQUENCE of three values.
//

class SequenceValue extends AsnElement {

    //=== Attributes ===
    FixedWidthWriter first = new FixedWidthWriter();
    FixedWidthWriter second = new FixedWidthWriter();
    FixedWidthWriter third = new FixedWidthWriter();

    //=== Methods ===
    public SequenceValue() {
        tag = 48;
    }

    //===========================================
    // Serialize the element to data stream
    //===========================================

    @Override
    public void writeTo(AsnWriter encoder)
            throws AppException {
        //=== First write the contents to temporary encoder ===
        AsnWriter contentsEncoder = new AsnWriter();

        // Output all the values to contentsEncoder
        first.writeTo(contentsEncoder);
        second.writeTo(contentsEncoder);
        third.writeTo(contentsEncoder);

        //=== Finally write to specified encoder ===
        contentsEncoder.wrap(tag);
        encoder.write(contentsEncoder.toByteArray());
    }

    //===========================================
    // Read the element from ASN bytes
    //===========================================

    @Override
    protected int readFrom(byte[] asnBytes, int currPos) {
        //=== Each value in turn; stop at the first one that fails ===

        currPos = first.parse(asnBytes, currPos);
        if (!first.parsed) {
            return currPos;
        }

        currPos = second.parse(asnBytes, currPos);
        if (!second.parsed) {
            return currPos;
        }

        currPos = third.parse(asnBytes, currPos);
        if (!third.parsed) {
            return currPos;
        }

        return finishRead(asnBytes, currPos);
    }
}
