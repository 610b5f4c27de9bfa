/*
 * Guice binding annotation, kept at runtime, that marks a field or parameter so it is injected
 * from a binding qualified with this annotation.
 */
package net.jalmetor.guice.bootstrap;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD,ElementType.PARAMETER})
@BindingAnnotation
public @interface InProduction {

}
