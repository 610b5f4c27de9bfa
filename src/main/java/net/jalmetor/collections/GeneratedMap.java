/*
 * A Map wrapper that creates a missing value on first get, stores it in the delegate and returns
 * it; every other Map operation passes straight to the delegate. Values come from the value
 * factory. When no factory is set, one is built on first use that asks ClassX to instantiate the
 * runtime class's second type argument. The optional key factory lets add file a value under a key
 * derived from that value.
 */
package net.jalmetor.collections;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import net.jalmetor.lang.ClassX;

public class GeneratedMap<K, V> implements Map<K, V> {

    public static interface Factory<K> {
        Object get(K key);
    }

    private Factory<K> _valueFactory;
    private Factory<V> _keyFactory;
    private Map<K, V> _delegate;

    public GeneratedMap(Factory<K> valueFactory) {
        _valueFactory = valueFactory;
        _delegate = MapX.create();
    }

    public GeneratedMap() {
        _delegate = MapX.create();
    }

    public GeneratedMap(Map<K, V> delegate, Factory<K> valueFactory) {
        _valueFactory = valueFactory;
        _delegate = delegate;
    }

    @SuppressWarnings("unchecked")
    public V get(Object key) {
        V ret = _delegate.get(key);
        // A key mapped to null is treated as missing too, so its value is regenerated and
        // overwrites the null.
        if (ret == null) {
            ret = generate((K)key);
            // get writes into the delegate, so looking up absent keys grows the map.
            _delegate.put((K)key, ret);
        }
        return ret;
    }

    public V generate(K key) {
        // The reflective factory is built once and kept in _valueFactory, so later calls reuse it.
        if (_valueFactory == null) {
            // use reflection to get a value
            final Class<V> valueType = ClassX.getParameterizedType(
                getClass(), 1);

            _valueFactory = new Factory<K>() {
                public Object get(K key) {
                    return ClassX.newInstance(valueType);
                }
            };
        }

        return (V)_valueFactory.get(key);
    }

    public void clear() {
        _delegate.clear();
    }

    public boolean containsKey(Object arg0) {
        return _delegate.containsKey(arg0);
    }

    public boolean containsValue(Object arg0) {
        return _delegate.containsValue(arg0);
    }

    public Set<java.util.Map.Entry<K, V>> entrySet() {
        return _delegate.entrySet();
    }

    public boolean equals(Object arg0) {
        return _delegate.equals(arg0);
    }

    public int hashCode() {
        return _delegate.hashCode();
    }

    public boolean isEmpty() {
        return _delegate.isEmpty();
    }

    public Set<K> keySet() {
        return _delegate.keySet();
    }

    public V put(K arg0, V arg1) {
        return _delegate.put(arg0, arg1);
    }

    public void putAll(Map<? extends K, ? extends V> arg0) {
        _delegate.putAll(arg0);
    }

    public V remove(Object arg0) {
        return _delegate.remove(arg0);
    }

    public int size() {
        return _delegate.size();
    }

    public Map<K, V> getDelegate() {
        return _delegate;
    }

    public Collection<V> values() {
        return _delegate.values();
    }

    public void add(V object) {
        // setKeyFactory must have been called first; add passes the value to that factory and puts
        // the value under the key it returns.
        put((K)_keyFactory.get(object), object);
    }

    public void setValueFactory(Factory<K> valueFactory) {
        _valueFactory = valueFactory;
    }

    /**
     * add stores a value under the key that this factory gives for it.
     */
    public void setKeyFactory(Factory<V> keyFactory) {
        _keyFactory = keyFactory;
    }

    public static <K, V> GeneratedMap<K, V> create() {
        return new GeneratedMap<K, V>();
    }

    public static <K, V> GeneratedMap<K, V> create(Factory<K> valueFactory) {
        return new GeneratedMap<K, V>(valueFactory);
    }
}
