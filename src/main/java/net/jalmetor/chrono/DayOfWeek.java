/*
 * Lists the days from Sunday to Saturday so that an ordinal plus one equals the
 * Calendar.DAY_OF_WEEK value, and adds weekend checks, name abbreviations and wrap-around
 * stepping.
 */
package net.jalmetor.chrono;

public enum DayOfWeek {
     Sunday, Monday, Tuesday, Wednesday, Thursday, Friday, Saturday;

     public boolean isWeekend() {
          return this == DayOfWeek.Saturday || this==DayOfWeek.Sunday;
     }

     public boolean isWeekday() {
          return !isWeekend();
     }

     public String getTwoLetterAbbr() {
          String name = name();

          // Takes the leading letters of the constant name, for example "Su" and "Sun"; every name
          // is longer than three letters.
          return name.substring(0,2);
     }
     public String getThreeLetterAbbr() {
          String name = name();

          return name.substring(0,3);
     }

     public DayOfWeek nextDay() {
          int newOrdinal = ordinal() + 1;
          // Wraps from Saturday to Sunday; previousDay wraps from Sunday to Saturday.
          if (newOrdinal == values().length) {
               newOrdinal = 0;
          }
          return values()[newOrdinal];
     }

     public DayOfWeek previousDay() {
          int newOrdinal = ordinal() - 1;
          if (newOrdinal < 0) {
               newOrdinal = values().length - 1;
          }
          return values()[newOrdinal];
     }
}
