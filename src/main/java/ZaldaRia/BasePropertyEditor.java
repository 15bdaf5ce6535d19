package ZaldaRia;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.util.Vector;

/**
 * BasePropertyEditor is a class that implements the PropertyEditor
 * interface.
 */
public
class BasePropertyEditor
 implements PropertyEditor 
{
  /**
   * Held as given; getAsText and getJavaInitializationString render it through toString.
   */
  protected Object value = null; 
  protected Object source = null; // owner of this property editor and the source for any events
  protected java.util.Vector listeners = null;
  /**
   * The lock only stops setValue from replacing the value; change events still fire.
   */
  private boolean locked = false; // if true, this property is not allowed to be changed

  /**
   * Constructor. Used when object itself is the event source
   */
  protected 
  BasePropertyEditor() 
  {
    // The no-argument form is unlocked and uses this editor as the event source.
    this(false);
  }

  /**
   * Constructor. Used when object itself is the event source
   *
   * @param lock true if value is not allowed to be changed for this property.
   */
  protected 
  BasePropertyEditor(
    boolean lock) 
  {
    source = this;
    locked = lock;
  }


  /**
   * Constructor.
   *
   * @param source Source used for any events
   */
  protected 
  BasePropertyEditor(
    Object source) 
  {
    // A null source is rejected so every fired event has a non-null source; this form leaves the
    // editor unlocked.
    if (source == null) {
      throw new NullPointerException(); 
    }
    this.source = source;
  }


  /**
   * Sets the property value. If it is not locked, it can be set
   * to another value. In all cases a PropertyChangeEvent is
   * fired to any listeners.
   *
   * @param obj The new property value
   */
  public void 
  setValue(
    Object obj) 
  {
    if (!locked) 
    {
      value = obj;
    }
    // Fires even when locked or when the value is unchanged, so listeners must read getValue
    // rather than assume a change.
    firePropertyChange();
  }


  /**
   * Returns the current value.
   *
   * @return The current property value
   */
  public Object 
  getValue() 
  {
    return value;
  }


  /**
   * Returns true if this object can paint a representation of its value.
   *
   * @return true if the value of the editor object can be visually represented.
   * @see    #paintValue
   */
  public boolean 
  isPaintable() 
  {
    return false;
  }


  /**
   * Paints a representation of the property value.
   *
   * @param g A graphics object.
   * @param r Rectangular region within which it can paint itself.
   * @see isPaintable()
   */
  public void 
  paintValue(
    Graphics g, 
    Rectangle r) 
  {
    // do nothing
  }


  /**
   * Returns a Java code fragment that can be used to initialize
   * a variable with the current property value.
   *
   * @return A code fragment creating the property value.
   */
  public String 
  getJavaInitializationString() 
  {
    // Example: the value "abc" yields the text abc wrapped in double quotes; a null value yields
    // the bare word null.
    return value == null ? "null": "\"" + getAsText() + "\"";
  }


  /**
   * If the property value is not a String, and there is an
   * appropriate string representation, then it is returned as a String.
   *
   * @return The property as a string
   */
  public String 
  getAsText() 
  {
    Object obj = getValue();

    if (obj == null) 
    {
      return "";
    }

    return (obj instanceof String) ? (String) obj : obj.toString();
  }


  /**
   * Sets the current value by parsing a given String.
   *
   * @param s String containing the new value
   */
  public void 
  setAsText(
    String s) 
    throws IllegalArgumentException 
  {
    // this works only if property is a string
    if (value == null || value instanceof String) {
      // A locked editor ignores the text here but still fires an event.
      setValue(s);
    }
    else {
      // Non-string values have no parser here, so any text is refused and becomes the exception
      // message.
      throw new IllegalArgumentException(s);
    }
  }


  /**
   * If the property has only a fixed set of String
   * values, then a non-null array of the legal values is returned.
   *
   * @return An array of possible strings
   */
  public String[] 
  getTags() 
  {
    return null;
  }


  /**
   * Returns a component which allows property custom value to be edited.
   *
   * @return The component that can be added to a property frame
   */
  public Component 
  getCustomEditor() 
  {
    return null;
  }


  /**
   * Returns true if property has a custom value editor component
   *
   * @return True if the property has a custom editor
   */
  public boolean supportsCustomEditor() 
  {
    return false;
  }


  /**
   * Adds listener to be notified when property changes
   */
  public synchronized void 
  addPropertyChangeListener(
    PropertyChangeListener listener) 
  {
    if (listeners == null) 
    {
      // Created lazily; firePropertyChange returns early while no listener has ever been added.
      listeners = new Vector();
    }

    listeners.addElement(listener);
  }


  /**
   * Removes listener
   */
  public synchronized void 
  removePropertyChangeListener(
    PropertyChangeListener listener) 
  {
    if (listeners == null) 
    {
      return;
    }

    // Removes only the first matching entry, so a listener added twice stays registered once.
    listeners.removeElement(listener);
  }


  /**
   * Notifies all of listeners when a property has changed
   */
  public void 
  firePropertyChange() 
  {
    // The property name and the old and new values are all null, so the event only signals that
    // something changed.
    firePropertyChange(new PropertyChangeEvent(source, null, null, null));
  }

  /**
   * Notifies all of listeners when a property has changed
   */
  public void 
  firePropertyChange(
    PropertyChangeEvent event) 
  {
    java.util.Vector list = null;

    synchronized (this) 
    {
      if (listeners == null) 
      {
        return;
      }

      // A snapshot is taken under the lock and listeners are called outside it. A listener may
      // then add or remove listeners without disturbing this pass, and no listener runs while the
      // monitor is held.
      list = (java.util.Vector) listeners.clone();
    }

    for (int i = 0; i < list.size(); i++) 
    {
      notifyListener((PropertyChangeListener) list.elementAt(i), event);
    }
  }


  /**
   * Notifies a property listener
   */
  public void 
  notifyListener(
    PropertyChangeListener listener, 
    PropertyChangeEvent event) 
  {
    // addPropertyChangeListener accepts null, so null entries may be in the list; they are skipped
    // here.
    if (listener != null) 
    {
      listener.propertyChange(event);
    }
  }
}
