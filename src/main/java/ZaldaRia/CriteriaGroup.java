package ZaldaRia;

import java.util.Hashtable;

class CriteriaGroup {
  /**
   * Criteria are keyed by name, with standard and custom ones kept in separate tables.
   */
  Hashtable<String,NetsuiteSearchTranslator.SearchCriterion> entries = new Hashtable<String,NetsuiteSearchTranslator.SearchCriterion>();
  Hashtable<String,NetsuiteSearchTranslator.SearchCriterion> customEntries = new Hashtable<String,NetsuiteSearchTranslator.SearchCriterion>();
  int kind = -1;
  String searchElement = "";
}
