package net.jalmetor.xstream;

import com.thoughtworks.xstream.mapper.FieldAliasingMapper;
import com.thoughtworks.xstream.mapper.Mapper;

import net.jalmetor.bean.ClassHelper;
import net.jalmetor.bean.ReflectionTool;

/**
 * serialize fields ending with an underscore w/o the underscore and deserialize fields w/ and w/o underscore, or if
 * first char is underscore then remove it when serializing
 */
public class UnderscoreFieldMapper extends FieldAliasingMapper
{
  private Mapper _wrappedMapper;

  private ReflectionTool reflectionTool = new ReflectionTool();

  public UnderscoreFieldMapper(Mapper wrapped)
  {
    super(wrapped);
    _wrappedMapper = wrapped;
  }

  @Override
  public String realMember(Class type, String serialized)
  {
    ClassHelper classHelper = reflectionTool.getClassHelper(type);

    for (String name : getUnderScoredNames(serialized))
    {
      if (classHelper.getField(name) != null)
      {
        return name;
      }
    }
    return super.realMember(type, serialized);
  }

  String[] getUnderScoredNames(String serialized)
  {
    // For example, "port" gives "_port" and then "port_".
    return new String[] { "_" + serialized, serialized + "_" };
  }

  @Override
  public String serializedMember(Class type, String realName)
  {
    // A trailing underscore is checked first, so "_x_" is written as "_x". On reading, "_x" then
    // finds "_x_" through its "name_" form.
    if (realName.endsWith("_"))
    {
      // remove trailing underscore
      return realName.substring(0, realName.length() - 1);
    }
    else if (realName.startsWith("_"))
    {
      // remove leading underscore
      return realName.substring(1);
    }
    return super.serializedMember(type, realName);

  }
}
