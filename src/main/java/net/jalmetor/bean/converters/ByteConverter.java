/*
 * Converts text to Byte and copies Byte arrays into byte arrays; the inherited canConvertType
 * accepts both Byte and byte.
 */
package net.jalmetor.bean.converters;

public class ByteConverter extends PrimitiveConverter {

   public Object stringToValue(Class clazz, String value) {
      // new Byte throws NumberFormatException for text outside -128 to 127, such as "200".
      return new Byte(value);
   }

   @Override
   public Class getReturnedType() {
      return Byte.class;
   }

   @Override
   public Class getPrimitiveType() {
      return byte.class;
   }

   /**
    * Copies the boxed values into the primitive array.
    */
   public void arrayAssignment(Object array, Object[] boxedArray) {
      byte[] primitiveArray = (byte[]) array;
      Byte[] ByteArray = (Byte[]) boxedArray;
      // Lengths must match, and null elements fail on unboxing.
      if (primitiveArray.length!=boxedArray.length) {
         throw new RuntimeException("array lengths do not match "+primitiveArray.length+"!="+boxedArray.length);
      }

      for (int i=0;i<primitiveArray.length;i++) {
         primitiveArray[i] = ByteArray[i];
      }
   }

}
