package ZaldaRia;

class DefaultHashHolder  extends sha {
}
