/*
 * Finds a method carrying a given annotation on a class or any of its superclasses.
 */
package net.jalmetor.lang;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public class AnnotationX {
    @SuppressWarnings("unchecked")
	public static Method findSingleAnnotatedMethod(Class clazz, Class<? extends Annotation> annotationToFind){
    	Class currentClass = clazz;
    	while (currentClass != null){
	    	Method[] methods = currentClass.getDeclaredMethods();
	    	for (Method method: methods){
	    		if (method.getAnnotation(annotationToFind) != null){
	    			return method;
	    		}
	    	}

	    	// The subclass is searched first, so its match wins; interfaces are not searched, and
	    	// null means none was found up to Object.
	    	currentClass = currentClass.getSuperclass();
    	}
    	return null;
    }
}
