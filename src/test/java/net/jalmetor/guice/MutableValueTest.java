/*
 * Checks that MutableValue.set notifies listeners with the old and new values while the value
 * already reads as new, even when both are equal. It also checks that ImmutableValue compares by
 * its held value, including null.
 */
package net.jalmetor.guice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class MutableValueTest {
  @Test
  public void setNotifiesListenersWithOldAndNewValue() {
    final StringBuilder seen = new StringBuilder();
    final MutableValue<String> value = new MutableValue<String>("a");
    value.eventHandler().addListener(new ValueChangedListener<String>() {
      public void valueChanged(Value<String> changed, String oldValue, String newValue) {
        seen.append(oldValue + ">" + newValue + "=" + changed.get() + " ");
      }
    });
    value.set("b");
    // Setting the same value again still notifies, giving b>b.
    value.set("b");
    assertEquals("a>b=b b>b=b ", seen.toString());
    assertEquals("b", value.get());

    assertEquals(new ImmutableValue<String>("x"), new ImmutableValue<String>("x"));
    assertEquals(new ImmutableValue<String>(null), new ImmutableValue<String>(null));
    assertFalse(new ImmutableValue<String>("x").equals(new ImmutableValue<String>("y")));
    assertEquals("x", new ImmutableValue<String>("x").get());
  }
}
