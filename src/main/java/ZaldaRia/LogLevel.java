package ZaldaRia;

/** Severity of a connection's log event. */
enum LogLevel {
  ERROR, INFO
}
