/*
 * Collects column and parameter metadata from a stream of result rows. Each row becomes a cache
 * entry, and its info:type attribute decides the branch: no type means a plain column, "summary"
 * sets the title, "data" means a detailed column, and "input" or "output" means a parameter.
 * Callers read the public columns, inputs, title and subtitle fields after all rows are added.
 */
package ZaldaRia;

import java.util.Vector;

class ResponseInfoParser implements RowListener 
{
	public Vector columns = new Vector();
	public Vector inputs = new Vector();
	public String title = "";
	public String subtitle = "";

	/**
	 * Each row must be a CacheEntryRow, or the cast throws ClassCastException. Rows with any other
	 * info:type are ignored.
	 */
	public void addRecord(ResultRow item) throws ConnectorException {
		CacheEntry entry = ((CacheEntryRow)item).toCacheEntry();

		// Plain column definition
		if (entry.getAttribute("info:type") == null)
		{
			ColumnInfo col = new ColumnInfo();
			// Column names are normalized through MapKeys, but parameter names below are kept as
			// given.
			col.name = MapKeys.normalizeKey(entry.findAttribute("columnname", false));
			col.dataType = entry.findAttribute("datatype", false);
			col.description = entry.findAttribute("description", false);	
			col.isKey = entry.findAttribute("iskey", false);
			columns.add(col);
		}

		// Summary type provides the title
		else if (entry.getAttribute("info:type").equals("summary"))
		{
			// A later summary row overwrites the title and subtitle from an earlier one.
			title = entry.getAttribute("info:title");
			subtitle = entry.getAttribute("info:subtitle");
		}

		// Data column
		else if (entry.getAttribute("info:type").equals("data"))
		{
			ColumnInfo col = new ColumnInfo();

			col.name = MapKeys.normalizeKey(entry.findAttribute("info:name", false));
			col.alias = entry.findAttribute("info:alias", false);
			col.dataType = entry.findAttribute("info:datatype", false);
			col.columnSize = entry.findAttribute("info:columnsize", false);
			col.description = entry.findAttribute("info:description", false);
			col.isKey = entry.findAttribute("info:iskey", false);
			col.value = entry.findAttribute("info:value", false);
			col.isReadOnly = entry.findAttribute("info:isreadonly", false);

			columns.add(col);
		}

		// Input or output parameter
		else if (entry.getAttribute("info:type").equals("input") || entry.getAttribute("info:type").equals("output"))
		{
			ParameterInfo col = new ParameterInfo();

			col.name = entry.findAttribute("info:name", false);
			col.description = entry.findAttribute("info:description", false);
			col.required = entry.findAttribute("info:required", false);
			// This reads info:type, so type ends up as "input" or "output", the same value that
			// chose this branch.
			col.type = entry.findAttribute("info:type", false);
			col.defaultValue = entry.findAttribute("info:default", false);

			// A parameter without a name is dropped, and the row adds nothing.
			if (col.name == null)
				return;

			if (col.description == null)
				col.description = "";

			if (col.required == null)
				col.required = "false";

			if (col.type == null)
				col.type = "";

			if (col.description == null)
				col.description = "";

			inputs.add(col);
		}
	}
}
