package net.jalmetor.bean.converters;

/**
 * A two-way mapping between T and its string form. canConvertType decides which classes the
 * mapping applies to.
 */
public interface Converter<T> {

   /**
    * Takes a string and either converts it  and creates a T or returns should return null or throw an exception when the string can't be properly parsed
    */
   public T stringToValue(Class<?> clazz, String s);


   /**
    * Generates a simple human readable String form from the value.
    */
   public String valueToString(T value);


   /**
    * Can this converter convert between this class and string?
    */
   public boolean canConvertType(Class<?> clazz);
}
