/*
 * Converts text to Integer and copies Integer arrays into int arrays; the inherited canConvertType
 * accepts both Integer and int.
 */
package net.jalmetor.bean.converters;

import net.jalmetor.lang.StringX;

public class IntegerConverter extends PrimitiveConverter {

   public Object stringToValue(Class clazz, String value) {
      // Text that StringX.isBlank accepts gives 0 instead of an error. Other text goes to new
      // Integer, which throws NumberFormatException for "3.5" or "2147483648".
      if (StringX.isBlank(value)) return 0;
      return new Integer(value);
   }

   @Override
   public Class getReturnedType() {
      return Integer.class;
   }

   @Override
   public Class getPrimitiveType() {
      return int.class;
   }

   /**
    * Copies the boxed values into the primitive array.
    */
   public void arrayAssignment(Object array, Object[] boxedArray) {
      int[] primitiveArray = (int[]) array;
      Integer[] integerArray = (Integer[]) boxedArray;
      // Lengths must match, and null elements fail on unboxing.
      if (primitiveArray.length!=boxedArray.length) {
         throw new RuntimeException("array lengths do not match "+primitiveArray.length+"!="+boxedArray.length);
      }

      for (int i=0;i<primitiveArray.length;i++) {
         primitiveArray[i] = integerArray[i];
      }
   }
}
