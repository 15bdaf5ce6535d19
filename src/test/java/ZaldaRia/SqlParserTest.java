package ZaldaRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

public class SqlParserTest
{
  private static SelectQuery select(String sql) throws Exception
  {
    return SqlStatement.parse(sql).getSelect();
  }

  private static String roundTrip(String sql) throws Exception
  {
    String once = SqlStatement.parse(sql).toSql(SqlDialect.DEFAULT);
    // Parsing the rebuilt text must give the same text again, so toSql output is itself valid
    // input.
    assertEquals("rebuilt SQL parses to the same statement", once, SqlStatement.parse(once).toSql(SqlDialect.DEFAULT));
    return once;
  }

  /**
   * Returns the parser's message, and fails if the statement parses.
   */
  private static String error(String sql)
  {
    try {
      SqlStatement.parse(sql);
    } catch (Exception e) {
      return e.getMessage();
    }
    fail("no error for " + sql);
    return null;
  }

  // --- one test per statement kind ---

  @Test
  public void selectParsesAndRebuilds() throws Exception
  {
    SelectQuery q = select("SELECT Name, UPPER(City) AS c FROM Customer WHERE Age > 30 ORDER BY Name");
    assertEquals("Customer", q.tableName);
    // An @ds suffix on FROM leaves the table name unchanged.
    assertEquals("Customer", select("SELECT Name FROM@ds Customer").tableName);
    assertEquals(2, q.columns.size());
    // Rebuilt SQL brackets every identifier and spells out the default ASC.
    assertEquals("SELECT [Name], UPPER([City]) AS [c] FROM [Customer] WHERE [Age] > 30 ORDER BY [Name] ASC",
      roundTrip("SELECT Name, UPPER(City) AS c FROM Customer WHERE Age > 30 ORDER BY Name"));
  }

  @Test
  public void deleteParsesAndRebuilds() throws Exception
  {
    DeleteStatement d = SqlStatement.parse("DELETE FROM Customer WHERE Id = ?").getDeletedQuery();
    assertEquals("Customer", d.tableName);
    // Positional '?' markers are rewritten as @1, @2, ... in order of appearance.
    assertEquals("DELETE FROM [Customer] WHERE [Id] = @1", roundTrip("DELETE FROM Customer WHERE Id = ?"));
    assertEquals("DELETE FROM [Customer] WHERE EXISTS SELECT [Id] FROM [Lead] WHERE [Age] > 5",
      roundTrip("DELETE FROM Customer WHERE EXISTS SELECT Id FROM Lead WHERE Age > 5"));
  }

  @Test
  public void insertParsesAndRebuilds() throws Exception
  {
    // A doubled quote in a literal is one quote in the parsed value and is doubled again on
    // output.
    InsertStatement i = (InsertStatement)SqlStatement.parse("INSERT INTO Customer (Name, Age) VALUES ('O''Neil', ?)").statement;
    assertEquals("Customer", i.tableName);
    assertEquals("O'Neil", i.values.get(0).value);
    assertEquals("@1", i.values.get(1).value);
    assertEquals("INSERT INTO [Customer] ([Name], [Age]) VALUES ('O''Neil', @1)",
      roundTrip("INSERT INTO Customer (Name, Age) VALUES ('O''Neil', ?)"));
    assertEquals("INSERT INTO [Customer] ([Name]) SELECT [Name] FROM [Lead]", roundTrip("INSERT INTO Customer (Name) SELECT Name FROM Lead"));
  }

  @Test
  public void updateParsesAndRebuilds() throws Exception
  {
    UpdateStatement u = (UpdateStatement)SqlStatement.parse("UPDATE Customer SET Name = ?, Age = 4 WHERE Id = ?").statement;
    assertEquals("Age", u.columns.get(1).name);
    assertEquals("UPDATE [Customer] SET [Name] = @1, [Age] = 4 WHERE [Id] = @2",
      roundTrip("UPDATE Customer SET Name = ?, Age = 4 WHERE Id = ?"));
  }

  @Test
  public void execParsesAndRebuilds() throws Exception
  {
    ExecStatement e = (ExecStatement)SqlStatement.parse("EXECUTE GetItems @Type = 'inv', @Max = 10").statement;
    assertEquals("GetItems", e.procedureName);
    assertEquals(Arrays.asList("Type", "Max"), e.paramNames);
    assertEquals("EXEC [GetItems] @Type = 'inv', @Max = 10", roundTrip("EXECUTE GetItems @Type = 'inv', @Max = 10"));
    // Without "@name =" the arguments are positional and stay that way.
    assertEquals("EXEC [GetItems] 'inv', 10", roundTrip("EXEC GetItems 'inv', 10"));
    // The call escape is rewritten as EXEC. The named argument keeps its name and the '?' becomes
    // @1.
    assertEquals("EXEC [GetItems] @Type = 'inv', @1", roundTrip("{call GetItems(Type = 'inv', ?)}"));
  }

  @Test
  public void getDeletedParsesItsRange() throws Exception
  {
    SqlStatement s = SqlStatement.parse("GETDELETED FROM Customer WHERE lastModifiedDate > '2020-01-01' AND lastModifiedDate < '2021-01-01'");
    LogicalExpression where = (LogicalExpression)s.getDeletedQuery().where;
    assertEquals(LogicOperator.And, where.operator);
    // The two range bounds are the two sides of an AND, and the right side holds the upper bound.
    assertEquals("2021-01-01", ((Condition)where.right).value.value);
    assertTrue(s.toSql(SqlDialect.DEFAULT).startsWith("GETDELETED FROM [Customer] WHERE"));
  }

  // --- the slips mended ---

  @Test
  public void havingKeepsOrderByAndLimitAndIsWrittenBack() throws Exception
  {
    // HAVING must not swallow the ORDER BY and LIMIT that follow it.
    SelectQuery q = select("SELECT DISTINCT a, COUNT(*) FROM t GROUP BY a HAVING COUNT(*) > 1 ORDER BY a DESC LIMIT 5");
    assertEquals(1, q.orderBy.size());
    assertEquals(SortOrder.Desc, q.orderBy.get(0).order);
    assertEquals(5, q.limit);
    assertTrue(q.distinct);
    // An unnamed aggregate is given its function name as alias.
    assertEquals("SELECT DISTINCT [a], COUNT(*) AS [COUNT] FROM [t] GROUP BY [a] HAVING COUNT(*) > 1 ORDER BY [a] DESC LIMIT 5",
      roundTrip("SELECT DISTINCT a, COUNT(*) FROM t GROUP BY a HAVING COUNT(*) > 1 ORDER BY a DESC LIMIT 5"));
  }

  @Test
  public void joinsKeepCompoundOnConditionsAndTableQualifiers() throws Exception
  {
    // A comma after a join adds a second join of type NATURAL.
    SelectQuery q = select("SELECT c.Name, [o].[Total] FROM Customer c LEFT OUTER JOIN Orders AS o ON c.Id = o.CustId AND o.Total > 5, Notes n");
    assertEquals("c", q.columns.get(0).table);
    assertEquals("o", q.columns.get(1).table);
    assertEquals("Total", q.columns.get(1).alias);
    assertEquals(2, q.joins.size());
    assertEquals("LEFT OUTER", q.joins.get(0).type);
    assertEquals("o", q.joins.get(0).alias);
    assertEquals("NATURAL", q.joins.get(1).type);
    // nameMap maps each alias back to its table name.
    assertEquals("Customer", q.nameMap.get("c"));
    assertEquals("SELECT [c].[Name] AS [Name], [o].[Total] AS [Total] FROM [Customer] AS [c] LEFT OUTER JOIN [Orders] AS [o]"
      + " ON ([c].[Id] = o.CustId AND [o].[Total] > 5), [Notes] AS [n]", roundTrip(q.toSql()));
  }

  @Test
  public void copyKeepsAliasHavingAndComments() throws Exception
  {
    // The ordinal in ORDER BY 1 is resolved to column a. The trailing comment text, without its
    // dashes, survives the copy.
    SelectQuery q = select("SELECT a FROM t x GROUP BY a HAVING a > 1 ORDER BY 1 -- note");
    SelectStatement c = q.copy();
    assertEquals("SELECT [a] FROM [t] AS [x] GROUP BY [a] HAVING [a] > 1 ORDER BY [a] ASC", c.toSql());
    assertEquals(Arrays.asList("note"), c.comments);
  }

  // --- parser branches ---

  @Test
  public void criteriaPrecedenceNotAndParameters() throws Exception
  {
    // AND binds tighter than OR; parentheses override
    assertEquals("SELECT [a] FROM [t] WHERE ([a] = 1 OR ([b] = 2 AND [c] = 3))", select("SELECT a FROM t WHERE a = 1 OR b = 2 AND c = 3").toSql());
    assertEquals("SELECT [a] FROM [t] WHERE (([a] = 1 OR [b] = 2) AND [c] = 3)", select("SELECT a FROM t WHERE (a = 1 OR b = 2) AND c = 3").toSql());
    // NOT is pushed through De Morgan and flips each operator
    assertEquals("SELECT [a] FROM [t] WHERE ([a] != 1 AND ([b] = 2 AND [c] NOT LIKE 'x%'))",
      select("SELECT a FROM t WHERE NOT (a = 1 OR b <> 2 OR c LIKE 'x%')").toSql());
    // NOT ahead of "a IS NULL" applies only to that condition and turns it into IS NOT NULL.
    assertEquals("SELECT [a] FROM [t] WHERE ([a] IS NOT NULL AND [b] < 2)", select("select a from t where not a is NULL and b < 2").toSql());
    // '?' are numbered in order, in IN lists too; @name stays
    SelectQuery q = select("SELECT a FROM t WHERE a IN (1, ?, 'x') AND b NOT IN (?) AND c = @name AND d = ?");
    List<String> params = new ArrayList<String>();
    for (Token t : q.getConstantValues()) params.add(t.value);
    // The '?' markers are numbered @1 to @3 across the IN lists as well. @name keeps its name and
    // takes no number.
    assertEquals(Arrays.asList("@1", "@2", "@name", "@3"), params);
    Condition in = (Condition)((LogicalExpression)q.where).left;
    // The IN list keeps all three entries, the parameter included.
    assertEquals(3, ((TokenList)in.value).size());
    // A subquery after IN is kept as written, not rebuilt, so its identifiers get no brackets.
    assertEquals("SELECT [a] FROM [t] WHERE [x] IN (SELECT id FROM u WHERE k = 'z')", select("SELECT a FROM t WHERE x IN (SELECT id FROM u WHERE k = 'z')").toSql());
    assertEquals("SELECT [a] FROM [t] WHERE [x] IN (SELECT [my id] FROM u WHERE k = 'it''s')",
      roundTrip("SELECT a FROM t WHERE x IN (SELECT [my id] FROM u WHERE k = 'it''s')"));
    // a function as an operand, and a boolean function standing alone
    Condition f = (Condition)((LogicalExpression)select("SELECT a FROM t WHERE ISNULL(a) AND b = LOWER(c)").where).left;
    // A function standing as a whole condition, with no operator, is stored as the condition's
    // left function.
    assertEquals("ISNULL", f.leftFunction.name);
    assertEquals("SELECT [a] FROM [t] WHERE (ISNULL([a]) AND [b] = LOWER([c]))", select("SELECT a FROM t WHERE ISNULL(a) AND b = LOWER(c)").toSql());
  }

  @Test
  public void selectListFunctionsConstantsTopAndLimit() throws Exception
  {
    // TOP (n) is read as the limit and written back as LIMIT.
    SelectQuery q = select("SELECT TOP (7) *, 42, 'x' AS s, COUNT(DISTINCT(Name)), CAST(Amount AS decimal(10, 2)) amt, t.* FROM t");
    assertEquals(7, q.limit);
    assertEquals(ColumnKind.Constant, q.columns.get(1).kind);
    // An unnamed constant gets a numbered ColumnN alias.
    assertEquals("Column1", q.columns.get(1).alias);
    assertEquals("s", q.columns.get(2).alias);
    // COUNT(DISTINCT x) is stored under the name COUNT_DISTINCT.
    assertEquals("COUNT_DISTINCT", q.columns.get(3).name);
    assertEquals("SELECT *, 42 AS [Column1], 'x' AS [s], COUNT(DISTINCT [Name]) AS [rsbexpr1578], CAST([Amount] AS decimal(10, 2)) AS [amt], [t].* FROM [t] LIMIT 7",
      q.toSql());
    // In "LIMIT m, n" the first number is the offset and the second the row count: skip 20 rows,
    // take 10.
    q = select("SELECT a FROM t LIMIT 20, 10");
    assertEquals(20, q.offset);
    assertEquals(10, q.limit);
    assertEquals("SELECT [a] FROM [t] LIMIT 20,10", q.toSql());
    // This dialect quotes with double quotes and writes the row count as TOP.
    assertEquals("SELECT  TOP 10 \"a\" FROM \"t\"", q.toSql(new SqlDialect("\"", "\"", true, false, false)));
    // duplicate names get numbered aliases; an ORDER BY ordinal names the select item
    q = select("SELECT a, b AS a, a FROM t ORDER BY 2 DESC");
    // Repeats of a name get suffixes 1, 2, ... in select-list order, whichever column they come
    // from.
    assertEquals("a1", q.columns.get(1).alias);
    assertEquals("a2", q.columns.get(2).alias);
    // The ordinal 2 names the second select item, so the sort is on column b, not on its alias.
    assertEquals("b", q.orderBy.get(0).name);
  }

  @Test
  public void tokenizerCommentsQuotesAndNumbers() throws Exception
  {
    // Both comment styles are collected, a bracketed name escapes ']' by doubling it, and a
    // double-quoted name is read as an identifier.
    SqlStatement s = SqlStatement.parse("/* lead */ SELECT [odd]]name], \"q\" FROM t WHERE a = -1.5e2 AND b = 'it''s' -- tail");
    assertEquals(Arrays.asList("lead", "tail"), s.statement.comments);
    assertEquals("odd]name", s.getSelect().columns.get(0).name);
    assertEquals("SELECT [odd]]name], [q] FROM [t] WHERE ([a] = -1.5e2 AND [b] = 'it''s')", s.toSql(SqlDialect.DEFAULT));
  }

  @Test
  public void subqueryMergesIntoTheOuterQuery() throws Exception
  {
    SelectQuery q = select("SELECT a FROM (SELECT a, b FROM t WHERE b = 1 ORDER BY b) s WHERE a = 2 LIMIT 3");
    // Merging ANDs the inner WHERE ahead of the outer one, takes the inner ORDER BY and keeps the
    // outer limit.
    q.mergeSubquery();
    assertNull(q.subquery);
    assertEquals("SELECT [a] FROM [t] WHERE ([b] = 1 AND [a] = 2) ORDER BY [b] ASC LIMIT 3", q.toSql());
  }

  @Test
  public void syntaxErrorsCarryTheParsersMessageAndPosition()
  {
    // The position is the zero-based index of the token where the error was found. For example,
    // FROM starts at index 9 here.
    assertEquals("Syntax error near [FROM] (at position 9)", error("SELECT a FROM WHERE x = 1"));
    assertEquals("Expected criteria after 'WHERE', but statement ended prematurely. (at position 16)", error("SELECT a FROM t WHERE"));
    assertEquals("Found '(' with no matching ')'. (at position 27)", error("SELECT a FROM t WHERE (a = 1"));
    assertEquals("Found ')' with no matching '('. (at position 27)", error("SELECT a FROM t WHERE a = 1)"));
    assertEquals("Expected column name, ',', or 'FROM'. Found '5'. (at position 20)", error("SELECT DISTINCT TOP 5 a FROM t"));
    assertEquals("Unterminated string literal. (at position 7)", error("SELECT 'abc FROM t"));
    assertEquals("Expected end parenthesis. Found FROM. (at position 11)", error("SELECT f(a FROM t"));
    assertEquals("Syntax error near [5]. Expected datatype. (at position 17)", error("SELECT CAST(a AS 5) FROM t"));
    // Ordinals are checked against the select list. It has one column, so only 1 is valid.
    assertEquals("Index out of range: The index must be between 1 and 1. (at position 26)", error("SELECT a FROM t ORDER BY 3"));
    assertEquals("Expected BY. Found: a (at position 22)", error("SELECT a FROM t ORDER a"));
    assertEquals("Expected WHERE. Found x (at position 14)", error("DELETE FROM t x = 1"));
    assertEquals("The number of values (1) does not match the number of columns (2). (at position 30)", error("INSERT INTO t (a, b) VALUES (1)"));
    assertEquals("Expected SET. Found: Name (at position 9)", error("UPDATE t Name = 1"));
    assertTrue(error("MERGE INTO t").startsWith("Unsupported statement."));
  }

  // --- supports the tree rests on ---

  @Test
  public void logicalEvaluationFoldsKnownConditions() throws Exception
  {
    Criteria where = select("SELECT a FROM t WHERE a = @1 AND (b = 'x' OR c > 3)").where;
    EvalContext context = new EvalContext();
    context.setValue("@1", "5");
    context.setValue("a", "5");
    // a = @1 is true, so the AND reduces to its unresolved right side
    Object partial = where.evaluate(context);
    assertTrue(partial instanceof LogicalExpression);
    context.setValue("c", "10");
    // Once c is known, the OR is true and the whole WHERE folds to TRUE, even though b is unknown.
    assertEquals(Boolean.TRUE, where.evaluate(context));
    context.setValue("a", "6");
    // Now a no longer equals @1, so the AND is false whatever the rest evaluates to.
    assertEquals(Boolean.FALSE, where.evaluate(context));
    // IN and NOT IN over a null value or a list holding NULL compare as = does: false
    context.setValue("n", null);
    assertEquals(Boolean.FALSE, select("SELECT a FROM t WHERE n IN ('x')").where.evaluate(context));
    assertEquals(Boolean.FALSE, select("SELECT a FROM t WHERE n NOT IN ('x')").where.evaluate(context));
    // A NULL entry in the list does not stop a match on another entry.
    assertEquals(Boolean.TRUE, select("SELECT a FROM t WHERE a IN (NULL, 6)").where.evaluate(context));
    assertEquals(Boolean.FALSE, select("SELECT a FROM t WHERE a NOT IN (NULL, 7)").where.evaluate(context));
  }

  @Test
  public void parameterValuesAreFoundAndCoercedToTheColumnType() throws Exception
  {
    Condition c = (Condition)select("SELECT a FROM t WHERE Amount = @amt").where;
    // The parameter is named without '@' while the condition refers to @amt, and the lookup must
    // still match them.
    CommandParameter p = new CommandParameter("amt", "12.50");
    p.typeName = "decimal";
    ResultRow col = new ResultRow();
    col.setValue("columnname", "Amount");
    col.setValue("datatype", "decimal");
    // The value is coerced to BigDecimal from the column's decimal type, keeping the scale of
    // 12.50.
    assertEquals(new BigDecimal("12.50"), SqlExpressionUtil.evaluateWithColumns(c, Arrays.asList(p), Arrays.asList(col)));
    // A quoted value may hold ';', a doubled quote inside it is one quote, and the first
    // occurrence of a repeated key wins.
    Hashtable settings = ValueUtils.parseSettings("User=bob; Password='a;b'; Account=\"x\"\"y\";User=ignored");
    assertEquals("bob", settings.get("User"));
    assertEquals("a;b", settings.get("Password"));
    assertEquals("x\"y", settings.get("Account"));
  }

  @Test
  public void functionColumnsAreComputedForEachRow() throws Exception
  {
    SelectQuery q = select("SELECT CONCAT(c.Name, '-', REPLICATE('x', ?)), CAST(Amount AS int) FROM Customer c");
    ResultRow row = new ResultRow();
    row.setValue("c.Name", "Bob");
    row.setValue("Amount", "12.7");
    FunctionEvaluator evaluator = new FunctionEvaluator();
    // The '?' in REPLICATE is @1. Its value comes from the matching position in the two arrays, so
    // 'x' is repeated twice.
    assertEquals("Bob-xx", evaluator.evaluate(row, (FunctionColumn)q.columns.get(0), new String[] { "@1" }, new String[] { "2" }));
    // CAST to int truncates 12.7 to 12.
    assertEquals("12", evaluator.evaluate(row, (FunctionColumn)q.columns.get(1), null, null));
    // ATN2 takes a point in any quadrant; PATINDEX of a null column is null
    q = select("SELECT ATN2(y, x), PATINDEX('%b%', Comments), PATINDEX('%b%') FROM t");
    row.setValue("y", "-1");
    row.setValue("x", "-1");
    // With both arguments negative the point lies in the third quadrant, where the arctangent of
    // y/x alone would give the wrong angle.
    assertEquals(Math.atan2(-1, -1), Double.parseDouble(evaluator.evaluate(row, (FunctionColumn)q.columns.get(0), null, null)), 1e-12);
    // Comments is never set in the row, so the result is null.
    assertNull(evaluator.evaluate(row, (FunctionColumn)q.columns.get(1), null, null));
    try {
      evaluator.evaluate(row, (FunctionColumn)q.columns.get(2), null, null);
      fail("PATINDEX with one argument");
    } catch (ConnectorException e) {
      assertEquals("Two parameters are required.", e.getMessage());
    }
    try {
      evaluator.evaluate(row, (FunctionColumn)select("SELECT NOSUCH(a) FROM t").columns.get(0), null, null);
      fail("unknown function");
    } catch (ConnectorException e) {
      assertEquals("Unknown function NOSUCH.", e.getMessage());
    }
  }

  @Test
  public void datesNeedTheWholeTextToMatchAFormat() throws Exception
  {
    java.util.Calendar c = java.util.Calendar.getInstance();
    // A 12-hour time with PM reads as hour 22.
    c.setTime(DateUtil.parseDate("5/1/2013 10:00:00 PM"));
    assertEquals(22, c.get(java.util.Calendar.HOUR_OF_DAY));
    assertEquals(1367402400000L, DateUtil.parseDate("2013-05-01T10:00:00.000Z").getTime());
    // The -07:00 offset puts this instant 25,200,000 ms (7 hours) after the Z form above.
    assertEquals(1367427600000L, DateUtil.parseDate("2013-05-01T10:00:00-07:00").getTime());
  }
}
