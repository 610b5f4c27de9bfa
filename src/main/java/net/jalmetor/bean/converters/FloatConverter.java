package net.jalmetor.bean.converters;

/**
 * Converts text to Float and copies Float arrays into float arrays; the inherited canConvertType
 * accepts both Float and float.
 */
public class FloatConverter extends PrimitiveConverter {

   public Object stringToValue(Class clazz, String value) {
      // Text outside the float range does not fail but rounds, so "1e50" becomes Infinity, while
      // malformed text throws NumberFormatException.
      return new Float(value);
   }

   @Override
   public Class getReturnedType() {
      return Float.class;
   }

   @Override
   public Class getPrimitiveType() {
      return float.class;
   }

   /**
    * Copies the boxed values into the primitive array.
    */
   public void arrayAssignment(Object array, Object[] boxedArray) {
      float[] primitiveArray = (float[]) array;
      Float[] FloatArray = (Float[]) boxedArray;
      // Lengths must match, and null elements fail on unboxing.
      if (primitiveArray.length!=boxedArray.length) {
         throw new RuntimeException("array lengths do not match "+primitiveArray.length+"!="+boxedArray.length);
      }

      for (int i=0;i<primitiveArray.length;i++) {
         primitiveArray[i] = FloatArray[i];
      }
   }
}
