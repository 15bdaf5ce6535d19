package ZaldaRia;

/** The "language.service" of a request: the named rows of the run (_connection, _query...). */
public interface LanguageService {

  ResultRow getRow(String name);

  default ResultRow getAspect(String name) {
    return getRow(name);
  }

  default ResultRow getSection(String name) {
    return getRow(name);
  }

  default ResultRow getVariable(String name) {
    return getRow(name);
  }

  default ResultRow lookup(String name) {
    return getRow(name);
  }

  default ResultRow getItem(String name) {
    return getRow(name);
  }
}
