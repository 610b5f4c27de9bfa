/*
 * A marker annotation for types, kept at runtime and shown in generated docs, stating that a class
 * is immutable; nothing here enforces it.
 */
package net.jalmetor.lang;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
/**
 * documents that the class is immutable
 */
public @interface Immutable {
}
