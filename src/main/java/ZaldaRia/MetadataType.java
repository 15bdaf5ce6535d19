package ZaldaRia;

/** The kinds of metadata records a SQL property handler looks up (tables). */
public enum MetadataType {
  ST_TABLE
}
