package ZaldaRia;

//
// Set of AttributeValues in ASN syntax:
// SetOfAttributeValues ::= SET OF Value
//

class SetOfAttributeValues extends AsnSequence {

    public SetOfAttributeValues() {
        // 49 is 0x31, the ASN.1 tag of a constructed SET.
        tag = 49;
    }

    //=== Make sure only AttributeValues are accepted ===
    @Override
    public void encode(AsnWriter encoder) throws AppException {
        //=== Process attributes by type, one at a time ===
        AsnWriter tempEncoder = new AsnWriter();
        // Items are encoded into a separate writer first, so a non-AsnElement item aborts with
        // error 222 before anything reaches encoder.
        for (int i = 0; i < items.size(); i++) {
            if (!(items.get(i) instanceof AsnElement)) {
                throw new AppException(222, "Type validation error in SetOfAttributeValues.");
            }

            ((AsnElement) items.get(i)).encode(tempEncoder);
        }

        // The collected content is wrapped under the tag as one unit, only after every item is in.
        tempEncoder.wrap(tag);
        encoder.write(tempEncoder.toByteArray());
    }

    //===========================================
    // Instantiate Value from ASN data
    //===========================================

    @Override
    protected AsnElement createElement() {
        return new AsnElement();
    }

}
