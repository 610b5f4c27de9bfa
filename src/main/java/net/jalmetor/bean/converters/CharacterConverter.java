/*
 * Converts text to Character and copies Character arrays into char arrays; the inherited
 * canConvertType accepts both Character and char.
 */
package net.jalmetor.bean.converters;

public class CharacterConverter extends PrimitiveConverter {


   @Override
   protected Class getPrimitiveType() {
      return char.class;
   }

   public Class getReturnedType() {
      return Character.class;
   }

   public Object stringToValue(Class clazz, String value) {
      // Keeps only the first character, so "xyz" gives 'x', and empty text throws
      // StringIndexOutOfBoundsException.
      return Character.valueOf(value.charAt(0));
   }


   /**
    * Copies the boxed values into the primitive array.
    */
   public void arrayAssignment(Object array, Object[] boxedArray) {
      char[] primitiveArray = (char[]) array;
      Character[] charArray = (Character[]) boxedArray;
      // Lengths must match, and null elements fail on unboxing.
      if (primitiveArray.length!=boxedArray.length) {
         throw new RuntimeException("array lengths do not match "+primitiveArray.length+"!="+boxedArray.length);
      }

      for (int i=0;i<primitiveArray.length;i++) {
         primitiveArray[i] = charArray[i];
      }
   }

}
