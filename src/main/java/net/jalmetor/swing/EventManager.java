/*
 * Dispatches events by handing each registered listener to a Visitor. Listeners are stored wrapped
 * in a ReadableValue: an ImmutableValue holds a hard reference, and a SoftRefMutableValue holds a
 * soft one that garbage collection may clear. Both dispatch methods walk a copy of the list, so
 * visitors may add or remove listeners meanwhile. Wrappers whose value reads as null are gathered
 * and removed after the walk.
 */
package net.jalmetor.swing;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Set;

import net.jalmetor.collections.ListX;
import net.jalmetor.collections.SetX;
import net.jalmetor.guice.ImmutableValue;
import net.jalmetor.guice.ReadableValue;
import net.jalmetor.lang.Visitor;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

/**
 * Dispatch events to listeners, which are either hard referenced, in which case
 * they must be explicitly removed (which is sometimes how it should be) or soft
 * references which won't prevent GC.
 */

public class EventManager<T> {
    private static final Logger logger = LoggerHelper.getLogger();
    /**
     * Kept in insertion order; adding the same listener twice stores two wrappers, so it is
     * visited twice.
     */
    private List<ReadableValue<T>> _listeners = ListX.create();
    private boolean _defaultToSoftReferences;

    public EventManager() {
    }

    public EventManager(boolean softReferences) {
        _defaultToSoftReferences = softReferences;
    }

    public void addListener(T l) {
        addListener(l, _defaultToSoftReferences);
    }

    public void addListener(T l, boolean softReference) {
        _listeners.add(createRef(l, softReference));
    }

    /**
     * Compares by identity and removes every wrapper holding this listener; iterating a copy
     * allows removal inside the loop.
     */
    public void removeListener(T l) {
        // listeners are stored wrapped, so match on the wrapped value
        for (ReadableValue<T> value : ListX.create(_listeners)) {
            if (value.get() == l)
                _listeners.remove(value);
        }
    }

    public void setDefaultToSoftReferences(boolean value) {
        _defaultToSoftReferences = value;
    }

    /**
     * An exception from the visitor stops the walk and propagates, leaving later listeners
     * unvisited and cleared wrappers in place until a later dispatch.
     */
    public void dispatch(Visitor<T> v) throws Exception {
        Set<ReadableValue<T>> gcList = SetX.create();

        for (ReadableValue<T> l : ListX.create(_listeners)) {
            T t = l.get();
            if (null == t)
                gcList.add(l);
            else
                v.visit(t);
        }
        for (ReadableValue<T> l : gcList)
            try {
                // A failed removal is logged and does not stop removal of the rest.
                _listeners.remove(l);
            } catch (Exception ex) {
                logger.warn("unable to remove gc'ed listener", ex);
            }
    }

    /**
     * Like dispatch, but each visitor exception is logged at debug level and the walk continues to
     * the next listener.
     */
    public void safeDispatch(Visitor<T> v) {
        Set<ReadableValue<T>> gcList = SetX.create();

        for (ReadableValue<T> l : ListX.create(_listeners)) {
            T t = l.get();
            if (null == t)
                gcList.add(l);
            else
                try {
                    v.visit(t);
                } catch (Exception e) {
                    logger.debug("catching and swallowing error in listener {}", t, e);
                }
        }
        for (ReadableValue<T> l : gcList)
            try {
                _listeners.remove(l);
            } catch (Exception ex) {
                logger.warn("unable to remove gc'ed listener", ex);
            }
    }

    /*
     * Static Interface
     */

    public static <T> EventManager<T> create() {
        return new EventManager<T>();
    }

    public static <T> EventManager<T> create(boolean defaultToSoftReferences) {
        return new EventManager<T>(defaultToSoftReferences);
    }

    /**
     * soft selects a SoftRefMutableValue, whose get returns null once the referent is collected,
     * which is how dispatch finds entries to drop.
     */
    ReadableValue<T> createRef(T o, boolean soft) {
        if (soft)
            return new SoftRefMutableValue(o);
        return new ImmutableValue<T>(o);
    }

    /**
     * Inner class so it shares the manager's type parameter T.
     */
    class SoftRefMutableValue implements ReadableValue<T> {
        private static final long serialVersionUID = -8217261703384925379L;

        SoftReference<T> _reference;

        public SoftRefMutableValue(T value) {
            _reference = new SoftReference<T>(value);
        }

        public T get() {
            return _reference.get();
        }
    }
}
