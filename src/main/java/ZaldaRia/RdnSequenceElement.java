/*
 * Encodes an RDNSequence under tag 48, the ASN.1 SEQUENCE tag: its RdnElement items are encoded in
 * order into a buffer, which is wrapped and then written.
 */
package ZaldaRia;

class RdnSequenceElement extends AsnSequence {
	public RdnSequenceElement() {
		this.tag = 48;
	}

	@Override
	public void encode(AsnWriter writer) throws AppException {
		AsnWriter contentWriter = new AsnWriter();
		for (int i = 0; i < this.items.size(); i++) {
			// A wrong item type throws before anything reaches writer.
			if (!(this.items.get(i) instanceof RdnElement)) {
				throw new AppException(222,
						"Type validation error in RDNSequence.");
			}
			((RdnElement) this.items.get(i)).encode(contentWriter);
		}
		contentWriter.wrap(this.tag);
		writer.write(contentWriter.toByteArray());
	}

	@Override
	protected AsnElement createElement() {
		return new RdnElement();
	}
}
