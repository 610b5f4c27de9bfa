/*
 * Maps on/off, 1/0, true/false and yes/no text to Boolean, and copies Boolean arrays into boolean
 * arrays.
 */
package net.jalmetor.bean.converters;

public class BooleanConverter extends PrimitiveConverter {

   public Object stringToValue(Class clazz, String value) {
      // Trimming and equalsIgnoreCase make " YES " give TRUE. Any other word, including an empty
      // string, gives null rather than throwing, while null input fails on trim.
      value = value.trim();
      if (value.equalsIgnoreCase("off") || value.equalsIgnoreCase("0") || value.equalsIgnoreCase("false") || value.equalsIgnoreCase("no")) {
         return Boolean.FALSE;
      }
      if (value.equalsIgnoreCase("on") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes")) {
         return Boolean.TRUE;
      }
      return null;
   }

   @Override
   public Class getReturnedType() {
      return Boolean.class;
   }

   @Override
   public Class getPrimitiveType() {
      return boolean.class;
   }

   /**
    * Copies the boxed values into the primitive array.
    */
   public void arrayAssignment(Object array, Object[] boxedArray) {
      boolean[] primitiveArray = (boolean[]) array;
      Boolean[] booleanArray = (Boolean[]) boxedArray;
      // Both arrays must already be the same length, and a null element throws
      // NullPointerException when it is unboxed.
      if (primitiveArray.length!=boxedArray.length) {
         throw new RuntimeException("array lengths do not match "+primitiveArray.length+"!="+boxedArray.length);
      }

      for (int i=0;i<primitiveArray.length;i++) {
         primitiveArray[i] = booleanArray[i];
      }
   }

}
