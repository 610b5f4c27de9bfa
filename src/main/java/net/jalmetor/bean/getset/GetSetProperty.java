/*
 * Models one bean property backed by reflection: a getter method, any number of setter methods,
 * and an optional backing field. setGetterMethod and addSetterMethod wrap these methods in Getter
 * and Setter objects registered with AbstractProperty. GetSetPropertyProvider sets the
 * package-private _field after all methods are registered. Visibility, transient status and
 * annotations are then derived from the field and the methods collected here.
 */
package net.jalmetor.bean.getset;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import net.jalmetor.bean.AbstractProperty;
import net.jalmetor.bean.AnnotationProvider;
import net.jalmetor.bean.ClassHelper;
import net.jalmetor.bean.Getter;
import net.jalmetor.bean.ReflectionToolException;
import net.jalmetor.bean.Setter;
import net.jalmetor.collections.CollectionX;
import net.jalmetor.collections.ListX;
import net.jalmetor.lang.ModifierX;

public class GetSetProperty<TBean, TValue> extends AbstractProperty<TBean, TValue> implements AnnotationProvider
{
	/**
	 * Package-private so the provider's helper can attach the matching field after the methods are
	 * in place; stays null when no field name matches.
	 */
	Field _field;
	private Method _getterMethod;
	/**
	 * Every setter registered for this property, in the order added, so overloads with different
	 * parameter types all end up here.
	 */
	private List<Method> _setterMethods = ListX.create();

	GetSetProperty(ClassHelper helper)
	{
		setParentClass(helper);
	}

	public void setGetterMethod(Method method)
	{
		_getterMethod = method;

		// The first type set wins: if a type is already present, the getter's return type does not
		// replace it.
		if (type() == null) {
			setType((Class<TValue>) method.getReturnType());
		}

		setGetter(new Getter<TBean, TValue>() {
			@Override
			public TValue get(TBean bean)
			{
				try {
					// Made accessible where the module system allows, so non-public getters can be invoked.
					_getterMethod.trySetAccessible();
					return (TValue) _getterMethod.invoke(bean);
				} catch (Exception e) {
					throw new ReflectionToolException("error getting property " + this + " of " + bean);
				}
			}
		});
	}

	public void addSetterMethod(final Method setterMethod)
	{
		_setterMethods.add(setterMethod);
		addSetter(new Setter<TBean, Object>() {
			@Override
			public void set(TBean bean, Object value)
			{
				try {
					setterMethod.trySetAccessible();
					setterMethod.invoke(bean, value);
				} catch (Exception e) {
					throw new ReflectionToolException("error getting property " + this + " of " + bean, e);
				}
			}

			@Override
			public Class type()
			{
				// Setters are single-argument methods, so the first parameter type is the value
				// type this setter accepts.
				return setterMethod.getParameterTypes()[0];
			}
		});
	}

	public boolean isPublic()
	{
		// No setters counts as public, and one public setter among several is enough. With the
		// field check below, a public setter paired with a private field still yields false.
		boolean settersArePublic = _setterMethods.size() == 0;

		for (Method m : _setterMethods) {
			if (ModifierX.PUBLIC.isIn(m)) {
				settersArePublic = true;
				break;
			}
		}

		boolean fieldIsPublic = _field == null || ModifierX.PUBLIC.isIn(_field);

		return settersArePublic && fieldIsPublic;
	}

	public boolean isTransient()
	{
		// Only the backing field can mark the property transient; without a field the answer is
		// false.
		if (_field != null) return ModifierX.TRANSIENT.isIn(_field);
		return false;
	}

	@Override
	public Annotation[] getAnnotations()
	{
		// Collects annotations from the field, then the getter, then each setter, keeping
		// duplicates that appear on more than one of them.
		List<Annotation> annotations = ListX.create();

		if (_field != null) Collections.addAll(annotations, _field.getAnnotations());
		if (_getterMethod != null) Collections.addAll(annotations, _getterMethod.getAnnotations());
		for (Method m : _setterMethods) Collections.addAll(annotations, m.getAnnotations());

		return CollectionX.toArray(annotations, Annotation.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends Annotation> T getAnnotation(Class<T> annotation)
	{
		// Looks in the field first, then the getter, then the setters in registration order; the
		// first match is returned.
		T result = null;

		if (_field != null) result = _field.getAnnotation(annotation);
		if (result == null && _getterMethod != null) result = _getterMethod.getAnnotation(annotation);
		if (result == null) {
			for (Method m : _setterMethods) {
				result = m.getAnnotation(annotation);
				if (result != null) break;
			}
		}

		return result;
	}
}
