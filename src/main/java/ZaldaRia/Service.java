package ZaldaRia;

/** Marker of the components that provide a service. */
public interface Service {
}
