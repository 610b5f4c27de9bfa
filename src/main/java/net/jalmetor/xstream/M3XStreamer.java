/*
 * Configures XStream for this library: each constructor shown registers single-value converters
 * for TimeDuration and ByteSize, sets the class loader to the one that loaded this class, and
 * allows only library types and XmlSerializableConfig subclasses to be read. Constructors without
 * an explicit provider wrap the JVM's best reflection provider in ForgivingReflectionProvider, and
 * those without a driver use the DOM driver. Field names pass through UnderscoreFieldMapper, and a
 * per-thread context string lets callers tag which source is being parsed.
 */
package net.jalmetor.xstream;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.basic.AbstractSingleValueConverter;
import com.thoughtworks.xstream.converters.reflection.ReflectionProvider;
import com.thoughtworks.xstream.core.JVM;
import com.thoughtworks.xstream.io.HierarchicalStreamDriver;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.mapper.Mapper;
import com.thoughtworks.xstream.mapper.MapperWrapper;
import com.thoughtworks.xstream.security.TypeHierarchyPermission;

import net.jalmetor.lang.ByteSize;
import net.jalmetor.lang.StringX;
import net.jalmetor.lang.TimeDuration;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

public class M3XStreamer extends XStream
{
  @SuppressWarnings("unused")
  private static final Logger logger = LoggerHelper.getLogger();
  /**
   * One value per thread, so concurrent loads on different threads each see the context they set.
   */
  private static ThreadLocal<String> _context = new ThreadLocal<String>();

  public static void setContext(String context)
  {
    _context.set(context);
  }

  /**
   * Returns an empty string when the current thread never set a context or set null.
   */
  public static String getContext()
  {
    if (_context.get() == null)
      return "";
    return _context.get();
  }

  public M3XStreamer(ReflectionProvider reflectionProvider)
  {
    this(reflectionProvider, new DomDriver());
  }

  public M3XStreamer()
  {
    this(new ForgivingReflectionProvider(new JVM().bestReflectionProvider()), new DomDriver());
  }

  public M3XStreamer(HierarchicalStreamDriver hierarchicalStreamDriver)
  {
    this(new ForgivingReflectionProvider(new JVM().bestReflectionProvider()), hierarchicalStreamDriver);
  }

  public M3XStreamer(ReflectionProvider reflectionProvider, HierarchicalStreamDriver hierarchicalStreamDriver)
  {
    super(reflectionProvider, hierarchicalStreamDriver);
    // Text form of TimeDuration: blank text reads as null and a null value writes as an empty
    // string, so an empty element round-trips to null.
    registerConverter(new AbstractSingleValueConverter() {
      @Override
      public boolean canConvert(@SuppressWarnings("rawtypes") Class type)
      {
        return type.equals(TimeDuration.class);
      }

      @Override
      public Object fromString(String str)
      {
        if (StringX.isNotBlank(str))
        {
          return new TimeDuration(str);
        }
        return null;
      }

      @Override
      public String toString(Object obj)
      {
        if (obj == null)
          return "";

        return ((TimeDuration) obj).asVerboseText();
      }
    });

    // Same null and blank handling for ByteSize, written in its verbose text form.
    registerConverter(new AbstractSingleValueConverter() {
      @Override
      public boolean canConvert(@SuppressWarnings("rawtypes") Class type)
      {
        return type.equals(ByteSize.class);
      }

      @Override
      public Object fromString(String str)
      {
        if (StringX.isNotBlank(str))
        {
          return new ByteSize(str);
        }
        return null;
      }

      @Override
      public String toString(Object obj)
      {
        if (obj == null)
          return "";
        return ((ByteSize) obj).asVerboseText();
      }
    });

    // Resolves classes named in the XML through the loader of the runtime class, which is a
    // subclass's loader when a subclass is used.
    setClassLoader(getClass().getClassLoader());
    allowLibraryTypes();
  }

  /**
   * Same setup as the constructor above, for callers that supply their own mapper.
   */
  public M3XStreamer(ReflectionProvider reflectionProvider, Mapper mapper, HierarchicalStreamDriver hierarchicalStreamDriver)
  {
    super(reflectionProvider, mapper, hierarchicalStreamDriver);
    registerConverter(new AbstractSingleValueConverter() {
      @Override
      public boolean canConvert(@SuppressWarnings("rawtypes") Class type)
      {
        return type.equals(TimeDuration.class);
      }

      @Override
      public Object fromString(String str)
      {
        if (StringX.isNotBlank(str))
        {
          return new TimeDuration(str);
        }
        return null;
      }

      @Override
      public String toString(Object obj)
      {
        if (obj == null)
          return "";

        return ((TimeDuration) obj).asVerboseText();
      }
    });

    registerConverter(new AbstractSingleValueConverter() {
      @Override
      public boolean canConvert(@SuppressWarnings("rawtypes") Class type)
      {
        return type.equals(ByteSize.class);
      }

      @Override
      public Object fromString(String str)
      {
        if (StringX.isNotBlank(str))
        {
          return new ByteSize(str);
        }
        return null;
      }

      @Override
      public String toString(Object obj)
      {
        if (obj == null)
          return "";
        return ((ByteSize) obj).asVerboseText();
      }
    });

    setClassLoader(getClass().getClassLoader());
    allowLibraryTypes();
  }

  /**
   * XStream reads only allowed types: the library's own and every XmlSerializableConfig subclass.
   */
  void allowLibraryTypes()
  {
    allowTypesByWildcard(new String[] { "net.jalmetor.**" });
    addPermission(new TypeHierarchyPermission(XmlSerializableConfig.class));
  }

  @Override
  protected MapperWrapper wrapMapper(MapperWrapper next)
  {
    // Every mapper chain built by this XStream passes through UnderscoreFieldMapper, which drops a
    // leading or trailing underscore from field names when writing and tries both forms when
    // reading, e.g. field _name is written as name.
    return new UnderscoreFieldMapper(next);
  }
}
