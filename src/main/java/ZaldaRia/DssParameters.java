package ZaldaRia;

//
// Dss-Parms ::= SEQUENCE { p INTEGER, q INTEGER, g INTEGER }
//

class DssParameters extends AsnElement {

    //=== Attributes ===
    IntegerElement p = new IntegerElement();
    IntegerElement q = new IntegerElement();
    IntegerElement g = new IntegerElement();

    //=== Methods ===
    public DssParameters() {
        // 48 is the ASN.1 tag of a constructed SEQUENCE.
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
        p.encode(contentsEncoder);
        q.encode(contentsEncoder);
        g.encode(contentsEncoder);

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

        currPos = p.decodeElement(asnBytes, currPos);
        // On an incomplete value, return its position at once and leave later fields undecoded.
        if (!p.complete) {
            return currPos;
        }

        currPos = q.decodeElement(asnBytes, currPos);
        if (!q.complete) {
            return currPos;
        }

        currPos = g.decodeElement(asnBytes, currPos);
        if (!g.complete) {
            return currPos;
        }

        // Reached only after all three integers decoded completely.
        return finishDecode(asnBytes, currPos);
    }
}
