/*
 * Holds a bean property's name, type, getter and setters, with setters keyed by the value type
 * they accept. Every mutator calls checkForSeal first, so all configuration must happen before
 * seal(); any change after it throws. If no type was set, seal() takes it from the only registered
 * setter. setter() then finds the setter registered for that type the first time it is asked.
 */
package net.jalmetor.bean;

import java.util.Map;

import net.jalmetor.collections.MapX;
import net.jalmetor.lang.ClassX;

public abstract class AbstractProperty<TBean, TValue> implements Property<TBean, TValue>, AlternateSetters<TBean>
{
    private ReflectionTool _beanTool;
    private ClassHelper	_parentClass;
    private String		_name;
    private Class<TValue>		_type;
    private Getter<TBean, TValue>	_getter;
    /**
     * Setters keyed by the value type each accepts; adding a second setter for the same type
     * replaces the first.
     */
    private Map<Class<?>, Setter<TBean, ?>> _settersByType = MapX.create();
    private Setter<TBean, TValue> _setter;
    /**
     * Marks that setter() has already done its lookup. After the first call the result is kept,
     * even if it was null, so setters added later do not change it.
     */
    private boolean	_setterSet = false;

    private boolean _sealed = false;

    public void addSetter(Setter<TBean, ?> setter) {
        checkForSeal();
        _settersByType.put(setter.type(), setter);
    }

    public Class<TValue> type()
    {
        return _type;
    }

    public void setType(Class<TValue> type)
    {
        checkForSeal();
        _type = type;
    }

    public String name()
    {
        return _name;
    }

    public void setName(String name)
    {
        checkForSeal();
        _name = name;
    }

    public Getter<TBean, TValue> getter()
    {
        return _getter;
    }

    protected void setGetter( Getter<TBean, TValue> getter ) {
        checkForSeal();
        _getter = getter;
    }

    /**
     * Looks up the setter whose key equals type(). For example, with type String it returns the
     * setter registered under String.class, or null if there is none.
     */
    public Setter<TBean, TValue> setter() {
        if (!_setterSet && _setter == null) {
            _setter = getAlternateSetter(type());
            _setterSet = true;
        }
        return _setter;
    }

    @Override
    public <T> Setter<TBean, T> getAlternateSetter(Class<T> type) {
        return (Setter<TBean, T>) _settersByType.get(type);
    }

    public void setBeanTool(ReflectionTool tool)
    {
        checkForSeal();
        _beanTool = tool;
    }

    public void setParentClass(ClassHelper helper )
    {
        checkForSeal();
        _parentClass = helper;
    }

    /**
     * Used in the sealed error message; it reads like Person.name, or just name when no parent
     * class is set.
     */
    public String toString()
    {
        if( _parentClass != null )
        {
            return ClassX.getShortName(_parentClass.getClazz()) + "." + name();
        }
        else
        {
            return name();
        }
    }

    protected void checkForSeal()
    {
        if( _sealed )
        {
            throw new RuntimeException(this + " is already sealed");
        }
    }

    /**
     * The type is inferred only when exactly one setter exists. With no setters or with several,
     * the type stays null.
     */
    public void seal()
    {
        if ( _type == null ) {
            if (_settersByType.size() == 1) {
                _type = (Class<TValue>) _settersByType.keySet().iterator().next();
            } else {
                _type = null;
            }
        }
        _sealed = true;
    }
}
