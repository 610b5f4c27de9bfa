/*
 * Adds properties to a ClassHelper; each provider runs while the helper is being constructed.
 */
package net.jalmetor.bean;

public interface PropertyProvider
{
	public void processProperties(ReflectionTool reflectionTool, ClassHelper classHelper);
}
