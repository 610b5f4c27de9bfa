/*
 * Puts an object under its name and under that name minus the first matching prefix, never
 * overwriting an existing key; for example, getName gives getName and Name.
 */
package net.jalmetor.bean;

import java.util.Map;

public class BeanAliasGenerator extends AliasGenerator
{
    void addAliases( Map map, Object object, String name, boolean identifyThis )
    {
        add(map, name, object);

		// add the name with prefix removed
		for( String prefix : getPrefixes() )
		{
			if( name.startsWith(prefix) )
			{
				add(map, name.substring(prefix.length()), object);
				break;
			}
		}
	}

	private void add(Map map, String name, Object object)
	{
		if( map.containsKey(name) )
		{
			return;
		}
		else
		{
			map.put(name, object);
		}
	}
}
