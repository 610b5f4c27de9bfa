/*
 * Base class for adding an object to a map under name variants; it supplies the accessor prefixes
 * that get stripped.
 */
package net.jalmetor.bean;

import java.util.Map;

public abstract class AliasGenerator
{
    private String[] prefixes_ = new String[]{"get", "is", "has", "set"};

    abstract void addAliases(Map map, Object object, String name, boolean theBoolean);

    public String[] getPrefixes()
    {
        return prefixes_;
    }
}
