/*
 * Checks that M3XStreamer writes field names without their leading or trailing underscore and
 * writes durations and sizes as words. It also checks that it reads such XML back while skipping
 * elements the class lacks.
 */
package net.jalmetor.xstream;

import static org.junit.Assert.*;

import net.jalmetor.lang.ByteSize;
import net.jalmetor.lang.TimeDuration;

import org.junit.Test;

public class M3XStreamerTest {
   public static class Job {
      String _name = "backup";
      TimeDuration every_ = new TimeDuration("90 minutes");
      ByteSize limit = new ByteSize("2 MB");
   }

   @Test
   public void writesReadableXmlAndReadsItBack() {
      M3XStreamer xstream = new M3XStreamer();
      xstream.alias("job", Job.class);
      String xml = xstream.toXML(new Job());
      assertTrue(xml, xml.contains("<name>backup</name>"));
      // 90 minutes is written as "1 hour 30 minutes".
      assertTrue(xml, xml.contains("<every>1 hour 30 minutes</every>"));
      assertTrue(xml, xml.contains("<limit>2 megabytes</limit>"));

      // The unknown elements retired and gone, with gone's nested child, are skipped, and the
      // empty limit element yields null.
      Job job = (Job) xstream.fromXML("<job><name>copy</name><every>5 seconds</every><limit></limit>"
            + "<retired>x</retired><gone><deep>1</deep></gone></job>");
      assertEquals("copy", job._name);
      assertEquals(5000, job.every_.inMilliseconds());
      assertNull(job.limit);
   }
}
