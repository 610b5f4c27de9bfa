/*
 * Caches reflective views of one class: its declared members, its methods keyed by signature and
 * grouped by name, its fields by name, and the properties that providers add. The constructor gets
 * the superclass's helper through the ReflectionTool and then runs each PropertyProvider against
 * this helper, so the property map is filled during construction. The method and field maps are
 * built lazily on first use and take the superclass's entries first, so members declared here
 * replace inherited ones that have the same key. Map ordering and name case handling come from the
 * ReflectionTool.
 */
package net.jalmetor.bean;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import net.jalmetor.collections.ArrayX;
import net.jalmetor.collections.CollectionX;
import net.jalmetor.collections.ListX;
import net.jalmetor.lang.ExceptionPropagator;
import net.jalmetor.util.StringJoiner;

public class ClassHelper
{
    private static final Method[] ZERO_LENGTH_METHOD_ARRAY = new Method[]{};

    private Method[] declaredMethods_;

    private Field[] declaredFields_;

    /**
     * Properties by name, filled through addProperty while the providers run.
     */
    private Map<String, Property> _properties;

    /**
     * The same properties in the order they were added. When a name is added twice, the map keeps
     * only the newer one but this list keeps both.
     */
    private List<Property> _propertyList;

    /**
     * Built on first request and then kept, so properties added later are missing from it.
     */
    private List<Property> _writableProperties;

    /**
     * Methods grouped by name, with names lowercased when the tool is case-insensitive. Derived
     * from methodsBySignature_.
     */
    private Map<String, Method[]> methodsByName_;

    /**
     * Methods of this class and its superclasses, keyed by text of the form name(paramTypes).
     */
    private SortedMap<String, Method> methodsBySignature_;

    private List<Method> _allMethods;

    private Map<String, Field> fieldsByName_;

    /**
     * All fields, superclass fields first. Unlike the name map, it keeps a shadowed field
     * alongside the field that shadows it.
     */
    private List<Field> fields_;

    private final Class<?> clazz_;

    /**
     * Stays null when getSuperclass() is null, which is the case for Object, interfaces and
     * primitive types.
     */
    private ClassHelper superClassHelper_;

    private final ReflectionTool beanTool_;

    /**
     * The joined property names, computed on first use.
     */
    private String _propertyNames;


    ClassHelper(ReflectionTool beanTool, Class<?> clazz)
    {
        beanTool_ = beanTool;
        clazz_ = clazz;
        // The superclass helper is resolved before initProperties, so providers can already use
        // inherited members.
        if (clazz_.getSuperclass() != null)
        {
            superClassHelper_ = beanTool_.getClassHelper(clazz_.getSuperclass());
        }

        initProperties();
    }

    public String getValidPropertyNames()
    {
        // Joined only once, so properties added after the first call do not appear in the text.
        if (_propertyNames == null)
        {
            _propertyNames = new StringJoiner(getProperties().keySet(), ", ").toString();
        }
        return _propertyNames;
    }

    public Property getProperty(String name) {
        return getProperty(name, true);
    }

    public Property getProperty(String name, boolean required) {
        Property property = getProperties().get(name);

        // With required false, an unknown name returns null instead of throwing
        // PropertyNotFoundException.
        if (required && property == null)
        {
            throw new PropertyNotFoundException(clazz_, name);
        }
        return property;
    }


    Method[] getMethods(String name)
    {
        Method[] methods = getMethodsByName().get(name);
        // Never returns null: an unknown name gives a shared empty array.
        if (methods == null)
        {
            return ZERO_LENGTH_METHOD_ARRAY;
        }
        else
        {
            return methods;
        }
    }

    /**
     * Returns map of methods, keyed by a unique name. Unique names take into account overloaded
     * methods.
     */
    SortedMap<String, Method> getMethodsBySignature()
    {
        // Built only once. Superclass entries go in first, so a declared method with the same
        // signature (an override) replaces the inherited one.
        if (methodsBySignature_ == null)
        {
            methodsBySignature_ = beanTool_.createSortedMap();

            if (superClassHelper_ != null)
            {
                // add superclass methods
                methodsBySignature_.putAll(superClassHelper_.getMethodsBySignature());
            }

            Method[] methods = getDeclaredMethods();

            for (int i = 0; i < methods.length; i++)
            {
                Method method = methods[i];

                // trySetAccessible returns false instead of throwing when access is refused, so
                // the method is stored either way.
                if (beanTool_.getAutoSetAccessible())
                {
                    method.trySetAccessible();
                }
                methodsBySignature_.put(getMethodSignature(method), method);
            }
        }
        return methodsBySignature_;
    }

    public List<Method> getAllMethods()
    {
        // A cached copy of the signature map's values, in the map's key order.
        if (_allMethods == null)
        {
            List<Method> methods = ListX.create();
            methods.addAll(getMethodsBySignature().values());
            _allMethods = methods;
        }
        return _allMethods;
    }

    Map<String, Method[]> getMethodsByName()
    {
        // Relies on the keys being sorted, which keeps the overloads of one name next to each
        // other. A run of methods is stored whenever the name changes. For example, the keys a(),
        // a(int), b() give a → [a(), a(int)] and b → [b()].
        if (methodsByName_ == null)
        {
            methodsByName_ = beanTool_.createMap();

            List<Method> methods = new ArrayList<Method>();
            // previousName starts empty, so the first method always starts a new run.
            String name = "", previousName = "";

            for (String key : getMethodsBySignature().keySet())
            {
                Method method = methodsBySignature_.get(key);

                name = method.getName();
                if (beanTool_.isCaseSensitive() == false)
                {
                    name = name.toLowerCase();
                }

                if (!name.equals(previousName))
                {
                    // False only for the first method, when no run has been collected yet.
                    if (methods.size() > 0)
                    {
                        Method[] methodArray = CollectionX.toArray(methods,
                                Method.class);
                        methodsByName_.put(previousName, methodArray);
                        methods.clear();
                    }

                    previousName = name;
                }

                methods.add(method);
            }

            // The last run is never followed by a name change, so it is stored here under name,
            // which still holds that run's name, lowercased if needed.
            if (methods.size() > 0)
            {
                Method[] methodArray = CollectionX.toArray(methods, Method.class);
                methodsByName_.put(name, methodArray);
            }

        }
        return methodsByName_;
    }


    public static void main(String[] args)
    {
        // Prints this class's own declared methods, with a blank line after each.
        Method[] methods = ClassHelper.class.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++)
        {
            Method method = methods[i];
            System.out.println(method);

            System.out.println();
        }
    }

    /**
     * Builds the method name followed by its parameters' binary type names; the return type is
     * left out. For example, put(Object, Object) gives put(java.lang.Object, java.lang.Object),
     * and set(int[]) gives set([I).
     */
    public static String getMethodSignature(Method method)
    {
        StringBuffer buf = new StringBuffer(method.getName());

        Class[] paramTypes = method.getParameterTypes();

        buf.append("(");
        for (int i = 0; i < paramTypes.length; i++)
        {
            if (i != 0)
            {
                buf.append(", ");
            }
            buf.append(paramTypes[i].getName());
        }
        buf.append(")");
        return buf.toString();
    }

    /**
     * Removes get, set or is without changing case: getName gives Name, isOn gives On, setup gives
     * up, and any other name is returned as it is.
     */
    private static String getPropertyName(Method method)
    {
        String name = method.getName();
        if (name.startsWith("get") || name.startsWith("set"))
        {
            return name.substring(3);
        }
        else if (name.startsWith("is"))
        {
            return name.substring(2);
        }
        else
        {
            return name;
        }
    }

    public Field getField(String name)
    {
        return getFieldsByName().get(name);
    }

    public List<Field> getFields()
    {
        if (fields_ == null)
        {
            // fields_ is filled as a side effect of building the name map.
            getFieldsByName();
        }
        return fields_;
    }

    public Map<String, Field> getFieldsByName()
    {
        if (fieldsByName_ == null)
        {
            // Superclass entries go in first. A declared field with an inherited field's name
            // replaces it in the map, while the list keeps both.
            Map<String, Field> fields = beanTool_.createMap();

            List<Field> fieldArray = new ArrayList<Field>();

            if (superClassHelper_ != null)
            {
                // add superclass Fields
                fields.putAll(superClassHelper_.getFieldsByName());

                fieldArray.addAll(superClassHelper_.getFields());
            }

            Field[] declaredFields = getDeclaredFields();

            for (int i = 0; i < declaredFields.length; i++)
            {
                Field field = declaredFields[i];
                fields.put(field.getName(), field);

                fieldArray.add(field);
            }

            // Both caches are set together, so fields_ is non-null exactly when fieldsByName_ is.
            fieldsByName_ = fields;
            fields_ = fieldArray;
        }
        return fieldsByName_;
    }

    public String toString()
    {
        return clazz_.toString();
    }

    public Method getMethod(
            String name,
            int paramCount)
    {
        // A null return filter accepts any return type; an error is thrown if nothing matches.
        return getMethod(name, paramCount, (Boolean) null);
    }

    Method getMethod(
            String name,
            int paramCount,
            Boolean noReturnValue)
    {
        return getMethod(name, paramCount, noReturnValue, true);
    }

    public Method getMethod(
            String name,
            int paramCount,
            boolean noReturnValue)
    {
        // Boxing the flag means the return-type filter always applies for this overload.
        return getMethod(name, paramCount, new Boolean(noReturnValue), true);
    }

    public Method getMethod(
            String name,
            int paramCount,
            Boolean noReturnValue,
            boolean errorIfNone)
    {
        Method[] methodsByName = getMethods(name);

        for (int i = 0; i < methodsByName.length; i++)
        {
            Method method = methodsByName[i];

            // Parameter count must match exactly before the return type is checked.
            if (method.getParameterTypes().length != paramCount)
            {
                continue;
            }

            // true keeps only void methods, false keeps only non-void ones, and null keeps either.
            // The first match in group order wins, so getMethod("setX", 1, true) skips a setX(int)
            // that returns a value.
            if ((noReturnValue == null)
                    || (noReturnValue.booleanValue() == method.getReturnType().getName()
                    .equals("void")))
            {
                return method;
            }
        }

        // When errorIfNone is false, a miss returns null instead of throwing.
        if (errorIfNone)
        {
            throw new RuntimeException(getName() + "." + name + "() with " + paramCount + " not found.");
        }
        else
        {
            return null;
        }
    }

    String getName()
    {
        return clazz_.getName();
    }

    public Method getMethod(
            String name,
            Class[] paramTypes)
    {
        Method[] methodsByName = getMethods(name);

        for (int i = 0; i < methodsByName.length; i++)
        {
            Method method = methodsByName[i];

            // Compares the requested types with each same-named method's parameter types and
            // returns the first match, or null.
            if (ArrayX.arrayContentsEqual(paramTypes, method.getParameterTypes()))
            {
                return method;
            }
        }

        return null;
    }

    public Method[] getDeclaredMethods()
    {
        // Class.getDeclaredMethods builds a new array on each call. This method keeps the first
        // one and gives that same array to every caller.
        if (declaredMethods_ == null)
        {
            declaredMethods_ = clazz_.getDeclaredMethods();
        }
        return declaredMethods_;
    }

    public Field[] getDeclaredFields()
    {
        if (declaredFields_ == null)
        {
            declaredFields_ = clazz_.getDeclaredFields();

        }
        return declaredFields_;
    }

    /**
     * Returns a newly-instantiated object using this Class's default constructor.
     *
     * @return an object
     */
    public Object newInstance() {
        // Finds the no-argument constructor even if it is not public, and setAccessible(true)
        // makes it callable. Any failure, including a missing constructor, is wrapped by
        // ExceptionPropagator.
        try {
            Constructor constructor = clazz_.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw ExceptionPropagator.wrap(e);
        }
    }

    public Method getMethod(String name)
    {
        Method[] methods = getMethods(name);
        // Meant for names that are not overloaded. Overloads, inherited ones included, make the
        // name ambiguous and cause an exception.
        switch (methods.length)
        {
            case 0:
                return null;
            case 1:
                return methods[0];
            default:
                throw new RuntimeException("more than 1 method named " + name + " found in " + getName());
        }
    }

    public ReflectionTool getReflectionTool()
    {
        return beanTool_;
    }

    protected void initProperties()
    {
        // The maps must exist before any provider runs, because providers call addProperty and
        // removeProperty on this half-built helper, in the order the tool lists them.
        _properties = getReflectionTool().createMap();
        _propertyList = ListX.create();

        for (PropertyProvider provider : getReflectionTool().getPropertyProviders()) {
            provider.processProperties(getReflectionTool(), this);
        }
    }


    public void addProperty(Property property)
    {
        // An existing name is replaced in the map, but the list keeps both objects.
        _properties.put(property.name(), property);
        _propertyList.add(property);
    }

    public void removeProperty(Property property) {
        // The map removes by name, while the list removes the first entry equal to the given
        // property.
        _properties.remove(property.name());
        _propertyList.remove(property);
    }

    public List<Property> getWritableProperties()
    {
        if (_writableProperties == null)
        {
            List<Property> props = ListX.create();

            for (Property property : getPropertyList())
            {
                // Calling setter() here resolves each property's setter lookup.
                if (property.setter() != null)
                {
                    props.add(property);
                }
            }
            _writableProperties = props;
        }
        return _writableProperties;
    }

    public List<Property> getPropertyList()
    {
        return _propertyList;
    }

    public Map<String, Property> getProperties() {
        return _properties;
    }

    public Class getClazz()
    {
        return clazz_;
    }

    public Getter getGetter(String propertyName)
    {
        // getProperty throws PropertyNotFoundException when the name is unknown.
        Property property = getProperty(propertyName);
        if (property != null)
        {
            return property.getter();
        }
        else
        {
            return null;
        }
    }
}
