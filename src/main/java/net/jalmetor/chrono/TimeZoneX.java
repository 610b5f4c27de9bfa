/*
 * Static lookups of U.S. time zones by ID through java.util.TimeZone, plus a main that prints the
 * default zone and a DateTime before and after conversion to the Pacific zone.
 */
package net.jalmetor.chrono;

import java.util.TimeZone;

public class TimeZoneX {

    public static TimeZone getLosAngelesTimeZone(){
        // Delegates, so both methods return the zone for the same ID.
        return getPacificTimeZone();
    }
    public static TimeZone getNewYorkTimeZone(){
        // TimeZone.getTimeZone returns GMT rather than null for any ID it does not recognise.
        return TimeZone.getTimeZone("America/New_York");
    }
    public static TimeZone getPacificTimeZone(){
        return TimeZone.getTimeZone("PST");
    }
    public static TimeZone getEasternStandardTimeZone(){
        return TimeZone.getTimeZone("EST");
    }
    public static TimeZone getMountainStandardTimeZone(){
        return TimeZone.getTimeZone("MST");
    }
    
    public static void main(String[] args) {
        DateTime d0 = new DateTime();
        System.out.println(TimeZone.getDefault());
        System.out.println(TimeZone.getTimeZone("EST"));
        System.out.println(TimeZone.getTimeZone("EDT"));
        DateTime d1 = new DateTime(d0,getPacificTimeZone());
        System.out.println(d0);
        System.out.println(d0.getTimeZone());
        System.out.println(d1);
        System.out.println(d1.getTimeZone());
        
    }
}
