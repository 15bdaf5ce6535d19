/*
 * Ordered list of managed components that can be looked up by id and initialized in the order they
 * were added.
 */
package ZaldaRia;

import java.util.Vector;

class ComponentList {

    private Vector<ManagedComponent> components = new Vector<ManagedComponent>();

    public ComponentList() {
        
    }

    public void add(ManagedComponent component) {
        components.add(component);
    }

    /**
     * Linear scan that returns the first component with a matching id, or null. When ids repeat,
     * later components with that id are never returned.
     */
    public ManagedComponent findById(int id) {
        ManagedComponent ret = null;
        for (ManagedComponent component : components) {
            if (component.getId() == id) {
                ret = component;
                break;
            }
        }
        return ret;
    }

    /**
     * An exception from one component ends the loop, so the components after it are not
     * initialized.
     */
    public void initializeAll() throws ProcedureException {
        for (ManagedComponent component : components) {
            component.initialize();
        }
    }
}
