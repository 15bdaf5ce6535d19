package ZaldaRia;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Base of the operations: the request context they run in and a settings view over it that falls back to the info defaults. */
public abstract class OperationBase {

  protected RequestContext context;
  protected Settings config;

  private Hashtable<String, String> defaults;

  // Sets up the settings view; with reset, the operation also forgets its request context.
  protected void initialize(boolean reset) {
    config = new Settings();
    if (reset) context = null;
  }

  /** The settings of the current request: its inputs, else the defaults the operation's info declares. */
  public class Settings {

    public String getValue(String name) {
      String value = context == null ? null : context.getValue(name);
      if (StringUtils.isNullOrEmpty(value)) {
        String def = getDefaults().get(name.toLowerCase());
        if (def != null) return def;
      }
      return value;
    }

    public String getIndexedValue(String name, int index) {
      return context == null ? null : context.getIndexedValue(name, index);
    }

    public ResultRow newSettings() {
      return new ResultRow();
    }

    // All inputs, with the info defaults for those not given.
    public ResultRow getSettings() {
      ResultRow row = new ResultRow();
      for (String name : getDefaults().keySet()) row.set(name, getDefaults().get(name));
      if (context != null) {
        ResultRow inputs = context.getRow();
        String[] names = inputs.getNames();
        for (int i = 0; i < names.length; i++) {
          if (!StringUtils.isNullOrEmpty(inputs.getValue(names[i]))) row.set(names[i], inputs.getValue(names[i]));
        }
      }
      return row;
    }
  }

  private Hashtable<String, String> getDefaults() {
    if (defaults == null) {
      defaults = new Hashtable<String, String>();
      if (this instanceof CommandInfo) {
        Matcher m = Pattern.compile("<input\\s+name=['\"]?([^'\"\\s]+)['\"]?([^>]*?)\\sdefault=['\"]([^'\"]*)['\"]").matcher(((CommandInfo) this).getInfo());
        while (m.find()) {
          if (!defaults.containsKey(m.group(1).toLowerCase())) defaults.put(m.group(1).toLowerCase(), m.group(3));
        }
      }
    }
    return defaults;
  }
}
