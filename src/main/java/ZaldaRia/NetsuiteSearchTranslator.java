/*
 * Translates a parsed SQL select or get-deleted query into the XML fragments and flag strings that
 * NetSuite search requests read as named properties. getProperty routes each name through
 * resolveSpecialProperty. The criteria property walks the WHERE tree through collectFilter or
 * groupFiltersByTable into SearchCriterion entries, which appendCriteriaXml renders. The columns
 * property renders search columns from table metadata, and the join, count, client-filter and
 * get-deleted properties return short strings. The instance keeps state between calls: the
 * predefined date names and the unpushed flag are set while criteria are built and read later by
 * the columns and client-filter properties, and the get-deleted range is cached once computed.
 */
package ZaldaRia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class NetsuiteSearchTranslator extends BasePropertyHandler
{
	/**
	 * Property names this class answers; getPropertyNames adds all seven to the base list. The
	 * criteria, get-deleted, count, join and client-filter names are matched ignoring case, while
	 * the columns name is matched exactly.
	 */
	public static final String CRITERIA_PROPERTY = "NetsuiteCriteria";
	public static final String COLUMNS_PROPERTY = "NetsuiteColumns";
	public static final String GET_DELETED_START_PROPERTY = "NetsuiteGetDeletedStart";
	public static final String GET_DELETED_END_PROPERTY = "NetsuiteGetDeletedEnd";
	public static final String COUNT_PROPERTY = "NetsuiteCount";
	public static final String JOIN_TABLES_PROPERTY = "NetsuiteJoinTables";
	public static final String CLIENT_FILTER_PROPERTY = "NetsuiteClientFilter";

	/**
	 * Search kinds that searchTypeOf picks from a table's search name, with -1 where no kind
	 * applies. They decide whether a criteria wrapper and a search element are written, and
	 * whether a type field is added.
	 */
	private static int KIND_ADVANCED = 0;
	private static int KIND_SEARCH = 1;
	private static int KIND_BASIC = 2;
	private static int KIND_TRANSACTION_ADVANCED = 3;
	private static int KIND_ITEM_ADVANCED = 4;
	private static int KIND_GET_ALL = 5;

	/**
	 * Pattern for literal date criteria; toSearchDate appends a literal Z after the formatted
	 * value.
	 */
	private static String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	/**
	 * Valid predefined search date names. buildCriteria replaces this with a copy of the
	 * SearchDate enum from the loaded schema, and toSearchDate matches values against it.
	 */
	private Vector predefinedDates = new Vector();
	/**
	 * Get-deleted bounds in the yyyy-MM-dd'T'HH:mm:sszzz form. They are computed on the first
	 * request for either property and reused while non-empty.
	 */
	private String deletedStartDate = null;
	private String deletedEndDate = null;
	/**
	 * This flag is only ever set to true here, by collectFilter, groupFiltersByTable and
	 * buildSimpleCriteria; the columns and client-filter properties read it, so they see it only
	 * after the criteria were built.
	 */
	private boolean unpushed = false; // a WHERE term the search does not take: the driver applies the WHERE to the rows

	/**
	 * One search field being built: its criteria type, up to two operators and their values, or
	 * for record references four parallel lists where index i of each list describes the i-th
	 * reference.
	 */
	class SearchCriterion
	{
		public String name = "";
		public String type = "";
		public String operator = "";
		/**
		 * Set only when a second condition on the same field is seen; collectFilter then merges
		 * the pair into a between or within range.
		 */
		public String secondOperator = "";
		public Vector values = new Vector();
		/**
		 * internalIds, externalIds, typeIds and names are read by position. appendCriteriaXml
		 * writes one searchValue per index up to the longest list and leaves out the attributes of
		 * shorter lists.
		 */
		public Vector internalIds = new Vector();
		public Vector externalIds = new Vector();
		public Vector typeIds = new Vector();
		public Vector names = new Vector();

		public SearchCriterion()
		{
		}

		/**
		 * Used for fields fixed by table metadata, which start with a name, type and operator but
		 * no values.
		 */
		public SearchCriterion(String name, String type, String operator)
		{
			this.name = name;
			this.type = type;
			this.operator = operator;
		}

		public SearchCriterion(String name, String type, String operator, String operator2)
		{
			this.name = name;
			this.type = type;
			this.operator = operator;
			this.secondOperator = operator2;
		}
	}

	/**
	 * Adds the seven property names to the list from the base class and returns that same list.
	 */
	@Override
	public List<String> getPropertyNames()
	{
		List propertyNames = super.getPropertyNames();
		propertyNames.add(CRITERIA_PROPERTY);
		propertyNames.add(COLUMNS_PROPERTY);
		propertyNames.add(GET_DELETED_START_PROPERTY);
		propertyNames.add(GET_DELETED_END_PROPERTY);
		propertyNames.add(COUNT_PROPERTY);
		propertyNames.add(JOIN_TABLES_PROPERTY);
		propertyNames.add(CLIENT_FILTER_PROPERTY);
		return propertyNames;
	}

	/**
	 * Tries the search-specific properties first and falls back to the base class when they give
	 * null or an empty string. That covers every unknown name and, for example, a get-deleted
	 * bound that no condition set.
	 */
	@Override
	public String getProperty(String name, SearchContext context) throws ConnectorException
	{
		String property = resolveSpecialProperty(name, context);
		if (property == null || property.length() <= 0)
		{
			property = super.getProperty(name, context);
		}
		return property;
	}

	private String resolveSpecialProperty(String name, SearchContext context) throws ConnectorException
	{
		List columns = context.columns;
		// The checks form one chain. When the query has a get-deleted part, any name other than
		// criteria, columns and the two get-deleted bounds returns an empty string here and so
		// reaches the base class.
		if (name.equalsIgnoreCase(CRITERIA_PROPERTY))
		{
			return buildCriteria(context);
		}
		else if (name.equals(COLUMNS_PROPERTY))
		{
			//get all columns and check for join criteria
			return buildColumns(context);
		}
		else if (context.query.getDeletedQuery() != null)
		{
			//special properties for getDeleted
			if (name.equalsIgnoreCase(GET_DELETED_START_PROPERTY))
			{
				// Walks the get-deleted WHERE once; a single walk fills both bounds, so a later
				// request for the other bound usually finds it cached.
				if (deletedStartDate == null || deletedStartDate.equals(""))
					collectGetDeletedRange(context.query.getDeletedQuery().where, context.namedValues, columns);
				return deletedStartDate;
			}
			else if (name.equalsIgnoreCase(GET_DELETED_END_PROPERTY))
			{
				if (deletedEndDate == null || deletedEndDate.equals(""))
					collectGetDeletedRange(context.query.getDeletedQuery().where, context.namedValues, columns);
				return deletedEndDate;
			}
		}
		else if (name.equalsIgnoreCase(COUNT_PROPERTY))
		{
			// Without a select statement no count mode is chosen, and the empty result defers to
			// the base class.
			if (context.query != null && context.query.getSelect() != null)
			{
				// A formula column named COUNT whose collected column names are all '*', or which
				// collects none, selects a count mode: CountOnly when it is the only selected
				// column, and InlineCount when any other column is selected with it.
				for (SelectColumn col : context.query.getSelect().columns)
				{
					//NetSuite counts records: the values of a column (COUNT(column)) are counted over the rows
					if (col.kind == ColumnKind.Formula && "COUNT".equals(col.name.toUpperCase())
							&& java.util.Arrays.asList("*").containsAll(java.util.Arrays.asList(SqlExpressionUtil.collectColumnNames((FunctionColumn) col))))
						return (context.query.getSelect().columns.size() > 1) ? "InlineCount" : "CountOnly";
				}
				// Any other select, including a COUNT over a named column, needs no count
				// handling.
				return "None";
			}
		}
		else if (name.equalsIgnoreCase(JOIN_TABLES_PROPERTY))
		{
			// The same join list the columns property groups by: the main table paired with basic,
			// then each joined table with its join field.
			return buildJoinClause(context, "joincolumntypes", "joincolumnnames", "searchrowbasic", true);
		}
		else if (name.equalsIgnoreCase(CLIENT_FILTER_PROPERTY))
		{
			// Reports true when the driver must filter rows itself. That happens when an earlier
			// criteria build left part of the WHERE unpushed, or when a join-free query on a child
			// table filters on a column that carries the child table's list-name prefix.
			boolean clientFilter = false;
			if (context.query != null && context.query.getSelect() != null && context.query.getSelect().where != null && // not null where
					(context.query.getSelect().joins == null || context.query.getSelect().joins.size() == 0)) // no join
			{
				ResultRow mainRow = null;

				try
				{
					// A metadata failure is ignored here; with no row, only the unpushed flag
					// decides the result.
					mainRow = context.loadMainRow(true);
				}
				catch (Exception e)
				{
				}

				// listname is non-blank only for child tables, and its value is the prefix
				// hasPrefixedFilter looks for; for example, listname lines matches a WHERE on
				// lines_amount.
				if (mainRow != null && !StringUtils.isBlank(mainRow.getValue("listname"))) // it is a child table
					clientFilter = hasPrefixedFilter(clientFilter, context.query.getSelect().where, context.query.getSelect().columns, mainRow.getValue("listname"));
			}
			// Concatenation turns the boolean into the string true or false.
			return (clientFilter || unpushed) + "";
		}
		// Unknown names return an empty string so getProperty defers to the base class.
		return "";
	}

	/**
	 * Builds the platformSearch:columns element from the selected columns plus, where needed, the
	 * columns the driver filters, sorts or groups by. Without joins, every column goes under the
	 * basic element. With joins, columns are grouped by table and then by the search element the
	 * join list assigns each table. Returns an empty string when no column element was written.
	 */
	private String buildColumns(SearchContext context) throws ConnectorException
	{
		String str = "";
		List columns = context.columns;
		StringBuffer sb = new StringBuffer();
		StringBuilder badcolumnsb = new StringBuilder();

		if (context.query.getSelect().joins == null || context.query.getSelect().joins.size() == 0)//is not a join query
		{
			ArrayList allColumnList;
			ResultRow row;
			try
			{
				row = context.loadMainRow(true);
			}
			catch (Exception e)
			{
				throw new ConnectorException("500", StringUtils.describe(e));
			}

			// For a custom record table, a recType element naming its internal id is written right
			// after the basic element opens; for other tables recTypeStr stays empty.
			boolean isCustomTable = StringUtils.toBoolean(row.getValue("iscustomtable"), false);
			String recTypeStr = "";
			if (isCustomTable)
				recTypeStr = String.format("        <platformCommon:recType platformCore:internalId=\"%1$s\"/>\r\n", row.getValue("internalid"));

			// Names are lowercased, a table prefix is dropped and '*' is skipped, so c.Email
			// becomes email. An empty list later means every searchable column of the table, which
			// is why WHERE columns are added only to a non-empty list.
			allColumnList = new ArrayList();
			for (SelectColumn col : context.query.getSelect().columns)
			{
				if (col instanceof FunctionColumn)
					collectColumnNames(allColumnList, (FunctionColumn) col);
				else
				{
					String ColName = col.name.toLowerCase();
					if (ColName.indexOf('.') > 0)
						ColName = ColName.substring(ColName.indexOf('.') + 1);
					if (!ColName.equals("*") && !allColumnList.contains(ColName))
						allColumnList.add(ColName);
				}
			}
			//the driver applies a WHERE the search did not take (the criteria are built first): its columns are selected too
			if (unpushed && allColumnList.size() > 0)
				collectWhereColumnNames(allColumnList, context.query.getSelect().where);

			//append the column list
			appendColumnSelection(sb, columns, allColumnList, recTypeStr, "basic", false);
		}
		else
		{
			//select all columns from the tables to be joined

			//group columns by table alias
			Hashtable tableColumns = new Hashtable();
			// Selected column names are grouped under the table their qualifier resolves to; an
			// empty list for a table means all of its columns are wanted.
			for (SelectColumn col : context.query.getSelect().columns)
			{
				if (col instanceof FunctionColumn)
					collectJoinColumns(tableColumns, (FunctionColumn) col);
				else
				{
					String table = context.query.getSelect().resolveName(col.table); //the table an alias names
					// An unqualified column counts only as a bare '*' seen before any table was
					// registered. In that case each key of the statement's alias map gets an empty
					// list, meaning all of its columns.
					if (table != null)
					{ //column has an alias, so collect all columns for the given alias
						if (!tableColumns.containsKey(table))
							tableColumns.put(table, new ArrayList());

						String ColName = col.name.toLowerCase();
						if (ColName.indexOf('.') > 0)
							ColName = ColName.substring(ColName.indexOf('.') + 1);
						if (!ColName.equals("*") && !((ArrayList) tableColumns.get(table)).contains(ColName))
							((ArrayList) tableColumns.get(table)).add(ColName);
					}
					else
					{
						//column has no alias
						if (col.name.equals("*") && tableColumns.size() == 0)
						{
							//select * in a join: register every table
							Enumeration emt = context.query.getSelect().aliasMap.keys();
							while (emt.hasMoreElements())
							{
								String alias = (String) emt.nextElement();
								tableColumns.put(alias, new ArrayList());
							}
						}
					}
				}
			}
			//the driver applies a WHERE the search did not take (the criteria are built first): its columns are selected too
			if (unpushed)
				collectWhereColumns(tableColumns, context.query.getSelect().where, context.query.getSelect());
			//and so are the columns the driver sorts and groups the rows by
			for (OrderByItem item : context.query.getSelect().orderBy)
				collectJoinColumn(tableColumns, item.name, context.query.getSelect());
			for (Token column : context.query.getSelect().groupBy)
				collectJoinColumn(tableColumns, column.value, context.query.getSelect());

			//get necessary join criteria
			String strJoinColumns = buildJoinClause(context, "joincolumntypes", "joincolumnnames", "searchrowbasic", true);

			//group tables by the search element they are joined through
			String[] arrJoinColumns = StringUtils.split(strJoinColumns, ',');
			// Inverts the join list. Each entry is table=element, for example
			// customer=customerjoin, and this map collects the tables of each element, so the main
			// table lands under basic.
			Hashtable DependentTables = new Hashtable();
			for (int j = 0; j < arrJoinColumns.length; j++)
			{
				// The split relies on each entry containing '=', which is how buildJoinClause
				// writes every entry.
				String joinfromtable = arrJoinColumns[j].substring(0, arrJoinColumns[j].indexOf('='));
				String jointotable = arrJoinColumns[j].substring(arrJoinColumns[j].indexOf('=') + 1);
				ArrayList onTable = null;
				if (DependentTables.containsKey(jointotable))
				{
					onTable = (ArrayList) DependentTables.get(jointotable);
				}
				else
				{
					onTable = new ArrayList();
					DependentTables.put(jointotable, onTable);
				}
				onTable.add(joinfromtable);
			}

			//now process all joined tables
			Enumeration dTEum = DependentTables.keys();
			while (dTEum.hasMoreElements())
			{
				String tableName = (String) dTEum.nextElement();
				List joinTables = (List) DependentTables.get(tableName);
				StringBuffer strColName = new StringBuffer();

				// The element's kind comes from the first of its tables whose search name is
				// TransactionSearchAdvanced or ItemSearchAdvanced; otherwise it stays -1.
				int tableKind = -1;

				List tableCols = new ArrayList();
				List customColName = new ArrayList();
				//get metadata and search kind for each table
				for (int dItr = 0; dItr < joinTables.size(); dItr++)
				{
					String aTable = (String) joinTables.get(dItr);
					ResultRow metadata;
					boolean isCustom = false;
					try
					{
						// Takes the first metadata record for the table; any lookup failure,
						// including a missing record, is rethrown as a 500 connector error.
						metadata = (ResultRow) context.metadata.findRecords(MetadataType.ST_TABLE, aTable, true, true).get(0);
						isCustom = StringUtils.toBoolean(metadata.getValue("iscustomtable"), false);
					}
					catch (Exception e)
					{
						throw new ConnectorException("500", StringUtils.describe(e));
					}

					String searchName = metadata.getValue("searchname");
					if (tableKind == -1 && !StringUtils.isBlank(searchName))
					{
						if (searchName.equals("TransactionSearchAdvanced"))
						{
							tableKind = KIND_TRANSACTION_ADVANCED;
						}
						else if (searchName.equals("ItemSearchAdvanced"))
						{
							tableKind = KIND_ITEM_ADVANCED;
						}
					}

					boolean normTable = true;
					String strRecTypeCustomTable = "";
					// Only the query's main table, when it is a custom record table, contributes a
					// recType element; for every other table the entry added below is an empty
					// string.
					if (isCustom && aTable.equals(context.query.getSelect().tableName))
					{
						strRecTypeCustomTable = String.format("        <platformCommon:recType platformCore:internalId=\"%1$s\"/>\r\n", metadata.getValue("internalid"));
					}

					// Tables absent from tableColumns add nothing. The column metadata for a table
					// comes from the context's per-table map under its lowercased name.
					if (normTable && tableColumns.containsKey(aTable) && context.tableAliases.containsKey(aTable.toLowerCase()))
					{

						// Adds search column elements to tableCols and custom field elements to
						// customColName. Both lists are shared across the tables of this element,
						// and requested columns without a search column go to badcolumnsb instead.
						collectColumnSelection(context.tableAliases.get(aTable.toLowerCase()), (List) tableColumns.get(aTable), tableName, true, tableCols, customColName, badcolumnsb, aTable);

						//recType element (empty unless this is the main custom record table)
						tableCols.add(strRecTypeCustomTable);
					}
				}

				//if the search kind requires a <type/> field to be added then add it
				if ((tableKind == KIND_TRANSACTION_ADVANCED || tableKind == KIND_ITEM_ADVANCED) && !tableCols.contains("        <platformCommon:type/>\r\n"))
					tableCols.add("        <platformCommon:type/>\r\n");

				//build columns (if any)

				for (String entry : (List<String>) tableCols)
				{
					// The element's opening tag is written together with its first entry, so an
					// element with no entries writes nothing at all.
					if (strColName.length() == 0)
						strColName.append("      <platformSearch:" + tableName + ">\r\n");
					strColName.append(entry);
				}

				//build custom field columns (if any)
				for (int i = 0; i < customColName.size(); i++)
				{
					String entry = (String) customColName.get(i);
					if (strColName.length() == 0)
						strColName.append("      <platformSearch:" + tableName + ">\r\n");

					// Custom fields follow the standard columns inside one customFieldList, which
					// is closed after the last of them.
					if (i == 0)
						strColName.append("        <platformCommon:customFieldList>\r\n");

					strColName.append(entry);
				}

				if (customColName.size() > 0)
					strColName.append("        </platformCommon:customFieldList>\r\n");

				//build xml if any column was selected
				if (strColName.length() > 0)
					strColName.append("      </platformSearch:" + tableName + ">\r\n");

				// Elements come out in the hash table's key order, which need not match the order
				// of the joins.
				sb.append(strColName);
			}
		}

		// Bad columns of every table are collected first, so the single error names all of them,
		// for example [customer.notes, item.memo].
		if (badcolumnsb.length() > 0)
			throw new ConnectorException("500", "The columns [" + badcolumnsb.toString() + "] may not be selected in a join query.");

		// With no column elements the property is an empty string.
		if (sb.length() > 0)
			str = "    <platformSearch:columns>\r\n" + sb.toString() + "    </platformSearch:columns>";

		return str;
	}

	/**
	 * Loads the schema for the configured version and sandbox setting and keeps its predefined
	 * search date names for toSearchDate. It then builds criteria for either a plain query or a
	 * join query, and either path may set unpushed.
	 */
	private String buildCriteria(SearchContext context) throws ConnectorException
	{
		Hashtable types = new SchemaLoader(context.metadata.getSetting("version"), StringUtils.toBoolean(context.metadata.getSetting("usesandbox"), false)).getTypes();
		// If the schema lacks the SearchDate type, or it is not a simple type, the names from an
		// earlier call stay in use; initially there are none.
		if (types.get("platformCoreTyp:SearchDate") != null && types.get("platformCoreTyp:SearchDate") instanceof SimpleTypeDef)
		{
			predefinedDates = (Vector) ((SimpleTypeDef) types.get("platformCoreTyp:SearchDate")).enumValues.clone();
		}

		String str = "";
		if (context.query.getSelect().joins == null || context.query.getSelect().joins.size() == 0)//is not a join query
		{
			str = buildSimpleCriteria(context);
		}
		else //join query
		{
			str = buildJoinCriteria(context);
		}

		return str;
	}

	//builds the search criteria for a query without joins
	private String buildSimpleCriteria(SearchContext context) throws ConnectorException
	{
		StringBuilder sb = new StringBuilder();
		int kind = -1;
		Hashtable entries = new Hashtable();
		ResultRow irow = null;
		try
		{
			// The main table's metadata row supplies the search name, which picks the kind, and
			// the fixed fields that addCriterionFields adds before any WHERE condition.
			irow = context.loadMainRow(true);
		}
		catch (Exception e)
		{
			throw new ConnectorException("500", StringUtils.describe(e));
		}

		// Starting from -1, a table whose search name has none of the known endings keeps kind -1.
		kind = searchTypeOf(irow.getValue("searchname"), kind);
		addCriterionFields(entries, kind, irow, context);

		Hashtable custEntries = new Hashtable();

		//handle special cases based on search type
		StringBuilder criteriaStr = new StringBuilder();

		// Kind -1 and GetAll write no criteria here, so any WHERE is marked unpushed and left to
		// the driver to apply to the rows.
		if (kind <= -1 || kind == KIND_GET_ALL) //no advanced search.
		{
			//for GetAll
			if (kind == KIND_GET_ALL && context.query.getSelect().where != null)
				collectInternalIdFilter(context.query.getSelect().where, entries, context.namedValues, context.query.getSelect().columns);
			unpushed |= context.query.getSelect().where != null;
		}
		else
		{
			// With no WHERE, only the fields from addCriterionFields are written.
			if (context.query == null || context.query.getSelect() == null || context.query.getSelect().where == null)
				;
			else
				collectFilter(context.query.getSelect().where, entries, custEntries, context.namedValues, context.columns, context.query.getSelect().columns);

			// The memorized flag is false unless the requestmemorizedtransactions setting is
			// non-blank and true; appendCriteriaXml writes it only for transaction searches.
			boolean memorized = false;
			if (!StringUtils.isBlank(context.metadata.getSetting("requestmemorizedtransactions")))
				memorized = StringUtils.toBoolean(context.metadata.getSetting("requestmemorizedtransactions"), false);

			appendCriteriaXml(criteriaStr, entries, custEntries, kind, memorized, "basic");
		}

		// For example, a table whose search name ends in SearchAdvanced yields criteria > element
		// > fields, one ending in Search yields element > fields, and one ending in SearchBasic
		// yields the bare fields.
		if (criteriaStr.length() > 0 && (kind == KIND_ADVANCED || kind == KIND_TRANSACTION_ADVANCED || kind == KIND_ITEM_ADVANCED))
		{//only the advanced search kinds get a criteria element
			sb.append("    <platformSearch:criteria>\r\n" + criteriaStr + "    </platformSearch:criteria>\r\n");
		}
		else if (criteriaStr.length() > 0 && (kind == KIND_SEARCH || kind == KIND_BASIC))
		{//a ...Search record holds its basic element, a ...SearchBasic record its fields, with no criteria element
			sb.append(criteriaStr);
		}

		return sb.toString();
	}

	//builds the search criteria for a join query
	private String buildJoinCriteria(SearchContext context) throws ConnectorException
	{
		//- group filter criteria (if any)
		//- resolve table alias
		//- for each group/table
		//  - get the table metadata
		//  - generate criteria xml
		//- concatenate criteria xml
		//- return criteria or blank string

		String str = "";
		StringBuilder criteriaStr = new StringBuilder();

		//make table vs alias map		
		String alias = "";
		Hashtable tableAlias = new Hashtable(); // ["alias" -> "table"] map
		// nameMap maps each alias to its table. Keys are lowercased so the alias prefixes in the
		// WHERE match in any case.
		if (context.query.getSelect().nameMap != null)
		{
			Enumeration emt = context.query.getSelect().nameMap.keys();
			while (emt.hasMoreElements())
			{
				alias = (String) emt.nextElement();
				tableAlias.put(alias.toLowerCase(), context.query.getSelect().nameMap.get(alias)); //lowercase to match the filter's alias
			}
		}

		//comparison expressions are grouped by table alias
		Hashtable expressionGroups = new Hashtable();
		// Each condition is filed under the table its qualifier resolves to; ORs and conditions
		// naming no table or two tables are marked unpushed instead.
		if (context.query.getSelect().where != null)
		{
			groupFiltersByTable(expressionGroups, context.query.getSelect().where, tableAlias);
		}

		//get all join conditions
		String strJoinColumns = buildJoinClause(context, "joincriteriatypes", "joincriterianames", "searchbasic", false);

		//group join criterias by table (searchtable) 
		String[] arrJoinColumns = StringUtils.split(strJoinColumns, ',');
		//every table with criteria must take part in the join
		if (expressionGroups.size() > 0)
		{
			// Every table named in the WHERE must be the source of some join entry. The criteria
			// join list leaves out joins it cannot map, so a filter on such a table ends here with
			// a validation error.
			Enumeration tEm = expressionGroups.keys();
			while (tEm.hasMoreElements())
			{
				String table = (String) tEm.nextElement();
				boolean bCrt = false;
				for (int j = 0; j < arrJoinColumns.length; j++)
				{
					String joinfromtable = arrJoinColumns[j].substring(0, arrJoinColumns[j].indexOf('='));
					if (table.equals(joinfromtable))
					{
						bCrt = true;
						break;
					}
				}
				if (bCrt == false)
				{
					throw NetsuiteErrorFactory.createException("NetSuiteProviderQueryValidation", "Criteria could not be specified on the {0} table when joining from the {1} table. The query is not supported in the NetSuite Web API.", new Object[] { table, context.query.getSelect().tableName });
				}
			}
		}
		//- group criterias properly (field names (internalid, name) etc, datatypes) 
		Hashtable tableCriter = new Hashtable();

		// Each join entry adds its table's fixed fields and its WHERE conditions to the criteria
		// group of its search element; tables joined through the same element share one group.
		for (int j = 0; j < arrJoinColumns.length; j++)
		{
			String joinfromtable = arrJoinColumns[j].substring(0, arrJoinColumns[j].indexOf('='));
			String jointotable = arrJoinColumns[j].substring(arrJoinColumns[j].indexOf('=') + 1);

			ResultRow metadata = null;
			try
			{
				// The main table's row comes from the context's loader, and every other table's
				// row from a metadata lookup.
				if (!joinfromtable.equals(context.query.getSelect().tableName))
				{
					metadata = (ResultRow) context.metadata.findRecords(MetadataType.ST_TABLE, joinfromtable, true, true).get(0);
				}
				else
				{
					metadata = context.loadMainRow(true);
				}
			}
			catch (Exception e)
			{
				throw new ConnectorException("500", StringUtils.describe(e));
			}

			boolean isCustom = StringUtils.toBoolean(metadata.getValue("iscustomtable"), false);
			String strRecTypeCustomTable = metadata.getValue("internalid");

			String searchName = metadata.getValue("searchname");
			// Tables without a search name add no group and none of their conditions.
			if (!StringUtils.isBlank(searchName))
			{
				CriteriaGroup group = null;
				if (tableCriter.containsKey(jointotable))
				{
					group = (CriteriaGroup) tableCriter.get(jointotable);
				}
				else
				{
					group = new CriteriaGroup();
					group.searchElement = jointotable;
					tableCriter.put(jointotable, group);
				}

				// Each table of a group sets the kind in turn, so the last table processed decides
				// it.
				if (searchName.endsWith("TransactionSearchAdvanced"))
					group.kind = KIND_TRANSACTION_ADVANCED;
				else if (searchName.endsWith("ItemSearchAdvanced"))
					group.kind = KIND_ITEM_ADVANCED;
				else
					group.kind = KIND_ADVANCED;

				addCriterionFields(group.entries, group.kind, metadata, context);

				// Conditions are looked up by the exact table name used as the group key in
				// groupFiltersByTable, and resolved against that table's own column metadata.
				if (expressionGroups.containsKey(joinfromtable))
				{ //entries of the left side table from the WHERE statements only
					ArrayList entryList = (ArrayList) expressionGroups.get(joinfromtable);
					if (context.query == null || context.query.getSelect() == null || context.query.getSelect().where == null)
						;
					else
					{
						for (Condition expressionGroup : (ArrayList<Condition>) entryList)
							collectFilter(expressionGroup, group.entries, group.customEntries, context.namedValues, context.tableAliases.get(joinfromtable.toLowerCase()), context.query.getSelect().columns);
					}
				}
			}
		}

		//- (for each group build the xml)
		Enumeration CritT = tableCriter.keys();
		// Each group becomes one search element named by its join field, and groups are written in
		// hash table key order.
		while (CritT.hasMoreElements())
		{
			String critTab = (String) CritT.nextElement();
			CriteriaGroup group = (CriteriaGroup) tableCriter.get(critTab);
			StringBuilder jcriteriaStr = new StringBuilder();
			boolean memorized = false;
			if (!StringUtils.isBlank(context.metadata.getSetting("requestmemorizedtransactions")))
				memorized = StringUtils.toBoolean(context.metadata.getSetting("requestmemorizedtransactions"), false);
			appendCriteriaXml(jcriteriaStr, group.entries, group.customEntries, group.kind, memorized, group.searchElement);
			criteriaStr.append(jcriteriaStr);
		}

		// All groups share one criteria wrapper; when no group writes anything, the result is an
		// empty string.
		if (criteriaStr.length() > 0)
			str = "    <platformSearch:criteria>\r\n" + criteriaStr + "    </platformSearch:criteria>\r\n";

		//- concatenate criteria xml
		//- return criteria or blank string
		return str;
	}

	/**
	 * Maps a search name to a kind by its ending, checked from most to least specific.
	 * TransactionSearchAdvanced gives 3, XSearchAdvanced gives 0, XSearch gives 1, XSearchBasic
	 * gives 2, and exactly GetAll gives 5; blank or other names return defaultKind.
	 */
	private int searchTypeOf(String searchName, int defaultKind) throws ConnectorException
	{
		int result = defaultKind;
		if (!StringUtils.isBlank(searchName))
		{
			if (searchName.endsWith("TransactionSearchAdvanced"))
				result = KIND_TRANSACTION_ADVANCED;
			else if (searchName.endsWith("ItemSearchAdvanced"))
				result = KIND_ITEM_ADVANCED;
			else if (searchName.endsWith("SearchAdvanced"))
				result = KIND_ADVANCED;
			else if (searchName.endsWith("Search"))
				result = KIND_SEARCH;
			else if (searchName.endsWith("SearchBasic"))
				result = KIND_BASIC;
			else if (searchName.equals("GetAll"))
				result = KIND_GET_ALL;
		}

		return result;
	}

	/**
	 * Adds the fields a table's metadata fixes regardless of the WHERE. Transaction and item
	 * advanced searches with a searchtype get a type anyOf field, and item searches also get
	 * costingMethod from a comma-separated list without duplicates, plus a subType. A custom
	 * record table that is the query's main table gets a recType reference with its internal id.
	 * Existing entries under the same key are extended, so tables sharing a join group add to one
	 * field.
	 */
	private void addCriterionFields(Hashtable entries, int kind, ResultRow metadata, SearchContext context) throws ConnectorException
	{
		if ((kind == KIND_TRANSACTION_ADVANCED || kind == KIND_ITEM_ADVANCED) && !StringUtils.isBlank(metadata.getValue("searchtype")))
		{
			SearchCriterion transType = null;
			if (entries.containsKey("type"))
			{
				transType = (SearchCriterion) entries.get("type");
			}
			else
			{
				transType = new SearchCriterion("type", "SearchEnumMultiSelectField", "anyOf");
				entries.put("type", transType);
			}
			transType.values.add(metadata.getValue("searchtype"));

			if (kind == KIND_ITEM_ADVANCED)
			{
				if (!StringUtils.isBlank(metadata.getValue("costingmethod")))
				{
					SearchCriterion costType = null;
					if (entries.containsKey("costingMethod"))
					{
						costType = (SearchCriterion) entries.get("costingMethod");
					}
					else
					{
						costType = new SearchCriterion("costingMethod", "SearchEnumMultiSelectField", "anyOf");
						entries.put("costingMethod", costType);
					}

					String ms[] = StringUtils.split(metadata.getValue("costingmethod"), ',');
					for (int i = 0; i < ms.length; i++)
						if (!costType.values.contains(ms[i]))
							costType.values.add(ms[i]);
				}
				if (!StringUtils.isBlank(metadata.getValue("subtype")))
				{
					SearchCriterion subType = null;
					if (entries.containsKey("subType"))
					{
						subType = (SearchCriterion) entries.get("subType");
					}
					else
					{
						subType = new SearchCriterion("subType", "SearchEnumMultiSelectField", "anyOf");
						entries.put("subType", subType);
					}
					subType.values.add(metadata.getValue("subtype"));
				}
			}
		}

		boolean bIsCustomTable = false;
		if (!StringUtils.isBlank(metadata.getValue("iscustomtable")))
			bIsCustomTable = StringUtils.toBoolean(metadata.getValue("iscustomtable"), false);

		if (context.query.getSelect().tableName.equals(metadata.getValue("tablename")) && bIsCustomTable == true)
		{
			SearchCriterion recType = null;
			if (entries.containsKey("recType"))
			{
				recType = (SearchCriterion) entries.get("recType");
			}
			else
			{
				recType = new SearchCriterion("recType", "RecordRef", "");
				entries.put("recType", recType);
			}
			recType.internalIds.add(metadata.getValue("internalid"));
		}

	}

	//keeps only the lowercase ASCII letters of the string
	private static String keepLowerLetters(String str)
	{
		// For example, Ab_c1d keeps b, c and d and returns bcd; an empty input returns an empty
		// string.
		String ret = "";
		for (int i = 0; i < str.length(); i++)
		{
			char ch = str.charAt(i);
			if (ch >= 'a' && ch <= 'z')
				ret += ch;
		}
		return ret;
	}

	/**
	 * Turns the WHERE tree into search fields, standard ones in entries and custom ones in
	 * custEntries, each keyed by lowercased field name. AND nodes are walked left then right. An
	 * OR node, a condition with a function, or a column with no criteria type is skipped and sets
	 * unpushed, while the rest of the tree is still pushed. Two conditions on one numeric or date
	 * field merge into a range, and multi-select fields gather every value under one operator.
	 */
	private void collectFilter(Criteria where, Hashtable entries, Hashtable custEntries, List<CommandParameter> namedValues, List<ResultRow> columns, List<SelectColumn> selectedColumns) throws ConnectorException
	{
		if (where instanceof LogicalExpression)
		{//<field> <operator> <value> [AND <field> <operator> <value>]*
			LogicalExpression binary = (LogicalExpression) where;
			if (binary.operator != LogicOperator.And)
			{//a search ANDs its fields: an OR is not pushed
				unpushed = true;
				return;
			}
			if (binary.left != null)
				collectFilter(binary.left, entries, custEntries, namedValues, columns, selectedColumns);
			if (binary.right != null)
				collectFilter(binary.right, entries, custEntries, namedValues, columns, selectedColumns);
		}
		else
		{
			Condition expr = (Condition) where;
			if (expr.leftFunction != null || expr.rightFunction != null)
			{
				unpushed = true;
				return;
			}
			String columnNm = expr.left.value; //API name (scriptid/field name) e.g isvatpayer
			// A select alias is replaced by its column name, so WHERE nm = 'x' with SELECT name AS
			// nm looks up name; when several aliases match, the last one wins.
			for (SelectColumn selCol : selectedColumns)
			{
				if (selCol instanceof FunctionColumn)
					continue;
				if (selCol.alias.toLowerCase().equals(columnNm.toLowerCase()))
				{
					columnNm = selCol.name;
				}
			}

			// Only the text after the first dot is kept, so c.name becomes name.
			if (columnNm.indexOf('.') > 0)
				columnNm = columnNm.substring(columnNm.indexOf('.') + 1);

			String criteriaType = ""; //SearchStringField SearchLongField
			boolean customCol = false;

			// The first metadata row whose ColumnName matches, ignoring case, supplies the
			// criteria type and the field name. That name is internalcolumnname for custom fields,
			// otherwise criteriacolumnname when present, otherwise the column name as written.
			for (ResultRow metaInfo : columns)
			{
				if (metaInfo.getValue("ColumnName") == null)
					continue;
				if (columnNm.equalsIgnoreCase(metaInfo.getValue("ColumnName")))
				{
					customCol = StringUtils.toBoolean(metaInfo.getValue("iscustom"), false);
					if (customCol)
					{
						columnNm = metaInfo.getValue("internalcolumnname");
					}
					else
					{
						if (metaInfo.getValue("criteriacolumnname") != null)
						{
							columnNm = metaInfo.getValue("criteriacolumnname");
						}
					}
					criteriaType = metaInfo.getValue("criteriatype");
					break;
				}
			}

			String subField = "";
			Hashtable workField;

			// Custom field names are lowercased. For a multi-select custom field, a trailing
			// .internalid, .externalid or .typeid picks the reference part and anything else
			// filters on the name, so custfield.externalid gives field custfield with subfield
			// externalid.
			if (customCol)
			{
				columnNm = (columnNm).toLowerCase();

				workField = custEntries;
				if (criteriaType.equalsIgnoreCase("SearchMultiSelectCustomField"))
				{
					if (columnNm.toLowerCase().endsWith(".internalid"))
					{
						columnNm = columnNm.substring(0, columnNm.length() - "internalid".length() - 1);
						subField = "internalid";
					}
					else
					{
						if (columnNm.toLowerCase().endsWith(".externalid"))
						{
							columnNm = columnNm.substring(0, columnNm.length() - "externalid".length() - 1);
							subField = "externalid";
						}
						else
						{
							if (columnNm.toLowerCase().endsWith(".typeid"))
							{
								columnNm = columnNm.substring(0, columnNm.length() - "typeid".length() - 1);
								subField = "typeid";
							}
							else
								subField = "name";
						}
					}
				}
			}
			else
			{
				// A standard criteria column name may carry its reference part after a comma or a
				// dot, so entity.name gives field entity with subfield name; with neither, the
				// value is taken as an internal id.
				workField = entries;

				//each recordref entry contain one time each subfield (occurrence) at each index.
				if (columnNm.indexOf(',') > 0)
				{
					subField += columnNm.substring(columnNm.indexOf(',') + 1); //case:type,name
					columnNm = columnNm.substring(0, columnNm.indexOf(','));
				}
				if (columnNm.indexOf('.') > 0)
				{
					subField += columnNm.substring(columnNm.indexOf('.') + 1); //case:type.name
					columnNm = columnNm.substring(0, columnNm.indexOf('.'));
				}
				if (subField.equals(""))
					subField = "internalId"; //default attribute
			}

			// A column with no metadata match has a blank criteria type and is left to the driver.
			if (StringUtils.isBlank(criteriaType) || StringUtils.isBlank(columnNm))
			{
				unpushed = true;
				return;
			}
			SearchCriterion scriter;
			// A repeated boolean or string field cannot hold two conditions, so the second one
			// throws; other types reuse the entry for another value or for a range.
			if (workField.containsKey(columnNm.toLowerCase()))
			{
				if (criteriaType.equalsIgnoreCase("SearchBooleanField") || criteriaType.equalsIgnoreCase("SearchStringField"))
				{
					throw NetsuiteErrorFactory.createException("NetSuiteProviderQueryValidation", "The column {0} can only have one value specified in the criteria.", new Object[] { columnNm });
				}
				scriter = (SearchCriterion) workField.get(columnNm.toLowerCase());
			}
			else
			{
				scriter = new SearchCriterion();
			}

			String setValue = "";
			// A parameter is looked up by name among the named values. An unknown or null
			// parameter leaves the value empty, which the number and date checks below reject.
			if (expr.value.isParameter() && namedValues != null)
			{ //case: ? or @
				CommandParameter nval = ValueUtils.findByName(namedValues, expr.value.value);
				if (nval != null && nval.value != null)
					setValue = nval.value + "";
			}
			else
			{
				setValue = expr.value.value;
			}

			// For IN with a value list each listed value is checked; otherwise the single value is
			// checked.
			if (expr.value instanceof TokenList && expr.operator.toUpperCase().equals("IN"))
			{
				TokenList vlst = (TokenList) expr.value;
				for (int i = 0; i < vlst.size(); i++)
				{
					checkFilterAllowed(criteriaType, vlst.get(i).value);
				}
			}
			else
			{
				checkFilterAllowed(criteriaType, setValue);
			}

			if (StringUtils.isBlank(scriter.name))
				scriter.name = columnNm;
			// The operator is chosen from the value before LIKE wildcards are stripped, because
			// startsWith depends on the trailing %.
			String criterOperator = operatorFor(criteriaType, expr.operator.toUpperCase(), setValue, scriter.name);
			scriter.type = criteriaType;

			// One leading and one trailing % are removed, so %abc% gives abc and abc% gives abc; a
			// lone % is kept.
			if (expr.operator.toUpperCase().equals("LIKE") || expr.operator.toUpperCase().equals("NOT LIKE"))
			{
				if (setValue.indexOf('%') == 0 && setValue.length() > 1)
					setValue = setValue.substring(1);
				if (setValue.lastIndexOf('%') == setValue.length() - 1 && setValue.length() > 1)
					setValue = setValue.substring(0, setValue.length() - 1);
			}

			// Multi-select fields accumulate values: a record reference field files each value by
			// its subfield, and an enum field adds it to values.
			if (criteriaType.equalsIgnoreCase("SearchEnumMultiSelectField") || criteriaType.equalsIgnoreCase("SearchMultiSelectField") || criteriaType.equalsIgnoreCase("SearchEnumMultiSelectCustomField")
					|| criteriaType.equalsIgnoreCase("SearchMultiSelectCustomField"))
			{
				//multi value field: all values share one operator
				if (scriter.operator == null || scriter.operator.equals("") || scriter.operator.equals(criterOperator))
					scriter.operator = criterOperator;
				else
					throw NetsuiteErrorFactory.createException("NetSuiteProviderQueryValidation", "Found two different operators when querying for {0}. All of the operators for values of {0} must be the same.", new Object[] { columnNm });

				// Each value goes to the list of its subfield. The comparisons ignore case, so the
				// lowercase internalid from a custom field and the default internalId both match.
				if (!criteriaType.equals("SearchEnumMultiSelectField") && !criteriaType.equalsIgnoreCase("SearchEnumMultiSelectCustomField"))
				{
					//record reference field
					if (expr.value instanceof TokenList)
					{
						TokenList vlst = (TokenList) expr.value;
						for (int i = 0; i < vlst.size(); i++)
						{
							if (subField.equalsIgnoreCase("internalId"))
								scriter.internalIds.add(vlst.get(i).value);
							else if (subField.equalsIgnoreCase("externalId"))
								scriter.externalIds.add(vlst.get(i).value);
							else if (subField.equalsIgnoreCase("type") || subField.equalsIgnoreCase("typeId"))
								scriter.typeIds.add(vlst.get(i).value);
							else if (subField.equalsIgnoreCase("name"))
								scriter.names.add(vlst.get(i).value);
							else
								throw NetsuiteErrorFactory.createException("NetSuiteProviderQueryValidation", "Unknown attribute or element {0} specified for the record reference {1}.", new Object[] { subField, columnNm });
						}
					}
					else
					{
						if (subField.equalsIgnoreCase("internalId"))
							scriter.internalIds.add(setValue);
						else if (subField.equalsIgnoreCase("externalId"))
							scriter.externalIds.add(setValue);
						else if (subField.equalsIgnoreCase("type") || subField.equalsIgnoreCase("typeId"))
							scriter.typeIds.add(setValue);
						else if (subField.equalsIgnoreCase("name"))
							scriter.names.add(setValue);
						else
							throw NetsuiteErrorFactory.createException("NetSuiteProviderQueryValidation", "Unknown attribute or element {0} specified for the record reference {1}.", new Object[] { subField, columnNm });
					}
				}
				else
				{
					//enum field
					if (expr.value instanceof TokenList)
					{
						TokenList vlst = (TokenList) expr.value;
						for (int i = 0; i < vlst.size(); i++)
						{
							scriter.values.add(vlst.get(i).value);
						}
					}
					else
					{
						scriter.values.add(setValue);
					}
				}
			}
			else if (StringUtils.isBlank(scriter.operator))
			{
				//first condition
				scriter.operator = criterOperator;
				scriter.values.add(setValue);
			}
			else
			{
				//second condition
				if (StringUtils.isBlank(scriter.secondOperator))
				{
					scriter.secondOperator = criterOperator;
					scriter.values.add(setValue);
				}
				else
				{
					// 3rd condition error
					throw NetsuiteErrorFactory.createException("NetSuiteProviderQueryValidation", "At most only two criteria may be specified for {0}.", new Object[] { columnNm });
				}
			}

			// Once a second operator exists, the pair must face opposite ways: x >= 2 AND x < 10
			// becomes between with values 2 and 10, while same-direction or equality pairs throw.
			if (!StringUtils.isBlank(scriter.secondOperator))
			{
				//merge conditions: numeric fields become between, date fields within
				if (criteriaType.equalsIgnoreCase("SearchLongField") || criteriaType.equalsIgnoreCase("SearchLongCustomField") || criteriaType.equalsIgnoreCase("SearchTextNumberField")
						|| criteriaType.equalsIgnoreCase("SearchTextNumberCustomField") || criteriaType.equalsIgnoreCase("SearchDoubleField") || criteriaType.equalsIgnoreCase("SearchDoubleCustomField"))
				{
					if (scriter.operator.equals("greaterThan") || scriter.operator.equals("greaterThanOrEqualTo"))
					{
						if (scriter.secondOperator.equals("lessThan") || scriter.secondOperator.equals("lessThanOrEqualTo"))
						{
							scriter.operator = "between";
						}
						else
						{ //error
							throw NetsuiteErrorFactory.createException("NetSuiteProviderQueryValidation", "Unable to convert the specified multiple criteria for the {0}. The operators must indicate a valid range.", new Object[] { columnNm });
						}
					}
					else
					{
						if (scriter.operator.equals("lessThan") || scriter.operator.equals("lessThanOrEqualTo"))
						{
							if (scriter.secondOperator.equals("greaterThan") || scriter.secondOperator.equals("greaterThanOrEqualTo"))
								scriter.operator = "between";
							else
							{
								//error
								throw NetsuiteErrorFactory.createException("NetSuiteProviderQueryValidation", "Unable to convert the specified multiple criteria for the {0}. The operators must indicate a valid range.", new Object[] { columnNm });
							}
						}
						else
						{
							//error
							throw NetsuiteErrorFactory.createException("NetSuiteProviderQueryValidation", "Unable to convert the specified multiple criteria for the {0}. The operators must indicate a valid range.", new Object[] { columnNm });
						}
					}
					// Values are compared as doubles but kept as written: x < 10 AND x > 2 arrives
					// as 10, 2 and is swapped to 2, 10.
					double dOp1 = Double.parseDouble((String) scriter.values.elementAt(0));
					double dOp2 = Double.parseDouble((String) scriter.values.elementAt(1));
					if (dOp1 > dOp2)
					{//swap the values as written (a long field takes no "5.0")
						Object first = scriter.values.elementAt(0);
						scriter.values.setElementAt(scriter.values.elementAt(1), 0);
						scriter.values.setElementAt(first, 1);
					}
				}
				else if (criteriaType.equalsIgnoreCase("SearchDateField") || criteriaType.equalsIgnoreCase("SearchDateCustomField"))
				{
					// Dates merge into within whichever bound came first.
					if ((scriter.operator.equals("after") || scriter.operator.equals("onOrAfter")) && (scriter.secondOperator.equals("before") || scriter.secondOperator.equals("onOrBefore")))
						scriter.operator = "within"; //date1<field-date2
					else if ((scriter.operator.equals("before") || scriter.operator.equals("onOrBefore")) && (scriter.secondOperator.equals("after") || scriter.secondOperator.equals("onOrAfter")))
						scriter.operator = "within";
					else
					{
						throw NetsuiteErrorFactory.createException("NetSuiteProviderQueryValidation", "Unable to convert the specified multiple criteria for the {0}. The operators must indicate a valid range.", new Object[] { columnNm });
					}
					String dOp1 = (String) scriter.values.elementAt(0);
					String dOp2 = (String) scriter.values.elementAt(1);
					// Both dates are parsed, normalized and compared in milliseconds, and the
					// stored strings are swapped so the earlier date comes first.
					DateValue dDTOp1 = DateValue.parse(dOp1).normalize();
					DateValue dDTOp2 = DateValue.parse(dOp2).normalize();
					if (StringUtils.compareValues(dDTOp1.toMillis(), dDTOp2.toMillis()) > 0)
					{
						scriter.values.setElementAt(dOp2, 0);
						scriter.values.setElementAt(dOp1, 1);
					}
				}
			}

			// A new entry is stored only after every check passed, so a condition that throws
			// leaves the maps without it.
			if (workField.containsKey(columnNm.toLowerCase()) == false)
				workField.put(columnNm.toLowerCase(), scriter);
		}
	}

	/**
	 * Collects the values of every condition on internalid, under AND or OR alike, into the
	 * internalIds of a single internalid entry; the operator is not checked and other columns are
	 * ignored.
	 */
	private void collectInternalIdFilter(Criteria where, Hashtable entries, List<CommandParameter> namedValues, List<SelectColumn> selectedColumns) throws ConnectorException
	{
		if (where instanceof LogicalExpression)
		{
			LogicalExpression binary = (LogicalExpression) where;
			if (binary.left != null)
				collectInternalIdFilter(binary.left, entries, namedValues, selectedColumns);
			if (binary.right != null)
				collectInternalIdFilter(binary.right, entries, namedValues, selectedColumns);
		}
		else
		{
			Condition expr = (Condition) where;

			String columnNm = expr.left.value; //API name (scriptid/field name) e.g isvatpayer

			for (SelectColumn selCol : selectedColumns)
			{
				if (selCol instanceof FunctionColumn)
					continue;
				if (selCol.alias.toLowerCase().equals(columnNm.toLowerCase()))
				{  //user given vs real column mapping
					columnNm = selCol.name;
				}
			}

			if (columnNm.toLowerCase().equals("internalid") == false)
				return;

			String setValue = "";
			if (expr.value.isParameter() && namedValues != null)
			{ //case: ? or @
				CommandParameter nval = ValueUtils.findByName(namedValues, expr.value.value);
				if (nval != null && nval.value != null)
					setValue = nval.value + "";
			}
			else
			{
				setValue = expr.value.value;
			}

			SearchCriterion scriter;
			if (entries.containsKey("internalid"))
			{
				scriter = (SearchCriterion) entries.get("internalid");
			}
			else
			{
				scriter = new SearchCriterion();
				entries.put("internalid", scriter);
			}
			scriter.internalIds.add(setValue);
		}
	}

	// get deleted
	private void collectGetDeletedRange(Criteria where, List<CommandParameter> namedValues, List<ResultRow> columns) throws ConnectorException
	{
		// Reads the get-deleted range from a WHERE of AND-joined comparisons on lastModifiedDate,
		// lastModified or deletedDate; a missing WHERE leaves both bounds unset.
		if (where == null)
			return;

		if (where instanceof LogicalExpression)
		{
			LogicalExpression binary = (LogicalExpression) where;
			collectGetDeletedRange(binary.left, namedValues, columns);

			// The left side is walked before an OR is rejected, so a bound from the left may
			// already be stored when the error is thrown.
			switch (binary.operator)
			{
				case Or:
					throw NetsuiteErrorFactory.createException("NetSuiteProviderQueryValidation", "GetDeleted query must be of the form: GETDELETED FROM TABLE WHERE lastModifiedDate > DateTime and lastModifiedDate < DateTime;", new Object[] {});
					//AND
				default:
					collectGetDeletedRange(binary.right, namedValues, columns);
					break;
			}
		}
		else
		{
			Condition expr = (Condition) where;
			// Only the left token is checked as the field; the right token is taken as the date,
			// either a literal or a parameter.
			String fieldName = expr.left.value;
			String operator = expr.operator.toUpperCase();
			String value = expr.value.value;

			//check column
			if ((fieldName.equalsIgnoreCase("lastModifiedDate") || fieldName.equalsIgnoreCase("lastModified") || fieldName.equalsIgnoreCase("deletedDate"))
					&& (operator.equals("<") || operator.equals(">") || operator.equals("<=") || operator.equals(">=")))
			{ //supported filter

			}
			else
				throw NetsuiteErrorFactory.createException("NetSuiteProviderQueryValidation", "GetDeleted query must be of the form: GETDELETED FROM TABLE WHERE lastModifiedDate > DateTime and lastModifiedDate < DateTime;", new Object[] {});

			// A parameter found by name replaces the literal; otherwise the parameter's own token
			// text is parsed.
			if (expr.value.isParameter())
			{
				if (namedValues != null)
				{
					CommandParameter nval = ValueUtils.findByName(namedValues, expr.value.value);
					if (nval != null && nval.value != null)
						value = nval.value.toString();
				}
			}
			String netsuiteFormatStr = "";
			try
			{
				// The value is parsed and formatted with a zone suffix; a parse failure becomes an
				// invalid criteria error.
				netsuiteFormatStr = DateValue.parse(value).format("yyyy-MM-dd'T'HH:mm:sszzz");
			}
			catch (Exception e)
			{
				throw new InvalidCriteriaException(e.getMessage());
			}

			// Upper bounds set the end and lower bounds the start; a second bound in the same
			// direction overwrites the first, so > a AND > b keeps b.
			if (operator.equals("<") || operator.equals("<="))
				deletedEndDate = netsuiteFormatStr;
			if (operator.equals(">") || operator.equals(">="))
				deletedStartDate = netsuiteFormatStr;
		}

	}

	/**
	 * Writes the fields of one search element: standard entries as platformCommon elements, then
	 * custom entries inside one customFieldList. For the advanced and Search kinds, the element
	 * named by searchElement is opened before the first field and closed at the end, with a
	 * memorized flag first for transaction searches. The Basic kind writes bare fields, and
	 * nothing is written when both tables are empty.
	 */
	private void appendCriteriaXml(StringBuilder criteriaStr, Hashtable entries, Hashtable custEntries, int kind, boolean memorizedTransactions, String searchElement) throws ConnectorException
	{
		Enumeration emt = entries.keys();
		while (emt.hasMoreElements())
		{
			String colName = (String) emt.nextElement();
			SearchCriterion cEntry = (SearchCriterion) entries.get(colName);
			String criteriaType = cEntry.type;
			// The opening tag is written only while the buffer is still empty, so each call needs
			// an empty buffer of its own.
			if (criteriaStr.length() == 0 && (kind == KIND_ADVANCED || kind == KIND_TRANSACTION_ADVANCED || kind == KIND_ITEM_ADVANCED || kind == KIND_SEARCH))
			{
				criteriaStr.append(String.format("      <platformSearch:%1$s>\r\n", searchElement));
				if (kind == KIND_TRANSACTION_ADVANCED)
				{
					criteriaStr.append("        <platformCommon:memorized>\r\n          <platformCore:searchValue>" + (memorizedTransactions ? "true" : "false") + "</platformCore:searchValue>\r\n        </platformCommon:memorized>\r\n");
				}
			}

			// Boolean fields take no operator attribute; record references are written whole in
			// the branch below.
			if (criteriaType.equalsIgnoreCase("SearchBooleanField"))
				criteriaStr.append(String.format("        <platformCommon:%1$s>\r\n", cEntry.name));
			else if (criteriaType.equalsIgnoreCase("RecordRef"))
			{
				//record references are written below
			}
			else
				criteriaStr.append(String.format("        <platformCommon:%1$s platformCommon:operator=\"%2$s\">\r\n", cEntry.name, cEntry.operator)); //normal column

			// Boolean, string and enum fields write each value as its own searchValue.
			if (criteriaType.equalsIgnoreCase("SearchBooleanField") || criteriaType.equalsIgnoreCase("SearchStringField") || criteriaType.equalsIgnoreCase("SearchEnumMultiSelectField"))
			{
				for (int i = 0; i < cEntry.values.size(); i++)
					criteriaStr.append(String.format("          <platformCore:searchValue>%1$s</platformCore:searchValue>\r\n", StringUtils.escapeXml((String) cEntry.values.elementAt(i))));
			}
			else if (criteriaType.equalsIgnoreCase("SearchMultiSelectField"))
			{
				// The longest of the four reference lists sets the count. Internal ids 1 and 2
				// with one name x give two searchValues: the first with internalId 1 and name x,
				// the second with internalId 2 only.
				int idCount = (cEntry.externalIds.size() > cEntry.internalIds.size()) ? cEntry.externalIds.size() : cEntry.internalIds.size();
				int refCount = (idCount > cEntry.typeIds.size()) ? idCount : cEntry.typeIds.size();
				int valueCount = (refCount > cEntry.names.size()) ? refCount : cEntry.names.size();

				for (int i = 0; i < valueCount; i++)
				{
					String sInternal = (cEntry.internalIds.size() > i) ? ("platformCore:internalId=\"" + StringUtils.escapeXml((String) cEntry.internalIds.elementAt(i)) + "\" ") : "";
					String sExternal = (cEntry.externalIds.size() > i) ? ("platformCore:externalId=\"" + StringUtils.escapeXml((String) cEntry.externalIds.elementAt(i)) + "\" ") : "";
					// Reference types are written with the platformCoreTyp: prefix.
					String sType = (cEntry.typeIds.size() > i) ? ("platformCore:type=\"platformCoreTyp:" + StringUtils.escapeXml((String) cEntry.typeIds.elementAt(i)) + "\" ") : "";
					String sName = (cEntry.names.size() > i) ? ("<platformCore:name>" + StringUtils.escapeXml((String) cEntry.names.elementAt(i)) + "</platformCore:name>") : "";
					criteriaStr.append(String.format("            <platformCore:searchValue %1$s%2$s%3$s>%4$s</platformCore:searchValue>\r\n", sInternal, sExternal, sType, sName));
				}
			}
			else if (criteriaType.equalsIgnoreCase("RecordRef"))
			{
				// A reference such as recType is written as the field element itself, with the
				// reference attributes and the name inline; the shared closing tag follows after
				// the branches.
				int idCount = (cEntry.externalIds.size() > cEntry.internalIds.size()) ? cEntry.externalIds.size() : cEntry.internalIds.size();
				int refCount = (idCount > cEntry.typeIds.size()) ? idCount : cEntry.typeIds.size();
				int valueCount = (refCount > cEntry.names.size()) ? refCount : cEntry.names.size();

				for (int i = 0; i < valueCount; i++)
				{
					String sInternal = (cEntry.internalIds.size() > i) ? ("platformCore:internalId=\"" + StringUtils.escapeXml((String) cEntry.internalIds.elementAt(i)) + "\" ") : "";
					String sExternal = (cEntry.externalIds.size() > i) ? ("platformCore:externalId=\"" + StringUtils.escapeXml((String) cEntry.externalIds.elementAt(i)) + "\" ") : "";
					String sType = (cEntry.typeIds.size() > i) ? ("platformCore:type=\"platformCoreTyp:" + StringUtils.escapeXml((String) cEntry.typeIds.elementAt(i)) + "\" ") : "";
					String sName = (cEntry.names.size() > i) ? ("<platformCore:name>" + StringUtils.escapeXml((String) cEntry.names.elementAt(i)) + "</platformCore:name>") : "";
					criteriaStr.append(String.format("        <platformCommon:%1$s %2$s%3$s%4$s>%5$s", cEntry.name, sInternal, sExternal, sType, sName));
				}
			}
			else
			{

				// Scalar fields hold one value, or two after a range merge; more than two throws.
				if (cEntry.values.size() > 2)
				{
					throw new InvalidCriteriaException("There cannot be more than two values specified for " + cEntry.name);
				}
				for (int i = 0; i < cEntry.values.size(); i++)
				{
					String value = (String) cEntry.values.elementAt(i);
					// For empty and notEmpty, a blank or NULL value is not written, so IS NULL
					// gives an operator with no searchValue; every other operator writes all its
					// values.
					if ((!StringUtils.isBlank(value) && !value.equals("NULL")) || (!cEntry.operator.equals("empty") && !cEntry.operator.equals("notEmpty")))
					{
						boolean isPredefValue = false;
						if (criteriaType.equalsIgnoreCase("SearchDateField"))
						{
							// A date value becomes either a predefined date name, written as
							// predefinedSearchValue, or a formatted timestamp ending in Z.
							value = toSearchDate(value);
							if (value.startsWith("predef="))
							{
								value = value.substring(7);
								isPredefValue = true;
							}
						}
						// The second value's tag gets a 2 suffix, so a between range writes
						// searchValue with the low value and searchValue2 with the high one.
						criteriaStr.append(String.format("          <platformCore:" + (isPredefValue ? "predefinedSearchValue" : "searchValue") + "%1$s>" + "%2$s" + "</platformCore:" +
								(isPredefValue ? "predefinedSearchValue" : "searchValue") + "%1$s>\r\n", (i > 0) ? ("" + (i +
								1)) : "", StringUtils.escapeXml(value)));
					}
				}
			}
			criteriaStr.append(String.format("        </platformCommon:%1$s>\r\n", cEntry.name)); //closing tag
		}

		//custom fields

		emt = custEntries.keys();
		// Counts the custom fields written, so the list opens before the first one and closes
		// after the last.
		int iCustField = 0;
		while (emt.hasMoreElements())
		{
			String colName = (String) emt.nextElement();
			SearchCriterion cEntry = (SearchCriterion) custEntries.get(colName);
			// If no standard field was written, the first custom field opens the element in the
			// same way.
			if (criteriaStr.length() == 0 && (kind == KIND_ADVANCED || kind == KIND_TRANSACTION_ADVANCED || kind == KIND_ITEM_ADVANCED || kind == KIND_SEARCH))
			{
				criteriaStr.append(String.format("      <platformSearch:%1$s>\r\n", searchElement));
				if (kind == KIND_TRANSACTION_ADVANCED)
				{
					criteriaStr.append("        <platformCommon:memorized>\r\n          <platformCore:searchValue>" + (memorizedTransactions ? "true" : "false") + "</platformCore:searchValue>\r\n        </platformCommon:memorized>\r\n");
				}
			}

			String criteriaType = cEntry.type;
			if (iCustField == 0)
				criteriaStr.append("        <platformCommon:customFieldList>\r\n");

			// The custom field's internalId is its lowercased internal column name and its
			// xsi:type is the criteria type; booleans again carry no operator.
			if (criteriaType.equalsIgnoreCase("SearchBooleanCustomField"))
				criteriaStr.append(String.format("          <platformCore:customField platformCore:internalId=\"%1$s\" xsi:type=\"platformCore:%2$s\">\r\n", cEntry.name, cEntry.type));
			else
				criteriaStr.append(String.format("          <platformCore:customField platformCore:internalId=\"%1$s\" xsi:type=\"platformCore:%2$s\" platformCommon:operator=\"%3$s\">\r\n", cEntry.name, cEntry.type, cEntry.operator));

			if (criteriaType.equalsIgnoreCase("SearchBooleanCustomField") || criteriaType.equalsIgnoreCase("SearchStringCustomField") || criteriaType.equalsIgnoreCase("SearchEnumMultiSelectCustomField"))
			{
				for (int i = 0; i < cEntry.values.size(); i++)
					criteriaStr.append(String.format("            <platformCore:searchValue>%1$s</platformCore:searchValue>\r\n", StringUtils.escapeXml((String) cEntry.values.elementAt(i))));
			}
			else if (criteriaType.equalsIgnoreCase("SearchMultiSelectCustomField"))
			{

				int idCount = (cEntry.externalIds.size() > cEntry.internalIds.size()) ? cEntry.externalIds.size() : cEntry.internalIds.size();
				int refCount = (idCount > cEntry.typeIds.size()) ? idCount : cEntry.typeIds.size();
				int valueCount = (refCount > cEntry.names.size()) ? refCount : cEntry.names.size();

				for (int i = 0; i < valueCount; i++)
				{
					String sInternal = (cEntry.internalIds.size() > i) ? ("platformCore:internalId=\"" + StringUtils.escapeXml((String) cEntry.internalIds.elementAt(i)) + "\" ") : "";
					String sExternal = (cEntry.externalIds.size() > i) ? ("platformCore:externalId=\"" + StringUtils.escapeXml((String) cEntry.externalIds.elementAt(i)) + "\" ") : "";
					// Custom multi-select references use a typeId attribute and put the name in a
					// value element, unlike standard references.
					String sType = (cEntry.typeIds.size() > i) ? ("platformCore:typeId=\"" + StringUtils.escapeXml((String) cEntry.typeIds.elementAt(i)) + "\" ") : "";
					String sValue = (cEntry.names.size() > i) ? ("<platformCore:value>" + StringUtils.escapeXml((String) cEntry.names.elementAt(i)) + "</platformCore:value>") : "";
					criteriaStr.append(String.format("            <platformCore:searchValue %1$s%2$s%3$s>%4$s</platformCore:searchValue>\r\n", sInternal, sExternal, sType, sValue));
				}
			}
			else
			{
				// The same two-value limit and empty-value rule apply as for standard fields.
				if (cEntry.values.size() > 2)
				{
					throw new InvalidCriteriaException("There cannot be more than two values specified for " + cEntry.name);
				}
				for (int i = 0; i < cEntry.values.size(); i++)
				{
					String value = (String) cEntry.values.elementAt(i);
					if ((!StringUtils.isBlank(value) && !value.equals("NULL")) || (!cEntry.operator.equals("empty") && !cEntry.operator.equals("notEmpty")))
					{
						boolean isPredefValue = false;
						if (criteriaType.equalsIgnoreCase("SearchDateCustomField"))
						{
							value = toSearchDate(value);
							if (value.startsWith("predef="))
							{
								value = value.substring(7);
								isPredefValue = true;
							}
						}
						criteriaStr.append(String.format("            <platformCore:" + (isPredefValue ? "predefinedSearchValue" : "searchValue") + "%1$s>" + "%2$s" + "</platformCore:" +
								(isPredefValue ? "predefinedSearchValue" : "searchValue") + "%1$s>\r\n", (i > 0) ? ("" + (i +
								1)) : "", StringUtils.escapeXml(value)));
					}
				}
			}
			criteriaStr.append(String.format("          </platformCore:customField>\r\n", cEntry.name)); //closing tag
			iCustField++;
		}
		if (iCustField > 0)
			criteriaStr.append("        </platformCommon:customFieldList>\r\n");
		// The Basic kind never opened an element, so none is closed.
		if (criteriaStr.length() != 0 && kind != KIND_BASIC)
			criteriaStr.append(String.format("      </platformSearch:%1$s>\r\n", searchElement));
	}

	/**
	 * Rejects blank values for number and date criteria types before any operator is chosen; other
	 * types accept any value.
	 */
	private static void checkFilterAllowed(String datatype, String value) throws ConnectorException
	{
		if (datatype.equalsIgnoreCase("SearchLongField") || datatype.equalsIgnoreCase("SearchTextNumberField") || datatype.equalsIgnoreCase("SearchDoubleField") ||
				datatype.equalsIgnoreCase("SearchLongCustomField") || datatype.equalsIgnoreCase("SearchDoubleCustomField"))
		{
			if (StringUtils.isBlank(value))
				throw new InvalidCriteriaException("Cannot filter on an empty number.");
		}
		else if (datatype.equals("SearchDateField") || datatype.equals("SearchDateCustomField"))
		{
			if (StringUtils.isBlank(value))
				throw new InvalidCriteriaException("Cannot filter on an empty DateTime.");
		}
	}

	/**
	 * Converts a criteria date. A value starting with a letter is matched, ignoring case, against
	 * the predefined date names and returned as predef= plus the schema's spelling. Anything else,
	 * including a letter-led value that matches no name, is parsed, normalized and formatted with
	 * DATE_FORMAT plus Z. A blank value returns an empty string.
	 */
	private String toSearchDate(String dateStr) throws ConnectorException
	{
		String nsdString = "";
		if (!StringUtils.isBlank(dateStr))
		{
			char ch = dateStr.charAt(0);
			if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z'))
			{
				String lcDateStr = dateStr.toLowerCase();

				for (int i = 0; i < predefinedDates.size(); i++)
				{
					if (lcDateStr.equals(((String) predefinedDates.elementAt(i)).toLowerCase()))
					{
						nsdString = "predef=" + ((String) predefinedDates.elementAt(i));
						break;
					}
				}
			}
			if (nsdString.equals(""))
			{
				DateValue dv = DateValue.parse(dateStr).normalize();
				nsdString = dv.format(DATE_FORMAT) + "Z";
			}
		}

		return nsdString;
	}

	/**
	 * Maps a SQL operator and value to the search operator of the criteria type; the value matters
	 * only for LIKE patterns and for empty or NULL tests. IN throws for string, number and date
	 * fields, booleans get an empty operator, unrecognised operators fall back to the type's
	 * equality, and an unknown type throws.
	 */
	private static String operatorFor(String criterionType, String operator, String datavalue, String colName) throws ConnectorException
	{
		String netsuiteOperator = "";
		operator = operator.toUpperCase();
		if (criterionType.equalsIgnoreCase("SearchStringField") || criterionType.equalsIgnoreCase("SearchStringCustomField")) //String : contains (LIKE), doesNotContain (NOT LIKE), startsWith, doesNotStartWith, empty, notEmpty, is, isNot
		{
			// LIKE is contains unless the pattern ends with % and does not start with one: abc%
			// gives startsWith, while %abc and %abc% give contains.
			if (operator.equals("LIKE"))
			{
				netsuiteOperator = "contains"; //"LIKE" operator by default
				if (datavalue.lastIndexOf('%') == datavalue.length() - 1 && datavalue.indexOf('%') != 0)
				{
					netsuiteOperator = "startsWith";

				}
			}
			else if (operator.equals("NOT LIKE"))
			{
				netsuiteOperator = "doesNotContain";
				if (datavalue.lastIndexOf('%') == datavalue.length() - 1 && datavalue.indexOf('%') != 0)
				{
					netsuiteOperator = "doesNotStartWith";

				}
			}
			else if ((operator.equals("=") && datavalue.equals("")) || (operator.equals("IS") && datavalue.equalsIgnoreCase("NULL")))
				netsuiteOperator = "empty";
			else if (((operator.equals("<>") || operator.equals("!=")) && datavalue.equals("")) || (operator.equals("IS NOT") && datavalue.equalsIgnoreCase("NULL")))
				netsuiteOperator = "notEmpty";
			else if (operator.equals("="))
				netsuiteOperator = "is";
			else if (operator.equals("<>") || operator.equals("!=") || operator.equals("IS NOT"))
				netsuiteOperator = "isNot";
			else if (operator.equals("IN"))
				throw new InvalidCriteriaException("The IN operator is not supported for the column " + colName + ".");
			else
				netsuiteOperator = "is";
		}
		else if (criterionType.equalsIgnoreCase("SearchLongField") || criterionType.equalsIgnoreCase("SearchTextNumberField") || criterionType.equalsIgnoreCase("SearchDoubleField")
				|| criterionType.equalsIgnoreCase("SearchLongCustomField") || criterionType.equalsIgnoreCase("SearchDoubleCustomField")) //Numbers
		{
			if ((operator.equals("=") && datavalue.equals("")) || (operator.equals("IS") && datavalue.equalsIgnoreCase("NULL")))
				netsuiteOperator = "empty";
			else if (((operator.equals("<>") || operator.equals("!=")) && datavalue.equals("")) || (operator.equals("IS NOT") && datavalue.equalsIgnoreCase("NULL")))
				netsuiteOperator = "notEmpty";
			else if (operator.equals("="))
				netsuiteOperator = "equalTo";
			else if ((operator.equals("<>") || operator.equals("!=")))
				netsuiteOperator = "notEqualTo";
			else if ((operator.equals(">")))
				netsuiteOperator = "greaterThan";
			else if ((operator.equals(">=")))
				netsuiteOperator = "greaterThanOrEqualTo";
			else if ((operator.equals("<")))
				netsuiteOperator = "lessThan";
			else if ((operator.equals("<=")))
				netsuiteOperator = "lessThanOrEqualTo";
			else if (operator.equals("IN"))
				throw new InvalidCriteriaException("The IN operator is not supported for the column " + colName + ".");
			else
				netsuiteOperator = "equalTo";
		}
		else if (criterionType.equals("SearchDateField") || criterionType.equals("SearchDateCustomField")) //DateTime
		{
			// Dates test emptiness only through IS NULL and IS NOT NULL.
			if (operator.equals("IS") && datavalue.equalsIgnoreCase("NULL"))
				netsuiteOperator = "empty";
			else if (operator.equals("IS NOT") && datavalue.equalsIgnoreCase("NULL"))
				netsuiteOperator = "notEmpty";
			else if (operator.equals(">"))
				netsuiteOperator = "after";
			else if (operator.equals(">="))
				netsuiteOperator = "onOrAfter";
			else if (operator.equals("<"))
				netsuiteOperator = "before";
			else if (operator.equals("<="))
				netsuiteOperator = "onOrBefore";
			else if (operator.equals("="))
				netsuiteOperator = "on";
			else if ((operator.equals("<>") || operator.equals("!=")))
				netsuiteOperator = "notOn";
			else if (operator.equals("IN"))
				throw new InvalidCriteriaException("The IN operator is not supported for the column " + colName + ".");
			else
				netsuiteOperator = "on";
		}
		else if (criterionType.equals("SearchEnumMultiSelectField") || criterionType.equals("SearchMultiSelectField") || criterionType.equals("SearchMultiSelectCustomField") || criterionType.equals("SearchEnumMultiSelectCustomField")) //MultiSelect : anyOf noneOf
		{
			// = and IN give anyOf; <>, != and NOT IN give noneOf; any other operator gives anyOf.
			if (operator.equals("=") || operator.equals("IN"))
				netsuiteOperator = "anyOf";
			else if (operator.equals("<>") || operator.equals("!=") || operator.equals("NOT IN"))
				netsuiteOperator = "noneOf";
			else
				netsuiteOperator = "anyOf";
		}
		else if (criterionType.equals("SearchBooleanField") || criterionType.equals("SearchBooleanCustomField")) //booleans take no operator
		{
		}
		else
		{
			throw new InvalidCriteriaException("Fields of type " + criterionType + " may not currently be used as criteria for searching.");

		}

		return netsuiteOperator;
	}

	/**
	 * Writes one search element opening with recTypeStr: a self-closing element per selected
	 * standard search column, then a customFieldList of the selected custom fields. An empty
	 * columnNames selects every standard column that has a search column, but no custom field. A
	 * requested column that is neither searchable nor custom throws when bfailonerror is set;
	 * otherwise the whole buffer is emptied, so no columns element is sent.
	 */
	private static void appendColumnSelection(StringBuffer sb, List<ResultRow> columns, List<String> columnNames, String recTypeStr, String tableName, boolean bfailonerror) throws ConnectorException
	{
		Vector processed = new Vector();
		StringBuilder strColName = new StringBuilder();

		boolean bReqDataAddValid = true;

		for (ResultRow metaInfo : columns)
		{
			if (!StringUtils.isBlank(metaInfo.getValue("searchcolumn")) && StringUtils.toBoolean(metaInfo.getValue("iscustom"), false) == false)
			{
				if (columnNames.size() == 0 || columnNames.contains(metaInfo.getValue("columnname").toLowerCase()))
				{
					// Each search column is written once, even when several metadata rows share
					// it.
					if (!processed.contains(metaInfo.getValue("searchcolumn")))
					{
						if (sb.length() == 0)
						{
							sb.append("      <platformSearch:" + tableName + ">\r\n");
							sb.append(recTypeStr);
						}
						sb.append(String.format("        <platformCommon:%1$s/>\r\n", metaInfo.getValue("searchcolumn")));
						processed.add(metaInfo.getValue("searchcolumn"));
					}
				}
			}
			else if (columnNames.contains(metaInfo.getValue("columnname").toLowerCase()) && StringUtils.toBoolean(metaInfo.getValue("iscustom"), false))
			{
				if (!processed.contains(metaInfo.getValue("searchcolumn")))
				{
					if (sb.length() == 0)
					{
						sb.append("      <platformSearch:" + tableName + ">\r\n");
						sb.append(recTypeStr);
					}

					String strSelectType = metaInfo.getValue("selecttype");
					String scriptid = metaInfo.getValue("searchcolumn");

					//build search column details
					if (strColName.length() == 0)
					{
						strColName.append("        <platformCommon:customFieldList>\r\n");
					}

					strColName.append(String.format("          <platformCore:customField platformCore:internalId=\"%1$s\" xsi:type=\"platformCore:%2$s\"/>\r\n", scriptid, strSelectType));

					processed.add(metaInfo.getValue("searchcolumn"));
				}
			}
			else if (!processed.contains(metaInfo.getValue("searchcolumn")) && columnNames.contains(metaInfo.getValue("columnname").toLowerCase()))
			{
				if (bfailonerror)
				{
					throw new ConnectorException("500", "The column " + metaInfo.getValue("columnname") + " may not be selected in this type of query.");
				}
				else
				{
					bReqDataAddValid = false;
					break;
				}
			}
		}


		if (bReqDataAddValid == true)
		{
			//close the custom field list
			if (strColName.length() > 0)
			{
				strColName.append("        </platformCommon:customFieldList>\r\n");
			}

			//put search column names to the xml & close it
			sb.append(strColName.toString());
			if (sb.length() > 0)//close the tag
				sb.append("      </platformSearch:" + tableName + ">\r\n");
		}
		else
		{
			// Clears everything written so far, including the opening tag.
			sb.setLength(0);
		}
	}

	/**
	 * Join-query form of appendColumnSelection. Instead of writing XML, it adds the element
	 * strings to ocols and ocustCols without duplicates, so several tables can feed one search
	 * element. A requested column without a search column is added as realname.column to
	 * proberrors when bfailonerror is set, and both output lists are then cleared, including
	 * entries from earlier tables.
	 */
	private static void collectColumnSelection(List<ResultRow> columns, List<String> columnNames, String tableName, boolean bfailonerror, List<String> ocols, List<String> ocustCols, StringBuilder proberrors, String realname) throws ConnectorException
	{
		Vector processed = new Vector();
		boolean bReqDataAddValid = true;

		for (ResultRow metaInfo : columns)
		{
			if (!StringUtils.isBlank(metaInfo.getValue("searchcolumn")) && StringUtils.toBoolean(metaInfo.getValue("iscustom"), false) == false)
			{
				if (columnNames.size() == 0 || columnNames.contains(metaInfo.getValue("columnname").toLowerCase()))
				{
					if (!processed.contains(metaInfo.getValue("searchcolumn")))
					{
						String res = String.format("        <platformCommon:%1$s/>\r\n", metaInfo.getValue("searchcolumn"));
						if (ocols.contains(res) == false)
						{
							ocols.add(res);
						}
						processed.add(metaInfo.getValue("searchcolumn"));
					}
				}
			}
			else if (columnNames.contains(metaInfo.getValue("columnname").toLowerCase()) && StringUtils.toBoolean(metaInfo.getValue("iscustom"), false))
			{
				if (!processed.contains(metaInfo.getValue("searchcolumn")))
				{
					String strSelectType = metaInfo.getValue("selecttype");
					String scriptid = metaInfo.getValue("searchcolumn");

					//build search column details 					
					String res = String.format("          <platformCore:customField platformCore:internalId=\"%1$s\" xsi:type=\"platformCore:%2$s\"/>\r\n", scriptid, strSelectType);

					if (ocustCols.contains(res) == false)
						ocustCols.add(res);

					processed.add(metaInfo.getValue("searchcolumn"));
				}
			}
			else if (!processed.contains(metaInfo.getValue("searchcolumn")) && columnNames.contains(metaInfo.getValue("columnname").toLowerCase()))
			{
				if (bfailonerror)
				{
					//collect the column; the caller throws for all collected columns
					if (proberrors.length() > 0)
						proberrors.append(", ");
					proberrors.append(realname + "." + metaInfo.getValue("columnname"));
				}
				bReqDataAddValid = false;
			}
		}

		if (bReqDataAddValid == false)
		{
			ocols.clear();
			ocustCols.clear();
		}
	}

	/**
	 * Walks a function's arguments, descending into inner functions, and adds each table-qualified
	 * column reference to that table's list in tableColumns, lowercased and without its prefix. A
	 * '*' only registers the table, meaning all of its columns.
	 */
	private void collectJoinColumns(Hashtable tableColumns, FunctionColumn f) throws ConnectorException
	{
		for (int ll = 0; ll < f.arguments.size(); ll++)
		{
			if (f.arguments.elementAt(ll) instanceof FunctionColumn)
			{
				collectJoinColumns(tableColumns, (FunctionColumn) f.arguments.elementAt(ll));
			}
			else if (f.arguments.elementAt(ll) instanceof SelectColumn)
			{
				SelectColumn cref = (SelectColumn) f.arguments.elementAt(ll);
				if (cref.table != null)
				{
					if (!tableColumns.containsKey(cref.table))
						tableColumns.put(cref.table, new ArrayList());

					String ColName = cref.name.toLowerCase();
					if (ColName.indexOf('.') > 0)
						ColName = ColName.substring(ColName.indexOf('.') + 1);

					if (!ColName.equals("*") && !((ArrayList) tableColumns.get(cref.table)).contains(ColName))
						((ArrayList) tableColumns.get(cref.table)).add(ColName);
				}
			}
		}
	}

	//adds the table.column names of the WHERE to the columns selected of each table
	private void collectWhereColumns(Hashtable tableColumns, Criteria where, SelectStatement select)
	{
		// Both sides of every condition are visited under AND and OR alike; only identifier tokens
		// are added, and collectJoinColumn skips names without a table prefix.
		if (where instanceof LogicalExpression)
		{
			collectWhereColumns(tableColumns, ((LogicalExpression) where).left, select);
			collectWhereColumns(tableColumns, ((LogicalExpression) where).right, select);
		}
		else if (where instanceof Condition)
		{
			for (Token t : new Token[] { ((Condition) where).left, ((Condition) where).value })
			{
				if (t.type == TokenType.Identifier)
					collectJoinColumn(tableColumns, t.value, select);
			}
		}
	}

	//adds the column names of the WHERE to the columns selected
	private void collectWhereColumnNames(List<String> columnNames, Criteria where)
	{
		if (where instanceof LogicalExpression)
		{
			collectWhereColumnNames(columnNames, ((LogicalExpression) where).left);
			collectWhereColumnNames(columnNames, ((LogicalExpression) where).right);
		}
		else if (where instanceof Condition)
		{
			for (Token t : new Token[] { ((Condition) where).left, ((Condition) where).value })
			{
				// The text after the first dot is kept, or the whole name when there is no dot, so
				// c.email and email both give email; literal values are skipped.
				String ColName = t.value.substring(t.value.indexOf('.') + 1).toLowerCase();
				if (t.type == TokenType.Identifier && !columnNames.contains(ColName))
					columnNames.add(ColName);
			}
		}
	}

	//adds a table.column name to the columns selected of its table
	private void collectJoinColumn(Hashtable tableColumns, String name, SelectStatement select)
	{
		// Names without a table prefix are skipped. If table c already has an empty list, meaning
		// all columns, c.email adds nothing; if c has no entry yet, it gets a list holding just
		// email.
		if (name.indexOf('.') <= 0)
			return;
		String table = select.resolveName(name.substring(0, name.indexOf('.')));
		String ColName = name.substring(name.indexOf('.') + 1).toLowerCase();
		if (!tableColumns.containsKey(table))
			tableColumns.put(table, new ArrayList());
		else if (((ArrayList) tableColumns.get(table)).size() == 0 || ((ArrayList) tableColumns.get(table)).contains(ColName))
			return; //all of the table's columns, or this one, are selected
		((ArrayList) tableColumns.get(table)).add(ColName);
	}

	/**
	 * Files each AND-joined condition of a join query under the table its column qualifier names,
	 * resolving aliases through tableAlias and using an unknown qualifier as the table name
	 * itself. An OR subtree, a condition with no qualifier, or one comparing columns of two
	 * different tables is left out and marked unpushed. Functions, and comparisons of two columns
	 * of one table, throw.
	 */
	private void groupFiltersByTable(Hashtable expressionGroups, Criteria filter, Hashtable tableAlias) throws ConnectorException
	{
		if (filter instanceof LogicalExpression)
		{
			if (((LogicalExpression) filter).operator != LogicOperator.And)
			{//a search ANDs its fields: an OR is not pushed
				unpushed = true;
				return;
			}
			groupFiltersByTable(expressionGroups, ((LogicalExpression) filter).left, tableAlias);
			groupFiltersByTable(expressionGroups, ((LogicalExpression) filter).right, tableAlias);
		}
		else
		{
			Condition ce = (Condition) filter;

			if (ce.rightFunction != null || ce.leftFunction != null)
				throw new InvalidCriteriaException("Functions may not be used to filter results at this time.");

			String ltab = ""; //resolved filter group/alias
			if (ce.left.type == TokenType.Identifier)
			{
				String colName = ce.left.value;
				if (colName.indexOf('.') > 0)
					ltab = colName.substring(0, colName.indexOf('.'));
			}

			String rtab = ""; //resolved filter group/alias
			if (ce.value.type == TokenType.Identifier)
			{
				String colName = ce.value.value;
				if (colName.indexOf('.') > 0)
					rtab = colName.substring(0, colName.indexOf('.'));
			}

			String alias = "";
			if (ltab.equals("") == false && rtab.equals("") == false)
			{ //comparison between two columns
				// Columns of two different tables cannot meet in one search element, so the blank
				// group below leaves the condition to the driver.
				if (ltab.equalsIgnoreCase(rtab))
					throw new ConnectorException("500", "Unable to filter based on two criteria in the same table. This is not supported in the NetSuite Web API.");
				alias = "";
			}
			else if (ltab.equals("") && rtab.equals("") == false)
			{
				if (tableAlias.containsKey(rtab.toLowerCase()))
					alias = (String) tableAlias.get(rtab.toLowerCase());
				else
					alias = rtab;
			}
			else if (ltab.equals("") == false && rtab.equals(""))
			{
				if (tableAlias.containsKey(ltab.toLowerCase()))
					alias = (String) tableAlias.get(ltab.toLowerCase());
				else
					alias = ltab;
			}

			if (alias.equals("") == false)
			{
				if (expressionGroups.containsKey(alias) == false)
					expressionGroups.put(alias, new java.util.ArrayList());

				ArrayList aggr = (ArrayList) expressionGroups.get(alias);
				aggr.add(ce);
			}
			else //a term of no one table
				unpushed = true;
		}
	}

	/**
	 * Adds the lowercased, prefix-stripped names of the table-qualified column references in a
	 * function, descending into inner functions, without duplicates; '*' and unqualified
	 * references are skipped.
	 */
	private void collectColumnNames(List<String> columnNames, FunctionColumn f) throws ConnectorException
	{
		for (int ll = 0; ll < f.arguments.size(); ll++)
		{
			if (f.arguments.elementAt(ll) instanceof FunctionColumn)
			{
				collectColumnNames(columnNames, (FunctionColumn) f.arguments.elementAt(ll));
			}
			else if (f.arguments.elementAt(ll) instanceof SelectColumn)
			{
				SelectColumn cref = (SelectColumn) f.arguments.elementAt(ll);

				if (cref.table != null)
				{
					String ColName = cref.name.toLowerCase();
					if (ColName.indexOf('.') > 0)
						ColName = ColName.substring(ColName.indexOf('.') + 1);

					if (!ColName.equals("*") && !columnNames.contains(ColName))
						columnNames.add(ColName);
				}
			}
		}
	}

	/**
	 * Builds the join list as comma-separated table=element pairs, starting with main=basic.
	 * joincolumn1 and joincolumn2 name the main-table metadata columns holding parallel lists of
	 * join types and join field names, and lrNameSeach is the suffix a join type must carry. With
	 * failonerror set, child tables, custom record tables and joins with no matching field throw;
	 * without it, an unmatched join is left out. A query without joins returns an empty string.
	 */
	private String buildJoinClause(SearchContext context, String joincolumn1, String joincolumn2, String lrNameSeach, boolean failonerror) throws ConnectorException
	{
		String join = "";

		if (context.query == null || context.query.getSelect() == null || context.query.getSelect().joins == null || context.query.getSelect().joins.size() <= 0)
			return join;

		ResultRow metadata = null;
		try
		{
			metadata = context.loadMainRow(true);
		}
		catch (Exception e)
		{
			throw new ConnectorException("500", StringUtils.describe(e));
		}

		if (failonerror && !StringUtils.isBlank(metadata.getValue("listname")))
			throw new ConnectorException("500", "Joining from a child table is not currently supported.");

		String[] joinColumnTypes = StringUtils.split(metadata.getValue(joincolumn1), ',');
		String[] joinColumnNames = StringUtils.split(metadata.getValue(joincolumn2), ',');

		// Both lists must be non-empty and the same length, since entry k of one pairs with entry
		// k of the other.
		if (joinColumnTypes.length == 0 || joinColumnNames.length == 0)
			throw new ConnectorException("500", "Joins cannot be made on the " + context.query.getSelect().tableName + " table.");

		if (joinColumnTypes.length != joinColumnNames.length)
			throw new ConnectorException("500", "There was a problem retrieving join metadata for the " + context.query.getSelect().tableName + " table.");

		join += context.query.getSelect().tableName + "=basic";

		for (int i = 0; i < context.query.getSelect().joins.size(); i++)
		{
			JoinClause e = context.query.getSelect().joins.get(i);

			// The join type is compared case-sensitively against LEFT and LEFT OUTER.
			if (!e.type.equals("LEFT") && !e.type.equals("LEFT OUTER"))
			{
				throw new ConnectorException("500", "Only LEFT OUTER joins are supported by NetSuite.");
			}

			String table = e.table;
			String sIdField = "";
			ResultRow joinedTable = null;

			try
			{
				ArrayList joinedTables = (ArrayList) context.metadata.findRecords(MetadataType.ST_TABLE, table, true, true);
				if (joinedTables.size() > 0)
					joinedTable = (ResultRow) joinedTables.get(0);
			}
			catch (Exception ex)
			{
				throw new ConnectorException("500", StringUtils.describe(ex));
			}

			if (failonerror && joinedTable != null && !StringUtils.isBlank(joinedTable.getValue("listname"))) // it is a child table
			{
				throw new ConnectorException("500", "Joining to a child table is not currently supported.");
			}

			if (failonerror && joinedTable != null && !StringUtils.isBlank(joinedTable.getValue("iscustomtable")) && StringUtils.toBoolean(joinedTable.getValue("iscustomtable"), false))
				throw new ConnectorException("500", "Joining to a custom record table is not currently supported.");

			for (int k = 0; k < joinColumnTypes.length; k++)
			{

				// A join field matches when its type is the table name plus the suffix, or its
				// name is the table name plus join, ignoring case. Table customer with suffix
				// searchrowbasic matches type customersearchrowbasic or name customerjoin, and the
				// first match wins.
				if (joinColumnTypes[k].toLowerCase().equals(table.toLowerCase() + lrNameSeach) || joinColumnNames[k].toLowerCase().equals(table.toLowerCase() + "join"))
				{
					sIdField = joinColumnNames[k];
					break;
				}
				else if (joinColumnTypes[k].toLowerCase().equals("transaction" + lrNameSeach) || joinColumnTypes[k].toLowerCase().equals("item" + lrNameSeach))
				{
					if (joinedTable != null)
					{
						String searchname = joinedTable.getValue("searchname");
						if (searchname.equals("ItemSearchAdvanced") && joinColumnTypes[k].toLowerCase().equals("item" + lrNameSeach))
						{
							sIdField = joinColumnNames[k];
							break;
						}
						else if (searchname.equals("TransactionSearchAdvanced") && joinColumnTypes[k].toLowerCase().equals("transaction" + lrNameSeach))
						{
							sIdField = joinColumnNames[k];
							break;
						}
					}
				}
			}

			if (sIdField.equals("") == false)
			{
				// The table is written as in the join clause and the field name as in the
				// metadata.
				join += "," + table + "=" + sIdField;
			}
			else
			{
				if (failonerror)
					throw new ConnectorException("500", "Unable to find a way to join the " + context.query.getSelect().tableName + " table to the " + table + " table.");
			}
		}

		return join;
	}

	/**
	 * Returns true once any condition in the WHERE, under AND or OR, names a column that starts
	 * with prefix and an underscore, ignoring case, after a select alias is replaced by its
	 * column. valid carries an earlier result and cuts the walk short. Prefix lines matches
	 * lines_amount but not linesamount.
	 */
	private boolean hasPrefixedFilter(boolean valid, Criteria where, List<SelectColumn> selectedColumns, String prefix)
	{
		if (valid == true)
			return true;

		if (where instanceof LogicalExpression)
		{//<field> <operator> <value> [AND <field> <operator> <value>]*
			LogicalExpression binary = (LogicalExpression) where;
			if (valid == false)
				valid = hasPrefixedFilter(valid, binary.left, selectedColumns, prefix);
			if (valid == false)
				valid = hasPrefixedFilter(valid, binary.right, selectedColumns, prefix);
		}
		else
		{
			Condition expr = (Condition) where;
			String columnNm = expr.left.value; //API name (scriptid/field name) e.g isvatpayer			

			for (SelectColumn selCol : selectedColumns)
			{
				if (selCol instanceof FunctionColumn)
					continue;
				if (selCol.alias.toLowerCase().equals(columnNm.toLowerCase()))
				{
					columnNm = selCol.name;
				}
			}

			if (columnNm.toLowerCase().startsWith(prefix.toLowerCase() + "_"))
			{
				valid = true;
			}
			else
			{
				valid = false;
			}
		}

		return valid;
	}
}
