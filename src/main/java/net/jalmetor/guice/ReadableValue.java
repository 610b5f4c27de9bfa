/*
 * A readable holder of one value, marked Serializable so its implementations can be serialized.
 */
package net.jalmetor.guice;

import java.io.Serializable;

public interface ReadableValue<T> extends Serializable {
    T get();

}
