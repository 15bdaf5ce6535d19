/*
 * Encodes an ASN.1 SET OF: every item is encoded into a buffer wrapped with tag 49, and any item
 * that is not an AsnElement fails with error 222.
 */
package ZaldaRia;

class SetOfAttributeValuesType extends AsnSequence {

	public SetOfAttributeValuesType() {

		// ASN.1 SET tag
		tag = 49;

	}

	@Override
	protected AsnElement createElement() {

		return new AsnElement();

	}

	@Override
	public void encode(AsnWriter out) throws AppException {
		AsnWriter content = new AsnWriter();

		for (int i = 0; i < items.size(); i++) {
			if (!(items.get(i) instanceof AsnElement)) {
				throw new AppException(222, "Type validation error in SetOfAttributeValues.");
			}

			((AsnElement) items.get(i)).encode(content);
		}

		content.wrap(tag);
		out.write(content.toByteArray());
	}
}
