/*
 * Exercises ReflectionTool on a sample bean: it reads and writes properties by name, converting
 * strings and string arrays to the target type on the way in and back to text on the way out. It
 * also reads fields directly, calls static getters and checks whether a setter or getter exists.
 * It covers the default name matching that ignores case, the case-sensitive mode, and caching of
 * ClassHelper objects under concurrent first use. Each test builds its own tool, so no cached
 * state carries over between tests.
 */
package net.jalmetor.bean;

import static org.junit.Assert.*;

import java.lang.reflect.Array;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.CyclicBarrier;

import net.jalmetor.chrono.DateTime;

import org.junit.Test;

public class ReflectionToolTest {
   public enum Color { RED, GREEN }

   /**
    * A bean with several property shapes. name and age can be read and written; nickName has only
    * a getter, backed by nickName_ with the start value "Jo"; pin has only a setter; version is
    * static. The array, enum, char, URL and DateTime properties drive the conversion tests.
    */
   public static class Person {
      private String name;
      private int age;
      private String nickName_ = "Jo";
      private int[] scores;
      private Color[] colors;
      private char initial;
      private URL home;
      private DateTime met;

      public String getName() { return name; }
      public void setName(String name) { this.name = name; }
      public int getAge() { return age; }
      public void setAge(int age) { this.age = age; }
      public int[] getScores() { return scores; }
      public void setScores(int[] scores) { this.scores = scores; }
      public Color[] getColors() { return colors; }
      public void setColors(Color[] colors) { this.colors = colors; }
      public char getInitial() { return initial; }
      public void setInitial(char initial) { this.initial = initial; }
      public URL getHome() { return home; }
      public void setHome(URL home) { this.home = home; }
      public DateTime getMet() { return met; }
      public void setMet(DateTime met) { this.met = met; }
      public String getNickName() { return nickName_; }
      public static String getVersion() { return "v1"; }
      public void setPin(String pin) { }
   }

   @Test
   public void setAndGetBeanPropertyByName() {
      ReflectionTool tool = new ReflectionTool();
      Person p = new Person();
      // Upper-case "NAME" still reaches setName, because the default tool matches property names
      // without regard to case.
      tool.setBeanProperty(p, "NAME", (Object) "Ann");
      // The string "42" is converted to the int 42 before setAge is called.
      tool.setBeanProperty(p, "age", "42");
      assertEquals("Ann", p.getName());
      assertEquals(42, p.getAge());
      assertEquals("Ann", tool.getBeanProperty(p, "name"));
      // The int property comes back as its text form, "42".
      assertEquals("42", tool.getBeanPropertyAsString(p, "Age"));
      // Each element of the String array is converted, so {"1", "2"} becomes the int[] {1, 2}.
      tool.setBeanProperty(p, "scores", new String[] { "1", "2" });
      assertArrayEquals(new int[] { 1, 2 }, p.getScores());
      // A one-element String array given for a scalar property supplies its single element, so age
      // becomes 7.
      tool.setBeanProperty(p, "age", new String[] { "7" });
      assertEquals(7, p.getAge());
      // getFieldValue reads the private field itself, found here by the upper-cased name
      // "NICKNAME_", without going through a getter.
      assertEquals("Jo", tool.getFieldValue(p, "NICKNAME_"));
      // A static getter is reached through the class alone; no instance is needed.
      assertEquals("v1", tool.getStaticProperty(Person.class, "version"));
      assertTrue(tool.hasBeanSetter(p, "name"));
      // nickName has only a getter and pin has only a setter, so each check reports false for the
      // missing half.
      assertFalse(tool.hasBeanSetter(p, "nickName"));
      assertFalse(tool.hasBeanSetter(p, "nothing"));
      assertTrue(tool.hasBeanGetter(p, "name"));
      assertFalse(tool.hasBeanGetter(p, "pin"));
      // An unknown property name makes the lookup throw PropertyNotFoundException rather than
      // return null.
      try {
         tool.getBeanProperty(p, "nothing");
         fail();
      } catch (PropertyNotFoundException expected) {
      }
   }

   @Test
   public void caseSensitiveToolMatchesExactNamesOnly() {
      // With true, names must match exactly: "name" works, while "Name" and "NAME" are not found.
      ReflectionTool tool = new ReflectionTool(true);
      Person p = new Person();
      tool.setBeanProperty(p, "name", "Bo");
      assertEquals("Bo", tool.getBeanProperty(p, "name"));
      assertFalse(tool.hasBeanSetter(p, "Name"));
      // With false as the third argument, the unmatched name yields null instead of an exception.
      assertNull(tool.getProperty(p, "NAME", false));
   }

   @Test
   public void enumArrayCharUrlAndDateTimeSetFromStrings() throws Exception {
      ReflectionTool tool = new ReflectionTool();
      Person p = new Person();
      // Enum constant names convert to Color values, and the input order is kept.
      tool.setBeanProperty(p, "colors", new String[] { "GREEN", "RED" });
      assertEquals(Arrays.asList(Color.GREEN, Color.RED), Arrays.asList(p.getColors()));
      // A one-character string converts to a char, and the next line's text converts to a URL.
      tool.setBeanProperty(p, "initial", "J");
      tool.setBeanProperty(p, "home", "http://127.0.0.1/x");
      tool.setBeanProperty(p, "met", "01/31/2020 10:30 PM");
      assertEquals('J', p.getInitial());
      assertEquals(new URL("http://127.0.0.1/x"), p.getHome());
      assertEquals("01/31/2020 10:30 PM", tool.getBeanPropertyAsString(p, "met"));
   }

   @Test
   public void helpersResolvedAtOnceByManyThreadsAreAllKept() throws Exception {
      // eight threads each resolve their own 255 array classes at the same moment, on fresh tools
      final Class<?>[][] classes = new Class<?>[8][255];
      // Eight component types, one per thread, so no two threads ever ask for the same class.
      Class<?>[] components = { String.class, Integer.class, Long.class, Double.class, Byte.class, Short.class, Float.class, Character.class };
      for (int t = 0; t < classes.length; t++) {
         Class<?> c = components[t];
         // Each step wraps the previous class in one more array dimension, giving 255 distinct
         // classes per row; 255 is the JVM's limit on array dimensions.
         for (int i = 0; i < classes[t].length; i++) classes[t][i] = c = Array.newInstance(c, 0).getClass();
      }
      // Thirty rounds, each with a fresh tool, so every round starts with an empty cache and the
      // race on first lookup happens again.
      for (int round = 0; round < 30; round++) {
         final ReflectionTool tool = new ReflectionTool();
         // Records the helper each thread got on its first request, for comparison once all
         // threads are done.
         final ClassHelper[][] first = new ClassHelper[classes.length][classes[0].length];
         // All eight threads wait here and then start their lookups together, which makes it most
         // likely that inserts into the cache collide.
         final CyclicBarrier start = new CyclicBarrier(classes.length);
         Thread[] threads = new Thread[classes.length];
         for (int t = 0; t < threads.length; t++) {
            final int row = t;
            threads[t] = new Thread() {
               public void run() {
                  try {
                     start.await();
                  } catch (Exception e) {
                     // If the wait fails, the thread ends and its row in first stays null, so the
                     // assertSame check below fails.
                     throw new RuntimeException(e);
                  }
                  for (int i = 0; i < classes[row].length; i++) first[row][i] = tool.getClassHelper(classes[row][i]);
               }
            };
            threads[t].start();
         }
         // join makes each thread's writes to first visible to this thread before they are
         // checked.
         for (Thread thread : threads) thread.join();
         // Asking again must return the very object a thread first received; a helper dropped or
         // replaced by a concurrent insert would show up as a different instance.
         for (int t = 0; t < classes.length; t++)
            for (int i = 0; i < classes[t].length; i++) assertSame(first[t][i], tool.getClassHelper(classes[t][i]));
      }
   }
}
