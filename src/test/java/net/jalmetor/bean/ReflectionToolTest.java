package net.jalmetor.bean;

import static org.junit.Assert.*;

import org.junit.Test;

public class ReflectionToolTest {
   public static class Person {
      private String name;
      private int age;

      public String getName() { return name; }
      public void setName(String name) { this.name = name; }
      public int getAge() { return age; }
      public void setAge(int age) { this.age = age; }
   }

   @Test
   public void setAndGetBeanPropertyByName() {
      ReflectionTool tool = new ReflectionTool();
      Person p = new Person();
      tool.setBeanProperty(p, "NAME", (Object) "Ann");
      tool.setBeanProperty(p, "age", "42");
      assertEquals("Ann", p.getName());
      assertEquals(42, p.getAge());
      assertEquals("Ann", tool.getBeanProperty(p, "name"));
      assertEquals("42", tool.getBeanPropertyAsString(p, "Age"));
   }
}
