/*
 * Presents a raw backing map as a map of another value type. Values are converted to output form
 * on every read and back to input form on every write, while keys pass through untouched.
 * Subclasses supply the two converters, and the final wrappers skip them for null, so a null value
 * stays null both ways. A read-only flag makes each mutating method throw and is passed on to the
 * key, entry and value views.
 */
package ZaldaRia;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Converts a Map with values of an input type, to a Map with values of an
 * output type. Also makes the map read-only (optional).
 *
 */

public abstract class ConvertingMap<OUT_T, IN_T>
    implements Map<Object, OUT_T>
{
    private Map backingMap = null;
    protected boolean readOnly = false;

    /**
     * Constructor.
     *
     * @param backingMap
     *        the map of input types that backs this map of output types
     * @param readOnly
     *        true if changes to this map are prohibited
     */
    public ConvertingMap(Map backingMap, boolean readOnly)
    {
        this.backingMap = backingMap;
        this.readOnly = readOnly;
    }

    /**
     * The element in the input collection that is converted to the one in the
     * output collection.
     *
     * @param obj
     *        the input element
     */
    protected abstract OUT_T toOutput(IN_T obj);

    /**
     * The element in the output collection that is converted to the one in the
     * input collection.
     *
     * @param obj
     *        the output element
     */
    protected abstract IN_T toInput(OUT_T obj);

    protected final OUT_T convertToOutput(IN_T in)
    {
        return in == null ? null : toOutput(in);
    }

    protected final IN_T convertToInput(OUT_T out)
    {
        return out == null ? null : toInput(out);
    }

    public void clear()
    {
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: map is read-only.");
        }

        backingMap.clear();
    }

    public boolean containsKey(Object key)
    {
        return backingMap.containsKey(key);
    }

    public boolean containsValue(Object value)
    {
        // The probe is turned into input form, so a match depends on toInput producing a value
        // equal to the stored one.
        return backingMap.containsValue(convertToInput((OUT_T)value));
    }

    public Set<Map.Entry<Object, OUT_T>> entrySet()
    {
        // Each backing entry is wrapped so that getValue and setValue convert on the fly; unwrap
        // builds the reverse wrapper, turning an output entry back into input form.
        return new ConvertingSet<Map.Entry<Object, OUT_T>, Map.Entry<Object, IN_T>>(backingMap.entrySet(),
                readOnly) {
            @Override
            protected Map.Entry<Object, OUT_T> wrap(final Map.Entry<Object, IN_T> in)
            {
                return new ConvertingEntry<OUT_T, IN_T>(in) {
                    @Override
                    protected OUT_T toOutput(IN_T value)
                    {
                        return ConvertingMap.this.convertToOutput(value);
                    }

                    @Override
                    protected IN_T toInput(OUT_T value)
                    {
                        return ConvertingMap.this.convertToInput(value);
                    }
                };
            }

            @Override
            protected Map.Entry<Object, IN_T> unwrap(final Map.Entry<Object, OUT_T> out)
            {
                return new ConvertingEntry<IN_T, OUT_T>(out) {
                    @Override
                    protected IN_T toOutput(OUT_T value)
                    {
                        return ConvertingMap.this.convertToInput(value);
                    }

                    @Override
                    protected OUT_T toInput(IN_T value)
                    {
                        return ConvertingMap.this.convertToOutput(value);
                    }
                };
            }
        };
    }

    public OUT_T get(Object key)
    {
        // The cast relies on the backing map holding input-type values; a missing key and a stored
        // null both give null.
        return convertToOutput((IN_T)backingMap.get(key));
    }

    public boolean isEmpty()
    {
        return backingMap.isEmpty();
    }

    public Set<Object> keySet()
    {
        // Keys need no conversion, so the backing key set is returned directly, made unmodifiable
        // when read-only.
        return readOnly ? Collections.unmodifiableSet(backingMap.keySet()) : backingMap.keySet();
    }

    public OUT_T put(Object newKey, OUT_T newValue)
    {
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: map is read-only.");
        }

        // The replaced value comes back in output form, or null when the key was new.
        return convertToOutput((IN_T)backingMap.put(newKey, convertToInput(newValue)));
    }

    public void putAll(Map<? extends Object, ? extends OUT_T> t)
    {
        // Checked once up front, so a read-only map rejects the call before any entry is written.
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: map is read-only.");
        }

        for (Object key : t.keySet()) {
            // Going through put converts each value on its own and applies the same return
            // handling.
            put(key, t.get(key));
        }
    }

    public OUT_T remove(Object key)
    {
        if (readOnly) {
            throw new UnsupportedOperationException("Operation prohibited: map is read-only.");
        }

        return convertToOutput((IN_T)backingMap.remove(key));
    }

    public int size()
    {
        return backingMap.size();
    }

    public Collection<OUT_T> values()
    {
        return new ConvertingCollection<OUT_T, IN_T>(backingMap.values(),
                readOnly) {
            @Override
            protected OUT_T wrap(IN_T in)
            {
                // These call the subclass converters directly, without the null check of
                // convertToOutput and convertToInput.
                return ConvertingMap.this.toOutput(in);
            }

            @Override
            protected IN_T unwrap(OUT_T out)
            {
                return ConvertingMap.this.toInput(out);
            }
        };
    }

    /**
     * Entry adapter whose converters are supplied per use, so the same class serves both
     * directions of entrySet.
     */
    private static abstract class ConvertingEntry<OUTVAL_T, INVAL_T>
        implements Map.Entry<Object, OUTVAL_T>
    {
        private Map.Entry<Object, INVAL_T> entry = null;

        protected abstract OUTVAL_T toOutput(INVAL_T value);

        protected abstract INVAL_T toInput(OUTVAL_T value);

        private ConvertingEntry(Map.Entry<Object, INVAL_T> entry)
        {
            this.entry = entry;
        }

        public Object getKey()
        {
            return entry.getKey();
        }

        public OUTVAL_T getValue()
        {
            return toOutput(entry.getValue());
        }

        public OUTVAL_T setValue(OUTVAL_T value)
        {
            // The new value is converted to input form before it is stored, and the old stored
            // value is converted back for the return.
            return toOutput(entry.setValue(toInput(value)));
        }
    }
}
