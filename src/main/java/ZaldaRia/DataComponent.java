package ZaldaRia;

/** Marker of the components that hold or give data. */
public interface DataComponent {
}
