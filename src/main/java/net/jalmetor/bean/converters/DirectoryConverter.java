/*
 * Builds a Directory from text by its constructor and writes it back through the inherited
 * toString-based valueToString.
 */
package net.jalmetor.bean.converters;

import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.newfile.Directory;

public class DirectoryConverter extends AbstractConverter {

   private static final Logger logger = LoggerHelper.getLogger();

   @Override
   public Class getReturnedType() {
      return Directory.class;
   }

   public Object stringToValue(Class clazz, String value) {
      return new Directory(value);
   }


}
