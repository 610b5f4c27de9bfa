/*
 * Wraps another reflection provider so that XML elements naming fields the target class lacks do
 * not fail deserialization. Failed field lookups mostly resolve to this class's own transient
 * placeholder field, and fieldDefinedInClass reports every name as defined, so XStream reads an
 * unknown element into the placeholder instead of aborting.
 */
package net.jalmetor.xstream;

import com.thoughtworks.xstream.converters.reflection.ObjectAccessException;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;
import com.thoughtworks.xstream.converters.reflection.ReflectionProvider;
import com.thoughtworks.xstream.converters.reflection.ReflectionProviderWrapper;

import java.lang.reflect.Field;

import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

public class ForgivingReflectionProvider extends ReflectionProviderWrapper
{
  private static final Logger logger = LoggerHelper.getLogger();
  /**
   * Placeholder target for unknown fields; it is declared transient, and getTransientField finds
   * it by name.
   */
  private transient Object _transient;
  private Field _transientField;

  public ForgivingReflectionProvider()
  {
    this(new PureJavaReflectionProvider());
  }

  public ForgivingReflectionProvider(ReflectionProvider provider)
  {
    super(provider);
  }

  /**
   * Looks the placeholder Field up once through this provider's own getField and caches it, so
   * later calls return the same instance.
   */
  public Field getTransientField()
  {
    if (_transientField == null)
      _transientField = getField(ForgivingReflectionProvider.class, "_transient");

    return _transientField;
  }

  @Override
  public Class getFieldType(Object object, String fieldName, Class definedIn)
  {
    try
    {
      return super.getFieldType(object, fieldName, definedIn);
    }
    catch (ObjectAccessException e)
    {
      logger.warn("{}.{} not found", object.getClass().getName(), fieldName);
    }

    // Unknown fields are typed as Object so reading can go on; e.g. an element oldFlag on a class
    // without that field logs a warning and yields Object.class.
    return Object.class;
  }

  @Override
  public Field getField(Class definedIn, String fieldName)
  {
    try
    {
      return super.getField(definedIn, fieldName);
    }
    catch (ObjectAccessException e)
    {
      return getTransientField();
    }
  }

  @Override
  public Field getFieldOrNull(Class definedIn, String fieldName)
  {
    Field field = super.getFieldOrNull(definedIn, fieldName);
    // XStream looks fields up here. An unknown name resolves to the transient placeholder, which
    // XStream skips; asked about this class's own hierarchy, null ends XStream's search upwards.
    if (field == null && !definedIn.isInstance(this))
      return getTransientField();
    return field;
  }

  @Override
  public boolean fieldDefinedInClass(String fieldName, Class type)
  {
    boolean defined = super.fieldDefinedInClass(fieldName, type);
    if (!defined)
      // unknown fields count as defined so they are read into the transient placeholder field
      return true;

    return defined;
  }
}
