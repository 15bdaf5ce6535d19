package ZaldaRia;

import java.util.HashMap;
import java.util.Vector;

/**
 * Holds no data of its own: each call looks up the store's current node at call time, so when the
 * store moves to another node the same wrapper acts on that node.
 */
public class ForwardingNode extends CacheEntry {
    private CacheStore target = null;

    String separator = "_";

    /**
     * Wraps a store so that every call is forwarded to the store's
     * current node.
     *
     * @param target The store to forward calls to.
     */
    public ForwardingNode(CacheStore target) {
        // A null target is accepted here, but every later call then throws.
        this.target = target;
    }

    /**
     * Sets a property on the node in the store.
     *
     * @param name The name of the property.
     * @param val The value to set.
     */
    @Override
    public void setProperty(String name, String val) {
        // getCurrent() is called anew in every method, so two calls in a row can reach different
        // nodes if the store's current node changes between them.
        target.getCurrent().setProperty(name, val);
    }

    /**
     * Adds a child node to the node in the store.
     *
     * @param child The child to add.
     */
    @Override
    public void addChild(CacheEntry child) {
        // The child is attached to the current node, not to this wrapper, so it shows up through
        // listChildren while the wrapper itself stays empty.
        target.getCurrent().addChild(child);
    }

    /**
     * Sets a value on the node in the store.
     *
     * @param key The name or path to set.
     * @param val The value to set.
     */
    @Override
    public void setValue(String key, String val) throws ConnectorException {
        target.getCurrent().setValue(key, val);
    }

    /**
     * Removes a child from the node in the store.
     *
     * @param key The child to remove.
     */
    @Override
    public void removeChild(String key) throws ConnectorException {
        target.getCurrent().removeChild(key);
    }

    /**
     * Clears the node in the store.
     */
    @Override
    public void clear() {
        // Clears the current node; the wrapper has nothing of its own to clear.
        target.getCurrent().clear();
    }

    /**
     * Returns a child of the node in the store.
     *
     * @param key The name of the child to retrieve.
     * @param create Whether the child should be created if it doesn't already exist.
     * @return The child node.
     */
    @Override
    public CacheEntry getChild(String key, boolean create) throws ConnectorException {
        // The returned child belongs to the current node; later calls on it do not go through the
        // wrapper.
        return target.getCurrent().getChild(key, create);
    }

    /**
     * Puts the provided node as a child of the node in the store.
     *
     * @param child The child to add.
     * @param append Passed on to the node in the store.
     */
    @Override
    public void putChild(CacheEntry child, boolean append) throws ConnectorException {
        target.getCurrent().putChild(child, append);
    }

    /**
     * Returns a value from the node in the store.
     *
     * @param key The name of the value to retrieve or a dotted path.
     * @param create Whether the child should be created if it doesn't already exist.
     * @return The value.
     */
    @Override
    public String getString(String key, boolean create) throws ConnectorException {
        return target.getCurrent().getString(key, create);
    }

    /**
     * Returns the value at the index specified.
     *
     * @param key The name of the value to retrieve or a dotted path.
     * @param idx The index of the value to return.
     * @return The value.
     */
    @Override
    public String getStringAt(String key, boolean create, int idx) throws ConnectorException {
        // The arguments pass on in the order the current node expects: key, create, then idx.
        return target.getCurrent().getStringAt(key, create, idx);
    }

    /**
     * Returns a value of the node in the store as an integer.
     *
     * @param name The name of the value to retrieve.
     * @param create Whether the child should be created if it doesn't already exist.
     * @return The int value of name.
     */
    @Override
    public int getInt(String name, boolean create) throws ConnectorException {
        return target.getCurrent().getInt(name, create);
    }

    /**
     * Returns a list of values from the node in the store.
     *
     * @param key The name of the value to retrieve or a nested dotted path.
     * @param create Whether the child should be created if it doesn't already exist.
     * @return A Vector with the values.
     */
    @Override
    public Vector getList(String key, boolean create) {
        // The Vector comes straight from the current node; this wrapper makes no copy.
        return target.getCurrent().getList(key, create);
    }

    /**
     * Returns the text of the node in the store.
     *
     * @param key The name of the value to retrieve or a dotted path.
     * @param create Whether the child should be created if it doesn't already exist.
     * @return The text.
     */
    @Override
    public String getText(String key, boolean create) {
        return target.getCurrent().getText(key, create);
    }

    /**
     * Returns the names from the node in the store.
     *
     * @return A Vector with the names.
     */
    @Override
    public Vector listNames() {
        return target.getCurrent().listNames();
    }

    /**
     * Returns the attribute's value.
     *
     * @param name The name of the attribute to return.
     * @return The value.
     */
    @Override
    public String getAttribute(String name) {
        return target.getCurrent().getAttribute(name);
    }

    /**
     * Returns the values of the node in the store as a map.
     * @return The values as a map.
     */
    @Override
    public HashMap asMap() {
        // The map comes straight from the current node; this wrapper makes no copy.
        return target.getCurrent().asMap();
    }

    /**
     * Returns the children of the node in the store.
     *
     * @param key The name of the value to retrieve or a nested dotted path.
     * @return A Vector with the children.
     */
    @Override
    public Vector listChildren(String key, boolean create) {
        // The Vector comes straight from the current node; this wrapper makes no copy.
        return target.getCurrent().listChildren(key, create);
    }

    /**
     * Sets an attribute on the node in the store.
     *
     * @param name The name of the attribute.
     * @param val The value to set.
     */
    @Override
    public void setAttribute(String name, String val) throws ConnectorException {
        target.getCurrent().setAttribute(name, val);
    }

    /**
     * Returns whether the node in the store has the given value.
     *
     * @param key The name of the value to compare or a nested dotted path.
     * @param val The value to compare against.
     * @return Whether the two values were equal.
     */
    @Override
    public boolean hasValue(String key, String val) {
        return target.getCurrent().hasValue(key, val);
    }

    /**
     * Puts a value into the node in the store.
     *
     * @param key The name of the node to put the value into or a dotted path.
     * @param val The value to store.
     * @throws ConnectorException
     */
    @Override
    public void put(String key, String val) throws ConnectorException {
        target.getCurrent().put(key, val);
    }

    /**
     * Sets a meta value on the node in the store.
     *
     * @param name The name of the meta value.
     * @param val The value to set.
     */
    @Override
    public void setMeta(String name, String val) {
        target.getCurrent().setMeta(name, val);
    }

    /**
     * Sets a list of values on the node in the store.
     *
     * @param key The name or dotted path of the node to update.
     * @param list The list of values to set.
     */
    @Override
    public void setList(String key, Vector list) {
        // The list object is handed on as is; the wrapper keeps no reference to it.
        target.getCurrent().setList(key, list);
    }

    /**
     * Adds a list of items to the node in the store.
     *
     * @param items The items to add.
     */
    @Override
    public void setItems(Vector items) {
        target.getCurrent().setItems(items);
    }
}
