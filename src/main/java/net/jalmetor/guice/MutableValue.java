/*
 * Holds one value that can be read and replaced, and reports each replacement to listeners. set
 * stores the new value first, then hands the event manager a visitor that calls valueChanged with
 * this holder, the prior value and the new one, so a listener calling get() already sees the new
 * value.
 */
package net.jalmetor.guice;

import net.jalmetor.lang.ClassX;
import net.jalmetor.lang.Visitor;
import net.jalmetor.swing.EventManager;

public class MutableValue<T> implements Value<T> {
    private static final long serialVersionUID = 4551083786585476896L;
    /**
     * Null when built with the no-argument constructor.
     */
    T _value;
    EventManager<ValueChangedListener<T>> _eventHandler = EventManager.create();
    
    public MutableValue(T value) {
        _value = value;
        
    }

    public MutableValue() {
    }

    @Override
    public T get() {
        return _value;
    }

    @Override
    public void set(final T value) {
        // Captured before the assignment so listeners get the previous value; the event is
        // dispatched even when the new value equals the old one.
        final T oldValue = _value;
        _value = value;
        _eventHandler.safeDispatch(new Visitor<ValueChangedListener<T>>() {
            @Override
            public void visit(ValueChangedListener<T> x) {
                x.valueChanged(MutableValue.this,
                               oldValue,
                               value);
            }});
    }

    @Override
    public EventManager<ValueChangedListener<T>> eventHandler() {
        return _eventHandler;
    }

    public String toString() {
        return ClassX.getShortName(getClass())+"["+get()+"]";
    }
}
