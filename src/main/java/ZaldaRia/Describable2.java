package ZaldaRia;

/** A listener that receives the rows an operation run through a ServiceHost pushes. */
public interface Describable2 {

  void addRecord(ResultRow row) throws ConnectorException;
}
