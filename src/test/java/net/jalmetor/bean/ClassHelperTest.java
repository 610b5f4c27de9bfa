/*
 * Checks what ClassHelper and ReflectionTool find by reflection on a small bean hierarchy:
 * properties from getters, setters and fields, their modifiers and annotations, case-insensitive
 * lookups, and creation through a private constructor. A second test shows an added
 * UnderscoreAliasGenerator letting first_name and FirstName reach the same property.
 */
package net.jalmetor.bean;

import static org.junit.Assert.*;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.junit.Test;

public class ClassHelperTest {
   /**
    * RUNTIME retention is needed for the annotation to be visible to reflection at all.
    */
   @Retention(RetentionPolicy.RUNTIME)
   public @interface Label { String value(); }

   public static class Base {
      private boolean active;
      public boolean isActive() { return active; }
      public void setActive(boolean active) { this.active = active; }
   }

   public static class Account extends Base {
      @Label("First")
      private transient String firstName;
      public int count;
      /**
       * Private on purpose; newInstance below has to create the object anyway.
       */
      private Account() { }
      public String getFirstName() { return firstName; }
      public void setFirstName(String firstName) { this.firstName = firstName; }
      /**
       * An "is"-less boolean getter with no setter, so the property "children" exists but has a
       * null setter.
       */
      public boolean hasChildren() { return true; }
      public void setCount(int count) { this.count = count; }
      /**
       * Package-private, which is why the property "pin" is not public.
       */
      void setPin(int pin) { }
   }

   @Test
   public void inspectsPropertiesMethodsAndFields() {
      ReflectionTool tool = new ReflectionTool();
      ClassHelper helper = tool.getClassHelper(Account.class);
      assertEquals(boolean.class, helper.getProperty("active").type());
      assertEquals(boolean.class, helper.getProperty("children").type());
      assertNull(helper.getProperty("children").setter());
      Property first = helper.getProperty("firstName");
      assertEquals(String.class, first.type());
      assertTrue(first.isTransient());
      assertFalse(first.isPublic());
      assertEquals("First", PropertyHelper.getAnnotation(first, Label.class).value());
      Property count = helper.getProperty("count");
      assertNull(count.getter());
      assertTrue(count.isPublic());
      assertFalse(count.isTransient());
      assertFalse(helper.getProperty("pin").isPublic());
      // The four setters here are setActive, setFirstName, setCount and setPin; children has none.
      assertEquals(4, helper.getWritableProperties().size());
      // Method lookup by name ignores case, as "setpin" finds setPin.
      assertEquals("setPin", helper.getMethod("setpin").getName());
      assertNotNull(helper.getMethod("isActive", 0, false));
      assertTrue(helper.getAllMethods().contains(helper.getMethod("setCount", new Class[] { int.class })));
      // Three fields: firstName and count from Account, plus active inherited from Base.
      assertEquals(3, helper.getFields().size());
      // Field lookup also ignores case, as "COUNT" finds count.
      assertEquals(int.class, helper.getField("COUNT").getType());

      Account a = (Account) helper.newInstance();
      helper.getProperty("active").setter().set(a, true);
      assertTrue(a.isActive());
   }

   @Test
   public void underscoreAliasesWhenAdded() {
      ReflectionTool tool = new ReflectionTool(true);
      tool.getPropertyProviders().add(new UnderscoreAliasGenerator());
      Account a = (Account) tool.getClassHelper(Account.class).newInstance();
      // The underscore name sets the same property that "FirstName" then reads.
      tool.setBeanProperty(a, "first_name", "Al");
      assertEquals("Al", tool.getBeanProperty(a, "FirstName"));
      assertEquals("Al", a.getFirstName());
   }
}
