package ZaldaRia;

import java.util.Hashtable;

class SchemaCache {
  Hashtable<String,NetsuiteSearchTranslator.SearchCriterion> primaryEntries = new Hashtable<String,NetsuiteSearchTranslator.SearchCriterion>();
  Hashtable<String,NetsuiteSearchTranslator.SearchCriterion> secondaryEntries = new Hashtable<String,NetsuiteSearchTranslator.SearchCriterion>();
  int revision = -1;
  String label = "";
}
