package ZaldaRia;

class NullAsnType extends AsnValueType {
}
