/*
 * Records the component type this manager handles, either passed in or derived by
 * ClassX.getParameterizedType from the concrete subclass, and canManageType tests it with
 * ClassX.isAssignable.
 */
package net.jalmetor.swing;

import java.awt.Component;

import net.jalmetor.lang.ClassX;

public abstract class AbstractComponentVisitorManager<T extends Component>
        implements ComponentVisitorManager<T> {

    Class<?> _type;

    public AbstractComponentVisitorManager() {
        _type = ClassX.getParameterizedType(getClass());
    }

    public AbstractComponentVisitorManager(Class<?> type) {
        _type = type;
    }

    public boolean canManageType(Class<?> type) {
        return ClassX.isAssignable(_type, type);
    }
}
