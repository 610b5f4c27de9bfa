/*
 * Discovers a class's bean properties from its accessor methods by naming convention.
 * processProperties first creates one property per getter, meaning a method named with an is, has
 * or get prefix that takes no parameters and returns a value. It then attaches each setter, named
 * with a set prefix, taking one parameter and returning void, to the property of the same derived
 * name, or to a new one. Getters must be handled first so that a setter joins an existing
 * property. Last, each property gets its backing field, is sealed and is registered with the
 * ClassHelper.
 */
package net.jalmetor.bean.getset;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import net.jalmetor.bean.ClassHelper;
import net.jalmetor.bean.PropertyProvider;
import net.jalmetor.bean.ReflectionTool;
import net.jalmetor.collections.ListX;
import net.jalmetor.collections.MapX;

public class GetSetPropertyProvider implements PropertyProvider
{
	public GetSetPropertyProvider()
	{
	}

	public void processProperties(ReflectionTool beanTool, ClassHelper classHelper)
	{
		Helper h = new Helper();
		h.beanTool = beanTool;
		h.classHelper = classHelper;
		Map<String, GetSetProperty> properties = MapX.create();

		for (Method m : h.getGetMethods()) {
			String propertyName = getPropertyName(m);
			GetSetProperty property = new GetSetProperty(classHelper);
			property.setName(propertyName);
			property.setGetterMethod(m);
			// A later getter with the same derived name, such as isActive after getActive,
			// replaces the earlier property in the map.
			properties.put(propertyName, property);
		}

		for (Method m : h.getSetMethods()) {
			String propertyName = getPropertyName(m);
			GetSetProperty property = properties.get(propertyName);
			if (property == null) {
				property = new GetSetProperty(classHelper);
				property.setName(propertyName);
				properties.put(propertyName, property);
			}
			property.addSetterMethod(m);
		}

		for (GetSetProperty property : properties.values()) {
			h.checkForFields(property);
			property.seal();
			classHelper.addProperty(property);
		}
	}

	String getPropertyName(Method method)
	{
		// Prefixes are tried in this order and the first proper prefix wins, so getName gives
		// name, isOpen gives open, and a method named exactly get is skipped.
		String[] prefixes = {"is", "has", "get", "set"};
		for (String prefix : prefixes) {
			if (!method.getName().equals(prefix) && method.getName().startsWith(prefix)) {
				String name = method.getName().substring(prefix.length());
				// Only the first character is lowercased, so getURL becomes uRL.
				return Character.toLowerCase(name.charAt(0)) + name.substring(1);
			}
		}

		// Methods chosen by Helper.getMethods pass the same prefix test, so they never reach this
		// null.
		return null;
	}

	/**
	 * Holds the ReflectionTool and the class being scanned for a single processProperties call.
	 */
	class Helper
	{
		ReflectionTool beanTool;
		ClassHelper classHelper;

		List<Method> getGetMethods()
		{
			return getMethods(true, "is", "has", "get");
		}

		List<Method> getSetMethods()
		{
			return getMethods(false, "set");
		}

		List<Method> getMethods(boolean getter, String... prefixes)
		{
			List<Method> result = ListX.create();

			for (Method m : classHelper.getAllMethods()) {
				boolean okSoFar = false;
				if (getter) {
					// Getter shape is no parameters with a non-void return; setter shape is
					// exactly one parameter with a void return.
					okSoFar = m.getParameterTypes().length == 0 && !m.getReturnType().equals(Void.TYPE);
				} else {
					okSoFar = m.getParameterTypes().length == 1 && m.getReturnType().equals(Void.TYPE);
				}

				if (okSoFar) {
					String name = m.getName();
					// No name can start with more than one of is, has and get, so each method is
					// added at most once.
					for (String prefix : prefixes) {
						if (!name.equals(prefix) && name.startsWith(prefix)) {
							result.add(m);
						}
					}
				}
			}

			return result;
		}

		void checkForFields(GetSetProperty property)
		{
			// Tries name, then _name, then name_. Each field found overwrites the previous one, so
			// if both count and _count exist, _count is kept.
			String name = property.name();
			checkForFields(property, name);
			checkForFields(property, "_" + name);
			checkForFields(property, name + "_");
		}

		void checkForFields(GetSetProperty property, String fieldName)
		{
			Field f = classHelper.getField(fieldName);
			if (f != null) property._field = f;
		}
	}
}
