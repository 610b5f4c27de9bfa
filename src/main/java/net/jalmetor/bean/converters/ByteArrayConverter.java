package net.jalmetor.bean.converters;

import com.thoughtworks.xstream.core.util.Base64Encoder;

public class ByteArrayConverter extends AbstractGenericConverter<byte[]>{

   /**
    * Decodes Base64 text; valueToString encodes back to Base64.
    */
   public byte[] stringToValue(Class<?> clazz, String value) {
      return new Base64Encoder().decode(value);
   }

   public String valueToString(byte[] value) {
       return new Base64Encoder().encode(value);
   }
}
