package ZaldaRia;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CommandLayerTest {

  private static final String CONNECTION = "User=someone@example.com;Password=secret;AccountId=TSTDRV1;RoleId=3;Web Service Host=http://127.0.0.1:9";

  private static OperationContext request(ResultRow inputs, final List<ResultRow> out) {
    return new OperationContext(new CacheStore(), inputs, new Describable2() {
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
    int count = ((ResultTable) ConnectionPropertyMetadata.getConnectionProperties()).rows.size();
    assertEquals(count, out.size());
    assertNotNull(out.get(0).getValue("NAME"));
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
      assertEquals("refused", e.getMessage());
    }
  }

  @Test
  public void tableCursorWalksSlotsOfAMemoryBlock() {
    MemoryBlock block = new MemoryBlock(64);
    TableCursor cursor = new TableCursor(block, 6);
    cursor.setLength((short) 10);
    cursor.setFlags((short) 1);
    cursor.addFlags((short) 4);
    cursor.setBase(new Pointer(block, 30));
    cursor.next();
    cursor.setLength((short) 20);

    // the slots are where a SlotRef reads them, 6 units apart
    SlotRef first = new SlotRef(block, 6);
    assertEquals(10, first.getFirst());
    assertEquals(5, first.getSecond());
    assertEquals(30, first.getSubRef().getOffset());
    assertEquals(20, new SlotRef(block, 12).getFirst());
    assertNull(new SlotRef(block, 12).getSubRef());

    TableCursor back = cursor.offset(-1);
    assertEquals(10, back.getLength());
    assertEquals(5, back.getFlags());
    cursor.previous();
    assertEquals(10, cursor.getLength());
    cursor.advance(2);
    assertEquals(18, cursor.getOffset());

    // a copied entry written to another slot; a detached cursor works on its entry only
    SlotEntry entry = back.getEntry();
    back.writeSlot(3, first);
    assertEquals(10, new SlotRef(block, 24).getFirst());
    TableCursor detached = new TableCursor(entry);
    detached.setLength((short) 99);
    assertEquals(99, detached.getLength());
    assertEquals(10, first.getFirst());
    assertEquals(30, detached.getBase().getOffset());
  }
}
