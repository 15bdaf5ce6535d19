/*
 * Keeps settings in memory as a tree and can load it from an XML file or save it back. Keys are
 * stored in lowercase. Each entry in children is either a SettingValue leaf or a nested
 * SettingsTree. Repeated names get a "[n]" suffix counted in nameCounts, so a second "server" is
 * stored as "server[2]". Only the no-argument and boolean constructors set a file path; a tree
 * built from a root name has none, so load and save do nothing on it.
 */
package ZaldaRia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class SettingsTree {
	private String filePath;
	private String rootName;
	/**
	 * Values are either SettingValue leaves or nested SettingsTree nodes, keyed by lowercase name
	 * plus any "[n]" suffix.
	 */
	private Hashtable children = new Hashtable();
	/**
	 * Number of entries added so far for each lowercase name; it decides the next "[n]" suffix.
	 */
	private Hashtable nameCounts = new Hashtable();
	
	public SettingsTree() throws Exception {
		this(true);
	}
	
	public SettingsTree(boolean loadName) throws Exception {
		// Uses a fixed file name and root element name; passing true loads the file straight away.
		setRootName("RSSBus.SQLBroker.xml", "RSSBusSQLBroker");
		if (loadName) load();
	}
	
	public SettingsTree(String rootName) {
		setRootName(null, rootName);
	}
	
	public void load() throws Exception {
		if (filePath == null || filePath.length() <= 0) return;
		// The maps are reset before the file check, so loading when the file is missing leaves an
		// empty tree.
		children = new Hashtable();
		nameCounts = new Hashtable();
		FileInputStream strm = null;		
		try {
			if (!new File(filePath).exists()) return;
			XmlParser parser = new XmlParser(this, this);
			parser.setBuildDom(true);
			strm = new FileInputStream(filePath);
			// The whole file is read with a single read call, into a buffer sized from
			// available().
			byte[] data = new byte[strm.available()];
			strm.read(data, 0, data.length);
			parser.parseXml(StringUtils.bytesToString(data));
			loadNodes(parser, "/" + rootName + "/");
		}
		finally {
			if (strm != null) strm.close(); strm = null;
		}
	}
	
	public void save() throws Exception {
		if (filePath == null || filePath.length() <= 0) return;
		FileOutputStream strm = null;
		
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
			// Entries are written in Hashtable enumeration order, which need not match the order
			// they were loaded in.
			writeNode(sb, "", rootName, children);
			File xmlFile = new File(filePath);
			// Any existing file is deleted and missing parent folders are created before writing.
			if (xmlFile.exists()) xmlFile.delete();
			new File(xmlFile.getAbsoluteFile().getParent()).mkdirs();
			strm = new FileOutputStream(filePath);
			byte[] data = StringUtils.stringToBytes(sb.toString());
			strm.write(data, 0, data.length);
		}
		finally {
			if (strm != null) strm.close(); strm = null;
		}
	}
	
	public int getCount(String key) {
		key = key.toLowerCase();
		if (nameCounts.containsKey(key)) return (Integer)nameCounts.get(key.toLowerCase());
		else return 0;
	}
	
	public SettingsTree getChild(String key) {
		return getChildAt(key, 0);
	}
	
	public SettingsTree getChildAt(String key, int index) {
		// Index 0 uses the plain key and index n uses "key[n+1]", matching the naming in addChild
		// and loadNodes; getChildAt("server", 1) looks up "server[2]".
		if (index > 0) key += "[" + (index + 1) + "]";
		return (SettingsTree)children.get(key.toLowerCase());
	}
	
	public SettingsTree addChild(String key) {
		String sKey = key.toLowerCase();
		SettingsTree se = new SettingsTree(key);
		int cnt = getCount(key);
		// The count rises before the key is formed, so the first child gets the plain key and the
		// second gets "[2]".
		nameCounts.put(sKey, cnt + 1);
		if (cnt > 0) sKey += "[" + (cnt + 1) + "]";
		children.put(sKey, se);
		return se;
	}
	
	public String getValue(String key) {
		return getValueOrDefault(key, null);
	}
	
	public String getValueOrDefault(String key, String def) {
		key = key.toLowerCase();
		// Returns def only when the lowercase key is absent.
		if (children.containsKey(key)) return ((SettingValue)children.get(key)).value;
		else return def;
	}
	
	public int getInt(String key, int def) {
		String s = getValue(key);
		if (s == null) return def;
		try {
			if (s == null) return def;
			else return Integer.parseInt(s);
		}
		catch (Exception ex) {
			return def;
		}
	}
	
	public boolean getBoolean(String key, boolean def) {
		String s = getValue(key);
		if (s == null) return def;
		try {
			// parseBoolean does not throw; any text other than "true", in any case, gives false,
			// so def is used only when the key is missing.
			return Boolean.parseBoolean(s);
		}
		catch (Exception ex) {
			return def;
		}
	}
	
	public boolean isRunAsService() {
		return getBoolean("RunAsAService", false);
	}
	
	public void setValue(String key, String value) {
		// Replaces any entry under the lowercase key and leaves nameCounts unchanged; the
		// original-case key is kept as the element name for save.
		children.put(key.toLowerCase(), new SettingValue(key, value));
	}
	
	public void setBoolean(String key, boolean value) {
		setValue(key, value ? "true" : "false");
	}
	
	public void setInt(String key, int value) {
		setValue(key, "" + value);
	}
	
	private void setRootName(String fName, String rName) {
		filePath = fName;
		rootName = rName;
	}
	
	private void loadNodes(XmlParser parser, String path) {
		parser.setXPath(path);
		// XPath child positions start at 1. Because the path is reset to the parent at the end of
		// each pass, the loop condition keeps counting the parent's children.
		for(int i = 1; i <= parser.getChildCount(); i++) {
			String fullPath = path + "[" + i + "]";
			parser.setXPath(fullPath);
			String name = parser.getElementName();
			String sKey = name.toLowerCase();
			int nameCount = 0;
			if (nameCounts.containsKey(sKey)) nameCount = (Integer)nameCounts.get(sKey);
			nameCounts.put(sKey, ++nameCount);
			String sNum = "";
			if (nameCount > 1) sNum = "[" + nameCount + "]";
			Object oVal = null;
			// An element with children becomes a nested tree loaded recursively; otherwise it
			// becomes a leaf holding its text.
			if (parser.getChildCount() > 0) {
				SettingsTree es = new SettingsTree(name);
				es.loadNodes(parser, fullPath + "/");
				oVal = es;
			}
			else oVal = new SettingValue(name, parser.getText());
			children.put(sKey + sNum, oVal);
			parser.setXPath(path);
		}
	}
	
	private void writeNode(StringBuilder sb, String indent, String name, Hashtable childNodes) {
		sb.append(indent + "<" + name + ">\n");
		Enumeration e = childNodes.keys();
		while (e.hasMoreElements()) {
			Object oVal = childNodes.get(e.nextElement());
			if (oVal instanceof SettingValue) {
				String vname = ((SettingValue)oVal).name;
				String vval = ((SettingValue)oVal).value;
				if (vval == null) vval = "";
				// Values are XML-escaped and an empty element is written for a null value; names
				// are written as stored.
				sb.append(indent + "  <" + vname + ">" + StringUtils.escapeXml(vval) + "</" + vname + ">\n");
			}
			else if (oVal instanceof SettingsTree) {
				writeNode(sb, indent + "  ", ((SettingsTree)oVal).rootName, ((SettingsTree)oVal).children);
			}
		}
		sb.append(indent + "</" + name + ">\n");
	}
}
