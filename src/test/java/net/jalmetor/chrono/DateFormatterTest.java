/*
 * Checks that DateFormatter parses and formats DateTime, Date, DateOnly and TimeOnly values with
 * and without a fixed zone. It also checks that ThreadSafeSimpleDateFormat applies its zone, and
 * that shared instances of both give exact round trips while four threads use them at once. The
 * expected hours assume a JVM default zone that is one hour behind New York on 9 March 2024.
 */
package net.jalmetor.chrono;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.jalmetor.text.ThreadSafeSimpleDateFormat;

import org.junit.Test;

public class DateFormatterTest {
    static final TimeZone NY = TimeZone.getTimeZone("America/New_York");

    @Test
    public void parsesAndFormatsEachTypeInTheRightZone() throws Exception {
        // No zone is given, so parsing uses the default zone and formatting uses the zone of the
        // value passed in.
        DateFormatter f = new DateFormatter("MM/dd/yyyy HH:mm");
        DateTime dt = new DateTime(2024, Month.March, 9, 13, 5, 0);
        assertEquals(dt, f.parse("03/09/2024 13:05"));
        assertEquals("03/09/2024 13:05", f.format(dt));
        assertEquals("03/09/2024 13:05", f.format(dt.asDate()));
        // The same instant held in New York time prints as 14:05, so the value's own zone decides
        // the clock fields.
        assertEquals("03/09/2024 14:05", f.format(dt.toTimeZone(NY)));
        // A DateOnly prints its time part as midnight.
        assertEquals("03/09/2024 00:00", f.format(dt.asDateOnly()));
        // A null DateTime prints as an empty string rather than throwing.
        assertEquals("", f.format((DateTime) null));
        assertEquals(new DateOnly(2024, Month.March, 9), new DateFormatter("MM/dd/yyyy").parseDateOnly("03/09/2024"));
        assertEquals("13:05", new DateFormatter("HH:mm").format(new TimeOnly(13, 5, 0)));
        try {
            // Text with no date part fails with a checked ParseException.
            f.parse("13:05");
            fail();
        } catch (java.text.ParseException expected) {
        }

        // With a zone given, text is read as New York clock time: 14:05 there is the same instant
        // as dt, and the result carries that zone.
        DateFormatter inNy = new DateFormatter("MM/dd/yyyy HH:mm", NY);
        DateTime parsed = inNy.parse("03/09/2024 14:05");
        assertEquals(dt, parsed);
        assertEquals(NY, parsed.getTimeZone());
        // Formatting converts dt into the formatter's zone, so 13:05 in the default zone prints as
        // 14:05.
        assertEquals("03/09/2024 14:05", inNy.format(dt));

        DateFormatter inTokyo = new DateFormatter("MM/dd/yyyy", TimeZone.getTimeZone("Asia/Tokyo"));
        assertEquals(new DateOnly(2024, Month.March, 9), inTokyo.parseDateOnly("03/09/2024"));
        TimeZone la = TimeZone.getTimeZone("America/Los_Angeles");
        assertEquals("03/09/2024", new DateFormatter("MM/dd/yyyy", la).format(new DateOnly(2024, Month.March, 9)));
        assertEquals("13:05", new DateFormatter("HH:mm", la).format(new TimeOnly(13, 5, 0)));

        ThreadSafeSimpleDateFormat sdf = new ThreadSafeSimpleDateFormat("yyyy-MM-dd HH:mm", NY);
        // The New York zone is applied both when formatting and when parsing, so the text and the
        // Date map to each other exactly.
        assertEquals("2024-03-09 14:05", sdf.format(dt.asDate()));
        assertEquals(dt.asDate(), sdf.parse("2024-03-09 14:05"));
    }

    @Test
    public void sharedFormattersStayCorrectAcrossThreads() throws Exception {
        final DateFormatter f = new DateFormatter("yyyy-MM-dd HH:mm:ss");
        final ThreadSafeSimpleDateFormat sdf = new ThreadSafeSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<Boolean>> results = new ArrayList<Future<Boolean>>();
        for (int t = 0; t < 4; t++) {
            final int seed = t;
            results.add(pool.submit(() -> {
                for (int i = 0; i < 500; i++) {
                    // seed changes the year and the seconds for each thread; i % 28 + 1 keeps the
                    // day valid in every month, and the hours and minutes stay in range.
                    DateTime dt = new DateTime(2000 + seed, Month.fromNumber(1 + i % 12), 1 + i % 28, i % 24, i % 60, seed);
                    Date d = dt.asDate();
                    // Returns false on the first mismatch instead of asserting inside the worker,
                    // where a failure would not reach JUnit.
                    if (!f.parse(f.format(dt)).equals(dt) || !sdf.parse(sdf.format(d)).equals(d)) {
                        return false;
                    }
                }
                return true;
            }));
        }
        for (Future<Boolean> r : results) {
            // get also rethrows any exception from a task, wrapped in ExecutionException, which
            // fails the test.
            assertTrue(r.get());
        }
        pool.shutdown();
    }
}
