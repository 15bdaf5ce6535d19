package ZaldaRia;

class ContextHelper extends OctetStringElement {
}
