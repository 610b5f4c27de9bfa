package net.jalmetor.bean.converters;

import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.newfile.File;

/**
 * This is net.jalmetor.newfile.File, not java.io.File; the text goes straight to its constructor.
 */
public class NewFileConverter extends AbstractConverter {

   private static final Logger logger = LoggerHelper.getLogger();

   @Override
   public Class getReturnedType() {
      return File.class;
   }

   public Object stringToValue(Class clazz, String value) {
      return new File(value);
   }


}
