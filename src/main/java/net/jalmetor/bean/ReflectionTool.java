/*
 * Reads and writes named properties and fields of any object, and converts property values to and
 * from text. Each class gets a ClassHelper that is built on first use and cached. Property lookups
 * go through that helper to Property objects, whose getter and setter do the actual access. Text
 * conversion goes through a ConverterFactory, which is a new ConverterFactoryImpl when none is
 * given. The case-sensitivity flag chosen at construction decides whether createMap,
 * createSortedMap and createSet wrap their collections in case-insensitive wrappers.
 */
package net.jalmetor.bean;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import net.jalmetor.bean.converters.Converter;
import net.jalmetor.bean.getset.GetSetPropertyProvider;
import net.jalmetor.collections.CaseInsensitiveMapWrapper;
import net.jalmetor.collections.CaseInsensitiveSetWrapper;
import net.jalmetor.collections.CaseInsensitiveSortedMapWrapper;
import net.jalmetor.collections.ListX;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

@Singleton
public class ReflectionTool {
   private static final Logger logger = LoggerHelper.getLogger();

   private final boolean _publicOnly = false;

   private final boolean _caseSensitive;

   /**
    * One ClassHelper per class, created lazily by getClassHelper; the concurrent map lets cached
    * lookups run without taking a lock.
    */
   private Map<Class<?>, ClassHelper> _classHelperMap = new ConcurrentHashMap<Class<?>, ClassHelper>();

   private boolean _autoSetAccessible = true;

   /**
    * Providers in the order the constructor adds them: GetSetPropertyProvider first, then the
    * optional one loaded by name. getPropertyProviders hands out this same list, so callers can
    * add to it.
    */
   private List<PropertyProvider> _propertyProviders = ListX.create(); 
   ConverterFactory _converterFactory;

   private static final Object[] ZERO_ELEMENT_ARRAY = new Object[] {};

   public ReflectionTool() {
      this(false, null);
   }

   @Inject
   public ReflectionTool(ConverterFactory f) {
      this(false, f);
   }

   public ReflectionTool(boolean caseSensitive) {
      this(caseSensitive, null);
   }


   /**
    * Every other constructor ends here, and a null factory is replaced by a fresh
    * ConverterFactoryImpl so the field is set even when callers pass none.
    */
   public ReflectionTool(boolean caseSensitive, ConverterFactory f) {
     if (f==null) f = new ConverterFactoryImpl();
     _converterFactory = f;
      this._caseSensitive = caseSensitive;

      this._propertyProviders.add(new GetSetPropertyProvider());
      // The extra provider is found by name through the thread's context class loader. If the
      // class is absent, cannot be instantiated or is not a PropertyProvider, the exception is
      // logged at debug level and the tool keeps only the get/set provider.
      try {
         PropertyProvider pp = (PropertyProvider)Thread.currentThread().getContextClassLoader().loadClass("net.java.dev.properties.model3.BeansPropertiesProvider").newInstance();
         this._propertyProviders.add(pp);
      }
      catch (Exception e) {
         logger.debug("unable to load/find net.jalmetor.beanprops.BeansPropertiesProvider so no bean properties s proper");
      }
   }


   /**
    * Gets the value described by the property named "name" on the bean.
    *
    * @param bean  the bean to retrieve the value from
    * @param name  the name of the property in Model3 property format
    * @return the data/value for the property
    * @throws ReflectionToolException
    */
   public Object getBeanProperty(Object bean, String name) throws ReflectionToolException {
      // getGetter throws PropertyNotFoundException for a write-only property before anything is
      // read from the bean.
      return getGetter(bean, name).get(bean);
   }

   /**
    * Gets the value of the specified field on the bean.
    */
   public Object getFieldValue(Object bean, String name) throws ReflectionToolException {
      // Reads the field itself and bypasses any getter. trySetAccessible does not throw when
      // access is refused, so a refused field fails later in field.get. Any exception in this
      // block surfaces as ReflectionToolException.
      try {
         Field field = getClassHelper(bean).getField(name);
         field.trySetAccessible();
         return field.get(bean);
      }
      catch (Exception e) {
         throw new ReflectionToolException(e);
      }
   }

   public Object getStaticProperty(Class<?> targetClass, String name) throws ReflectionToolException {
      ClassHelper ch = getClassHelper(targetClass);
      // Passes null as the target because a static member has no instance.
      return ch.getProperty(name).getter().get(null);
   }

   /**
    * The converter is chosen from the property's declared type, not from the value's runtime
    * class. A null value returns null before any converter is looked up, and a property of array
    * type throws RuntimeException.
    */
   public String getBeanPropertyAsString(Object bean, String name) throws ReflectionToolException {
      Property property = getProperty(bean, name);

      Object value = property.getter().get(bean);
      if (value == null)
         return null;

      @SuppressWarnings("unchecked")
      Class<Object> type = property.type();

      if (type.isArray())
         throw new RuntimeException("arrays are not yet supported");

      Converter<Object> converter = _converterFactory.getConverter(type, true);
      return converter.valueToString(value);
   }


   public Property<Object, Object> getProperty(Object bean, String name) {
      return getClassHelper(bean).getProperty(name);
   }

   /** Gets a property, passing the flag on to the class helper.
    */
   public Property<Object, Object> getProperty(Object bean, String name, boolean required) {
      return getClassHelper(bean).getProperty(name, required);
   }


   /**
    * The overload is picked by the static type of the value argument. A String goes through
    * PropertyHelper conversion and a String[] through its array form. Anything else, including a
    * String cast to Object, is handed to the setter unchanged.
    */
   public void setBeanProperty(Object bean, String name, Object value) throws ReflectionToolException {
         getProperty(bean, name).setter().set(bean, value);
   }

   public void setBeanProperty(Object bean, String name, String stringValue) throws ReflectionToolException {
      PropertyHelper.setPropertyFromString(this, getProperty(bean, name), bean, stringValue);
   }

   /**
    * Wraps any converter failure in ConversionException, naming the text, the target type and the
    * bean property. For example, "abc" for property age of a class Person, converted to Integer,
    * gives: unable to convert "abc" to a java.lang.Integer for Person.age.
    */
   public Object convertStringToValue(String stringValue, Converter converter, Class valueType, Object bean, String propertyName) {
      try {
         return converter.stringToValue(valueType, stringValue);
      }
      catch (Exception e) {
         String message = "unable to convert \"" + stringValue + "\" to a " + valueType.getName() + " for " + bean.getClass().getName() + "." + propertyName;
         throw new ConversionException(message, e);
      }
   }

   public void setBeanProperty(Object bean, String name, String[] stringValues) throws ReflectionToolException {
      PropertyHelper.setPropertyFromStringArray(this, getProperty(bean, name), bean, stringValues);
   }

   public ClassHelper getClassHelper(Object bean) {
      return getClassHelper(bean.getClass());
   }

   public ClassHelper getClassHelper(Class<?> clazz) {
      ClassHelper ch = _classHelperMap.get(clazz);
      if (ch == null) {
         // On a cache miss, the lock on the Class object and the second get ensure that one
         // ClassHelper is built and stored per class, so callers that race share it.
         synchronized (clazz) {
            ch = _classHelperMap.get(clazz);
            if (ch == null) {
               ch = new ClassHelper(this, clazz);
               _classHelperMap.put(clazz, ch);
            }
         }
      }
      return ch;
   }

   /**
    * If true, ignore all non-public methods and fields.
    */
   boolean isPublicOnly() {
      return _publicOnly;
   }


   public boolean hasBeanGetter(Object bean, String name) {
      return getClassHelper(bean).getProperty(name, true).getter() != null;
   }

   public Getter getGetter(Object bean, String name) {
      Property property = getClassHelper(bean).getProperty(name, true);
      // Repeats the lookup above; the property is kept only to name it in the error message.
      Getter getter = getClassHelper(bean).getProperty(name, true).getter();
      if (getter == null)
         throw new PropertyNotFoundException(property + " does not have a getter (i.e. it is a write only property)");
      return getter;
   }

   public boolean hasBeanSetter(Object bean, String name) {
      // A null result from the lookup with required set to false counts as having no setter, and
      // so does a property whose setter is null.
      Property property = getClassHelper(bean).getProperty(name, false);
      if (property == null) return false;
      if (property.setter() == null) return false;
      return true;
   }

   public boolean isCaseSensitive() {
      return _caseSensitive;
   }

   <V> Map<String, V> createMap() {
      // This method and the two below follow the flag fixed at construction: they return a plain
      // JDK collection when case matters, and the matching case-insensitive wrapper around one
      // otherwise.
      if (!isCaseSensitive()) {
         return new CaseInsensitiveMapWrapper<V>(new LinkedHashMap<String, V>());
      }
      return new LinkedHashMap<String, V>();
   }

   <V> SortedMap<String, V> createSortedMap() {
      if (isCaseSensitive()) {
         return new TreeMap<String, V>();
      }
      TreeMap<String, V> tm = new TreeMap<String, V>();
      return new CaseInsensitiveSortedMapWrapper<V>(tm);
   }

   Set<String> createSet() {
      if (isCaseSensitive()) {
         return new HashSet<String>();
      }
      return new CaseInsensitiveSetWrapper(new HashSet<String>());
   }

   public boolean getAutoSetAccessible() {
      return _autoSetAccessible;
   }

   public void setAutoSetAccessible(boolean b) {
      _autoSetAccessible = b;
   }


   /** convert the specified value to a string using the converter for its class
    */
   public String valueToString(Object value) {
      // The converter is chosen by the value's runtime class, so a null value throws
      // NullPointerException here.
      return _converterFactory.getConverter(value.getClass()).valueToString(value);
   }


   public List<PropertyProvider> getPropertyProviders() {
      return this._propertyProviders;
   }

  public ConverterFactory getConverterFactory() {
    return _converterFactory;
  }

}
