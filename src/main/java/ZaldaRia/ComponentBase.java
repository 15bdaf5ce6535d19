package ZaldaRia;

/**
 * Base of the connector's components: container, start-up hook, disposal and config queries.
 */
public abstract class ComponentBase implements Cloneable
{
  protected Object container = null;

  protected boolean disposed = false;

  public ComponentBase()
  {
  }

  public ComponentBase(Object container)
  {
    this.container = container;
  }

  /** Start-up hook run by subclass constructors; the base has nothing to prepare. */
  protected void initialize(int mode)
  {
  }

  public void dispose(boolean finalizing)
  {
    this.disposed = true;
  }

  /** Reads (query) or sets one config option; the base knows none. */
  protected String configure(ConfigOption p)
    throws AppException
  {
    throw new AppException(202, "Unknown config property name \"" + p.getName() + "\".");
  }

  /** Lets other threads run during a long loop. */
  protected void doEvents(int timeout)
  {
    Thread.yield();
  }

  protected String getPlatformName()
  {
    return "Java";
  }
}
