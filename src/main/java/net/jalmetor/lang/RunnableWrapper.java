/*
 * Guice injects DefaultRunnableWrapper wherever this interface has no explicit binding.
 */
package net.jalmetor.lang;

import com.google.inject.ImplementedBy;

@ImplementedBy(DefaultRunnableWrapper.class)
public interface RunnableWrapper {
    Runnable wrap(String description, Runnable runnable);
}
