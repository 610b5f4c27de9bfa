/*
 * Converts DateTime values to and from text in the fixed pattern MM/dd/yyyy hh:mm a, a 12-hour
 * clock with an AM/PM marker. Only minute precision survives a round trip, so seconds and
 * milliseconds are dropped.
 */
package net.jalmetor.chrono;

import java.text.ParseException;

import net.jalmetor.bean.converters.AbstractGenericConverter;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.text.ThreadSafeSimpleDateFormat;

public class DateTimeConverter extends AbstractGenericConverter<DateTime> {
    private static final Logger logger = LoggerHelper.getLogger();
    ThreadSafeSimpleDateFormat sdf = new ThreadSafeSimpleDateFormat("MM/dd/yyyy hh:mm a");
    public DateTimeConverter() {

    }


    @Override
    public String valueToString(DateTime value) {
        return sdf.format(value.asDate());
    }

    @Override
    public DateTime stringToValue(Class<?> ref, String s) {
        try {
            // A parse failure is logged with the input and rethrown unchecked, so callers never
            // receive null for text that cannot be parsed.
            return DateTime.wrap(sdf.parse(s));
        } catch (ParseException e) {
            logger.error("Could not convert {}", s);
            throw new RuntimeException(e);
        }
    }
}
