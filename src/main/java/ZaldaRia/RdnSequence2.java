package ZaldaRia;

class RdnSequence2 extends AsnSequence {
	public RdnSequence2() {
		this.tag = 48;
	}

	@Override
	public void encode(AsnWriter writer) throws AppException {
		AsnWriter contentWriter = new AsnWriter();
		for (int i = 0; i < this.components.size(); i++) {
			if (!(this.components.get(i) instanceof RdnElement)) {
				throw new AppException(222,
						"Type validation error in RDNSequence.");
			}
			((RdnElement) this.components.get(i)).encode(contentWriter);
		}
		contentWriter.wrapWithTag(this.tag);
		writer.write(contentWriter.toByteArray());
	}

	@Override
	protected AsnElement createComponent() {
		return new RdnElement();
	}
}
