package ZaldaRia;

/** The operation interface under the name some commands implement; an operation is a CommandInfo. */
public interface Describable extends CommandInfo {
}
