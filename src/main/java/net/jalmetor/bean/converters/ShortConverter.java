/*
 * Converts text to Short and copies Short arrays into short arrays; the inherited canConvertType
 * accepts both Short and short.
 */
package net.jalmetor.bean.converters;

public class ShortConverter extends PrimitiveConverter {


   @Override
   protected Class getPrimitiveType() {
      return short.class;
   }

   public Class getReturnedType() {
      return Short.class;
   }

   public Object stringToValue(Class clazz, String value) {
      // new Short throws NumberFormatException outside -32768 to 32767, such as "40000".
      return new Short(value);
   }


   /**
    * Copies the boxed values into the primitive array.
    */
   public void arrayAssignment(Object array, Object[] boxedArray) {
      short[] primitiveArray = (short[]) array;
      Short[] ShortArray = (Short[]) boxedArray;
      // Lengths must match, and null elements fail on unboxing.
      if (primitiveArray.length!=boxedArray.length) {
         throw new RuntimeException("array lengths do not match "+primitiveArray.length+"!="+boxedArray.length);
      }

      for (int i=0;i<primitiveArray.length;i++) {
         primitiveArray[i] = ShortArray[i];
      }
   }


}
