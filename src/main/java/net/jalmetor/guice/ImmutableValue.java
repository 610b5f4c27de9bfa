/*
 * Wraps one value fixed at construction, with equality and hash code taken from that value.
 */
package net.jalmetor.guice;

/**
 * an immutable implementation of ReadableValue
 */
public class ImmutableValue<T> implements ReadableValue<T> {
  private static final long serialVersionUID = 5280728413396468686L;
  
  final T _value;

  public ImmutableValue(T value) {
    _value = value;
  }

  @Override
  public T get() {
    return _value;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // A null value hashes to 31 (31 * 1 + 0).
    result = prime * result + ((_value == null) ? 0 : _value.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    ImmutableValue other = (ImmutableValue) obj;
    if (_value == null) {
      if (other._value != null)
        return false;
    }
    else if (!_value.equals(other._value))
      return false;
    return true;
  }

  public String toString() {
    // Needs a non-null value; a null one makes this throw NullPointerException.
    return get().toString();
  }
}
