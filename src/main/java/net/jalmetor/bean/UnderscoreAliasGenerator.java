package net.jalmetor.bean;

import java.util.ArrayList;
import java.util.Map;

/**
 * Registers extra lookup names for properties already present in the class helper's map.
 */
public class UnderscoreAliasGenerator implements PropertyProvider {

   public void processProperties(ReflectionTool reflectionTool, ClassHelper classHelper) {
      // copy the values to avoid concurrent modification issues
      ArrayList<Property> properties = new ArrayList<Property>(classHelper.getProperties().values());

      // Iterates over the snapshot while the live map gains alias keys.
      for (Property property : properties) {
         processProperty(reflectionTool, classHelper.getProperties(), property);
      }
   }

   /** Adds a lower case alias in which the first character
    * gets no preceding underscore and each run of
    * subsequent uppercase characters gets only one preceding
    * underscore.
    */
   void processProperty(ReflectionTool factory, Map<String, Property> properties, Property property) {
      String propertyName = property.name();
      StringBuffer buffer = new StringBuffer();
      boolean previousWasUpper = false;
      for (int i=0;i<propertyName.length();i++) {
         char c = propertyName.charAt(i);
         if (i == 0) {
            buffer.append(Character.toLowerCase(c));
         }
         else {
            if (Character.isUpperCase(c)) {
               if (!previousWasUpper) {
                  buffer.append("_");
               }
               previousWasUpper = true;
               c = Character.toLowerCase(c);
            }
            else {
               previousWasUpper = false;
            }
            buffer.append(c);
         }
      }

      //what if there are collisions?
      properties.put(buffer.toString(), property);
      // Case-sensitive maps also get lower- and upper-initial forms, e.g. "firstName" and
      // "FirstName". An empty name throws here.
      if (factory.isCaseSensitive()) {
         properties.put(Character.toLowerCase(propertyName.charAt(0)) + propertyName.substring(1), property);
         properties.put(Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1), property);
      }
   }

}
