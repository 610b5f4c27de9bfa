/*
 * Checks that the ConverterFactory from M3GuiceModule turns text into values of many types and
 * back into the same text. It also checks that converters added by class, or through a Guice set
 * binding of Converter, are found for a type with no default.
 */
package net.jalmetor.bean;

import static org.junit.Assert.*;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.multibindings.Multibinder;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import net.jalmetor.bean.converters.AbstractConverter;
import net.jalmetor.bean.converters.Converter;
import net.jalmetor.guice.M3GuiceModule;
import net.jalmetor.lang.ByteSize;
import net.jalmetor.lang.Money;
import net.jalmetor.lang.TimeDuration;
import net.jalmetor.newfile.Directory;
import net.jalmetor.newfile.File;
import net.jalmetor.servlet.upload.UploadedFile;

import org.junit.Test;

public class ConverterFactoryImplTest {
   public static class LocaleConverter extends AbstractConverter {
      public Class getReturnedType() { return Locale.class; }
      public Object stringToValue(Class clazz, String value) { return Locale.forLanguageTag(value); }
      public String valueToString(Object value) { return ((Locale) value).toLanguageTag(); }
   }

   /**
    * The text must be in the form the converter prints, since the value has to turn back into
    * exactly the same string. The isInstance check is skipped for primitives because converted
    * values arrive boxed.
    */
   static void roundTrip(ConverterFactory factory, Class<?> type, String text, Object value) {
      Converter<Object> converter = factory.getConverter(type, true);
      Object converted = converter.stringToValue(type, text);
      if (value != null) assertEquals(value, converted);
      assertTrue(converted == null || type.isPrimitive() || type.isInstance(converted));
      assertEquals(text, converter.valueToString(converted));
   }

   @Test
   public void defaultConvertersFromTheInjector() {
      ConverterFactory factory = Guice.createInjector(new M3GuiceModule()).getInstance(ConverterFactory.class);
      roundTrip(factory, String.class, "abc", "abc");
      roundTrip(factory, boolean.class, "true", true);
      // Parsing trims the text and ignores case here, so " No " gives false even though it would
      // not print back the same way.
      assertEquals(Boolean.FALSE, factory.getConverter(Boolean.class).stringToValue(Boolean.class, " No "));
      roundTrip(factory, byte.class, "7", (byte) 7);
      roundTrip(factory, Short.class, "-3", (short) -3);
      roundTrip(factory, int.class, "42", 42);
      roundTrip(factory, Long.class, "9000000000", 9000000000L);
      roundTrip(factory, float.class, "1.5", 1.5f);
      roundTrip(factory, Double.class, "2.25", 2.25d);
      roundTrip(factory, Date.class, "2020-01-31 10:30:00.123 -0600", new Date(1580488200123L));
      // A null date prints as an empty string.
      assertEquals("", factory.getConverter(Date.class).valueToString(null));
      roundTrip(factory, Timestamp.class, "2020-01-31 10:30:00.123 -0600", new Timestamp(1580488200123L));
      roundTrip(factory, BigInteger.class, "123456789012345678901", new BigInteger("123456789012345678901"));
      roundTrip(factory, BigDecimal.class, "1.10", new BigDecimal("1.10"));
      // Null skips the equality check, because assertEquals on two arrays compares identity; the
      // next line checks the bytes instead.
      roundTrip(factory, byte[].class, "aGk=", null);
      assertEquals("hi", new String((byte[]) factory.getConverter(byte[].class).stringToValue(byte[].class, "aGk=")));
      // "12.50" equals Money("12.5") and prints back with two decimals.
      roundTrip(factory, Money.class, "12.50", new Money("12.5"));
      roundTrip(factory, File.class, "/tmp/a.txt", new File("/tmp/a.txt"));
      roundTrip(factory, Directory.class, "/tmp/d", new Directory("/tmp/d"));
      // "1m 30s" equals 90 seconds and prints back in that short form.
      roundTrip(factory, TimeDuration.class, "1m 30s", new TimeDuration("90 seconds"));
      // "2 KB" equals 2048 bytes.
      roundTrip(factory, ByteSize.class, "2 KB", new ByteSize("2048 bytes"));
      roundTrip(factory, Thread.State.class, "BLOCKED", Thread.State.BLOCKED);
      roundTrip(factory, UUID.class, "123e4567-e89b-12d3-a456-426614174000", new UUID(0x123e4567e89b12d3L, 0xa456426614174000L));
      // files are found in a web request only; they never print
      assertEquals("", factory.getConverter(UploadedFile.class).valueToString(new UploadedFile()));
      // Locale has no default converter, so the lookup gives null.
      assertNull(factory.getConverter(Locale.class));
   }

   @Test
   public void addedConvertersAreFound() {
      // Built without the injector, so the Locale converter must be added by hand.
      ConverterFactory plain = new ConverterFactoryImpl();
      plain.addConverter(LocaleConverter.class);
      roundTrip(plain, Locale.class, "fr-CA", Locale.CANADA_FRENCH);
      ConverterFactory injected = Guice.createInjector(new M3GuiceModule(), new AbstractModule() {
         protected void configure() {
            // Binding into the Converter set makes the injected factory pick up LocaleConverter
            // next to its defaults.
            Multibinder.newSetBinder(binder(), Converter.class).addBinding().to(LocaleConverter.class);
         }
      }).getInstance(ConverterFactory.class);
      roundTrip(injected, Locale.class, "de-DE", Locale.GERMANY);
   }
}
