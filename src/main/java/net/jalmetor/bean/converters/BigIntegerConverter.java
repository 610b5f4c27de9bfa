/*
 * Parses text with the BigInteger constructor, so "12.0" throws NumberFormatException; output uses
 * the inherited toString.
 */
package net.jalmetor.bean.converters;

import java.math.BigInteger;

public class BigIntegerConverter extends AbstractConverter {

   public Class getReturnedType() {
      return BigInteger.class;
   }

   public Object stringToValue(Class clazz, String value) {
      return new BigInteger(value);
   }

}
