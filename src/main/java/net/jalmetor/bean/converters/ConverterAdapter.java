/*
 * Fallback converter that claims no type and throws NotImplementedException when asked to parse.
 * It turns null into the text "null" and any other value into its toString.
 */
package net.jalmetor.bean.converters;

import net.jalmetor.lang.NotImplementedException;

public class ConverterAdapter<T> implements Converter<T> {

  @Override
  public T stringToValue(Class<?> clazz, String s) {
    throw new NotImplementedException();
  }

  @Override
  public String valueToString(T value) {
    if (value==null) {
      return "null";
    }
    return value.toString();
  }

  @Override
  public boolean canConvertType(Class<?> clazz) {
    return false;
  }

}
