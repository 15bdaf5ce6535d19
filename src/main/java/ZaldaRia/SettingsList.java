package ZaldaRia;

import java.util.ArrayList;

/**
 * The driver's capability settings, each a "Name=Value" line (ConnectorConfig.CONFIG).
 */
public class SettingsList extends ArrayList<String> {
}
