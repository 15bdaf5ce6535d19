/*
 * Presents a backing collection of IN_T values as a collection of OUT_T values, converting through
 * the subclass's wrap and unwrap. Queries and removals unwrap their argument before delegating,
 * iteration wraps each backing element, and size and isEmpty read the backing collection directly.
 * When readOnly is set, add, clear, remove, removeAll and retainAll throw
 * UnsupportedOperationException before the backing collection is touched.
 */
package ZaldaRia;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

abstract class ConvertingCollection<OUT_T, IN_T> implements Collection<OUT_T> {
    private Collection backing = null;
    protected boolean readOnly = false;

    public ConvertingCollection(Collection wrappedCollection, boolean readOnly) {
        this.backing = wrappedCollection;
        this.readOnly = readOnly;
    }

    abstract protected OUT_T wrap(IN_T x);

    abstract protected IN_T unwrap(OUT_T x);

    /**
     * Null passes through unconverted in both directions, so these helpers never hand null to wrap
     * or unwrap.
     */
    protected final OUT_T toOuter(IN_T value) {
        return (value == null) ? null : wrap(value);
    }

    protected final IN_T toInner(OUT_T value) {
        return (value == null) ? null : unwrap(value);
    }

    public boolean add(OUT_T e) {
        if (readOnly)
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        return backing.add(toInner(e));
    }

    public boolean addAll(Collection<? extends OUT_T> collection) {
        throw new RuntimeException("AddAll is not yet implemented.");
    }

    public void clear() {
        if (readOnly)
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        backing.clear();
    }

    public boolean contains(Object o) {
        // The generic cast is erased and does no check here, so an argument of another type
        // reaches unwrap, and the subclass decides what happens.
        return backing.contains(toInner((OUT_T)o));
    }

    public boolean containsAll(Collection collection) {
        // Returns true for an empty argument and stops at the first element that is not found.
        Iterator _iter = collection.iterator();
        while (_iter.hasNext()) {
            if (contains(_iter.next()) == false)
                return false;
        }
        return true;
    }

    public boolean isEmpty() {
        return backing.isEmpty();
    }

    public Iterator<OUT_T> iterator() {
        // Each element is converted with wrap as the iterator hands it out, and readOnly is passed
        // to the iterator as well.
        return new ConvertingIterator<OUT_T, IN_T> (backing.iterator(), readOnly) {
            @Override
            public OUT_T convert(IN_T o) {
                return wrap(o);
            }
        };
    }

    public boolean remove(Object o) {
        if (readOnly)
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        return backing.remove(toInner((OUT_T)o));
    }


    public boolean removeAll(Collection collection) {
        if (readOnly)
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        // Each argument element is removed once, and the result is true if at least one removal
        // succeeded.
        boolean didRemove = false;
        Iterator _iter = collection.iterator();
        while (_iter.hasNext()) {
            if (remove(_iter.next()) == true)
                didRemove = true;
        }
        return didRemove;
    }

    public boolean retainAll(Collection collection) {
        if (readOnly)
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        boolean didRemove = false;
        // Iterate over a snapshot so removals do not disturb the backing iterator.
        Iterator _iter = new ArrayList(this).iterator();
        while (_iter.hasNext()) {
            Object _val = _iter.next();
            // The test is done on the wrapped OUT_T values, so the argument collection must hold
            // outer values for any element to be kept.
            if (collection.contains(_val) == false) {
                if (this.remove(_val) == true)
                    didRemove = true;
            }
        }
        return didRemove;
    }

    public int size() {
        return backing.size();
    }

    public Object[] toArray() {
        return toArray(new Object[size()]);
    }

    public <T> T[] toArray(T [] elements) {
        // A too-short array is replaced by a new one with the same component type and the exact
        // size. For example, size 3 with a String[1] yields a new String[3].
        if(elements.length < this.size()) {
            elements = (T[]) Array.newInstance(elements.getClass().getComponentType(), size());
       }

        Iterator iter = this.iterator();
        int i = 0;
        while(iter.hasNext())
            elements[i++] = (T)iter.next();

        // A longer array gets null right after the last element, as the Collection contract
        // requires. Size 3 written into length 5 sets index 3 to null and leaves index 4
        // untouched.
        if(elements.length > this.size())
            elements[this.size()] = null;

        return elements;
    }
}
