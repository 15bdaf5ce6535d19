package ZaldaRia;

import java.util.ArrayList;
import java.util.List;

/** Base of the SQL property handlers: named properties a handler computes from a parsed statement. */
public abstract class BasePropertyHandler {

  // The names of the properties the handler computes (subclasses add theirs).
  public List<String> getPropertyNames() {
    return new ArrayList<String>();
  }

  // A property of the statement; "" when the handler has none of that name.
  public String getProperty(String name, SearchContext context) throws ConnectorException {
    return "";
  }
}
