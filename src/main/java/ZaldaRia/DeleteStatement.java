/*
 * Parses a DELETE statement into a table name plus either an EXISTS subquery or an ordinary WHERE
 * filter, and renders it back to SQL through a dialect. The WHERE parsing and rendering are
 * inherited from SelectStatement.
 */
package ZaldaRia;

public class DeleteStatement extends SelectStatement
{
	private    SelectQuery  existsClause;
	
	public     DeleteStatement()
	{
	}
	
	public     DeleteStatement(TokenReader reader) throws Exception
	{
		//   FROM tableName ( WHERE EXISTS SELECT ... | WHERE expression ) COMMENTS*
		parseFrom(reader);
		// The reader position is saved here so the tokens read while checking for WHERE EXISTS can
		// be pushed back if that check fails.
		int keep = reader.position();
		
		if (reader.next().equals("WHERE") && reader.next().equals("EXISTS"))
		{
			reader.expect("SELECT");
			existsClause = new SelectQuery(reader);
		}
		else
		{
			// Rewinding puts back the one or two probe tokens, so parseWhere sees the WHERE
			// keyword itself, or sees no WHERE at all.
			reader.reset(keep);
			parseWhere(reader, true);
			parseComments(reader);
		}
	}
	
	@Override
	protected SelectStatement createEmpty()
	{
		return new DeleteStatement();
	}
	
	@Override
	public String toSql(SqlDialect xlate)
	{
		StringBuilder  builder;
		
		builder = new StringBuilder();
		builder.append("DELETE FROM ").append(xlate.quote(tableName));
		// An EXISTS subquery takes precedence, and the plain WHERE text is emitted only when one
		// was parsed.
		if (existsClause != null)
			builder.append(" WHERE EXISTS ").append(existsClause.toSql(xlate));
		else
		if (where != null)
		{
			builder.append(" WHERE ");
			appendWhere(builder, xlate);
		}
			
		return builder.toString();
	}
	
	public void parseFrom(TokenReader reader) throws Exception
	{
		Token t;
		
		// FROM tableName
		reader.expect("FROM");
		t = reader.next();
		if (t.isEnd())
			throw reader.error(NetsuiteErrorFactory.format("Expected table name but statement ended prematurely."));
		tableToken = t;
		tableName = t.value;
	}
	
	public SelectQuery   getExistsClause()
	{
		return existsClause;
	}
}
