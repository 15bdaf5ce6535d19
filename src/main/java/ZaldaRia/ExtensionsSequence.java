/*
 * ASN.1 SEQUENCE (tag 48) of Extension items. On encode, each item writes into a separate writer,
 * which is then wrapped in the tag and copied to the output. createElement supplies Extension
 * objects for the items.
 */
package ZaldaRia;

/**
 * This class handles the ASN.1 writing of extensions.
 */
class ExtensionsSequence extends AsnSequence {
    public ExtensionsSequence() {
        super();
        tag = 48;
    }

    @Override
    public void encode(AsnWriter output) throws AppException {
        AsnWriter ext = new AsnWriter();
        // A non-Extension item throws error 222 before anything reaches the output writer.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof Extension) {
                ((Extension)items.get(i)).encode(ext);
            } else {
                throw new AppException(222, "Type validation error in Extensions.");
            }
        }
        ext.wrap(tag);
        output.write(ext.toByteArray());
    }

    @Override
    protected AsnElement createElement() {
        return new Extension();
    }
}
