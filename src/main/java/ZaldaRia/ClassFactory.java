package ZaldaRia;

/** Creates an instance of a class through its no-argument constructor. */
public class ClassFactory {

  public static Object newInstance(Class cls) throws ConnectorException {
    // Any Throwable, including one from the constructor itself, becomes a ConnectorException
    // naming the class.
    try {
      return cls.newInstance();
    } catch (Throwable t) {
      throw new ConnectorException("rsb:getinfo", "Could not create " + cls.getName() + ": " + t);
    }
  }
}
