package ZaldaRia;

class SetOfAttributeValuesType extends SequenceBase {

	public SetOfAttributeValuesType() {

		// ASN.1 SET tag
		tag = 49;

	}

	@Override
	protected AsnItem newElement() {

		return new AttributeValue();

	}

	@Override
	public void encode(DerEncoder out) throws AppException {
		DerEncoder content = new DerEncoder();

		for (int i = 0; i < items.size(); i++) {
			if (!(items.get(i) instanceof AttributeValue)) {
				throw new AppException(222, "Type validation error in SetOfAttributeValues.");
			}

			((AttributeValue) items.get(i)).encode(content);
		}

		content.wrap(tag);
		out.write(content.toByteArray());
	}
}
