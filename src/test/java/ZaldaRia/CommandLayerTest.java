package ZaldaRia;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CommandLayerTest {

  /**
   * The web service host is a local address, so no outside host is reached. The failing cases rely
   * on nothing answering there.
   */
  private static final String CONNECTION = "User=someone@example.com;Password=secret;AccountId=TSTDRV1;RoleId=3;Web Service Host=http://127.0.0.1:9";

  private static OperationContext request(ResultRow inputs, final List<ResultRow> out) {
    // Rows are collected in the order the command emits them.
    return new OperationContext(new CacheStore(), inputs, new RowListener() {
      public void addRecord(ResultRow row) {
        out.add(row);
      }
    });
  }

  @Test
  public void executeSqlWritesTheRowsAndTheirCount() throws Exception {
    ResultRow inputs = new ResultRow();
    inputs.setValue("connection", CONNECTION);
    inputs.setValue("query", "SELECT * FROM sys_connection_props");
    List<ResultRow> out = new ArrayList<ResultRow>();
    new ExecuteSqlCommand().execute(request(inputs, out));
    // sys_connection_props is answered from the driver's property metadata, so this test needs no
    // NetSuite.
    int count = ((ResultTable) ConnectionPropertyMetadata.getConnectionProperties()).rows.size();
    assertEquals(count, out.size());
    assertNotNull(out.get(0).getValue("NAME"));
    // Only the last row carries "rows", holding the total count.
    assertNull(out.get(0).getValue("rows"));
    assertEquals(String.valueOf(count), out.get(count - 1).getValue("rows"));
  }

  @Test
  public void executeSqlFailuresAreExecuteSqlErrors() {
    String[][] cases = {
        { CONNECTION, "INSERT INTO Customer (CompanyName) VALUES ('x')" }, // NetSuite unreachable
        { CONNECTION, "MERGE INTO Customer" },                             // not a statement the driver runs
        { "User=u;Colour=blue", "DELETE FROM Customer WHERE InternalId = '1'" } // a bad connection string
    };
    for (String[] c : cases) {
      ResultRow inputs = new ResultRow();
      inputs.setValue("connection", c[0]);
      inputs.setValue("query", c[1]);
      try {
        new ExecuteSqlCommand().execute(request(inputs, new ArrayList<ResultRow>()));
        fail("ran: " + c[1]);
      } catch (ConnectorException e) {
        // Every failure, whatever the cause, carries the code "executesql".
        assertEquals(c[1], "executesql", e.getCode());
      }
    }
  }

  @Test
  public void storedProcedureFailuresAreExecuteSpErrors() {
    ResultRow inputs = new ResultRow();
    inputs.setValue("procedure", "GetDeleted");
    inputs.setValue("param:Table", "Customer");
    try {
      StoredProcExecutor.execute(new ExecutionContext(), request(inputs, new ArrayList<ResultRow>()), CONNECTION);
      fail("a procedure ran without NetSuite");
    } catch (ConnectorException e) {
      assertEquals("executesp", e.getCode());
    }
  }

  @Test
  public void defaultExecutorRunsTheNamedProcedureWithTheArguments() throws Exception {
    final List<ResultRow> seen = new ArrayList<ResultRow>();
    Session session = new Session(new CacheStore());
    session.register("Touch", new CommandInfo() {
      public String getInfo() {
        return "";
      }

      public void execute(RequestContext context) throws ConnectorException {
        if (context.getValue("fail") != null)
          throw new ConnectorException("touch", "refused");
        seen.add(context.getRow());
      }
    });
    ResultRow args = new ResultRow();
    // Lower-case "touch" finds the procedure registered as "Touch", so the lookup ignores case.
    args.setValue("procedure", "touch");
    args.setValue("id", "42");
    new DefaultExecutor().execute(session, args, new Object[1]);
    assertEquals(1, seen.size());
    assertEquals("42", seen.get(0).getValue("id"));

    // an unknown procedure and a failing one are procedure errors 20
    args.setValue("procedure", "nothing");
    try {
      new DefaultExecutor().execute(session, args, new Object[1]);
      fail("an unknown procedure ran");
    } catch (ProcedureException e) {
      // Code 20, with the unknown name in the message.
      assertEquals(20, e.getCode());
      assertTrue(e.getMessage(), e.getMessage().contains("nothing"));
    }
    args.setValue("procedure", "touch");
    args.setValue("fail", "yes");
    try {
      new DefaultExecutor().execute(session, args, new Object[1]);
      fail("a failing procedure did not raise");
    } catch (ProcedureException e) {
      assertEquals(20, e.getCode());
      // The procedure's own message is passed through unchanged.
      assertEquals("refused", e.getMessage());
    }
  }
}
