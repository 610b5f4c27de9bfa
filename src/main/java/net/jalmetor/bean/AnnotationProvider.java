/*
 * Gives annotations one at a time by type, or all together.
 */
package net.jalmetor.bean;

import java.lang.annotation.Annotation;

public interface AnnotationProvider
{
		<T extends Annotation> T getAnnotation(Class<T> annotationClass);
		Annotation[] getAnnotations();
}
