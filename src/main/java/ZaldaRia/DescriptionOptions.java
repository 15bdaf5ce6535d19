package ZaldaRia;

/**
 * Options of a general description (a result table built by JdbcFactory); none are set yet.
 */
public class DescriptionOptions {
}
