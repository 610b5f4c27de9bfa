/*
 * Converts text to Long and copies Long arrays into long arrays; the inherited canConvertType
 * accepts both Long and long.
 */
package net.jalmetor.bean.converters;

public class LongConverter extends PrimitiveConverter {

   public Object stringToValue(Class clazz, String value) {
      // new Long rejects decimals and values past the long range, such as "9223372036854775808".
      return new Long(value);
   }

   @Override
   public Class getPrimitiveType() {
      return long.class;
   }
   @Override
   public Class getReturnedType() {
      return Long.class;
   }

   /**
    * Copies the boxed values into the primitive array.
    */
   public void arrayAssignment(Object array, Object[] boxedArray) {
      long[] primitiveArray = (long[]) array;
      Long[] LongArray = (Long[]) boxedArray;
      // Lengths must match, and null elements fail on unboxing.
      if (primitiveArray.length!=boxedArray.length) {
         throw new RuntimeException("array lengths do not match "+primitiveArray.length+"!="+boxedArray.length);
      }

      for (int i=0;i<primitiveArray.length;i++) {
         primitiveArray[i] = LongArray[i];
      }
   }
}
