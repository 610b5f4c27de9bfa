/*
 * Reports a property name missing from a class, with a message naming both. Other constructors
 * take a custom message, a cause, or both.
 */
package net.jalmetor.bean;

public class PropertyNotFoundException extends ReflectionToolException
{
	private static final long serialVersionUID = 9006397590200434167L;

	public PropertyNotFoundException()
	{
	}

	public PropertyNotFoundException(Object bean, String name)
	{
		// Uses the bean's runtime class, so a null bean causes a NullPointerException.
		this(bean.getClass(), name);
	}

	public PropertyNotFoundException(Class beanClass, String name)
	{
		super("property "+ name +" not found in "+beanClass.getName());
	}

	public PropertyNotFoundException(String message)
	{
		super(message);
	}

	public PropertyNotFoundException(
		String message,
		Throwable cause)
	{
		super(message, cause);
	}

	public PropertyNotFoundException(Throwable cause)
	{
		super(cause);
	}
}
