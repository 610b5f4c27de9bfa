/*
 * Checks XmlSerializableConfig's file cycle on a small mail config. Loading a missing file writes
 * the defaults, loading reads the values and skips unknown elements, and save writes back to the
 * same file. reloadConfig reads the file again only when its modification time changes, and
 * loadFromXml lets missing elements keep their current values.
 */
package net.jalmetor.xstream;

import static org.junit.Assert.*;

import net.jalmetor.chrono.DateTime;
import net.jalmetor.lang.TimeDuration;
import net.jalmetor.newfile.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.thoughtworks.xstream.annotations.XStreamAlias;

public class XmlSerializableConfigTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @XStreamAlias("mail")
   public static class MailConfig extends XmlSerializableConfig {
      String host = "127.0.0.1";
      int port = 25;
      TimeDuration timeout = new TimeDuration("30 seconds");
   }

   @Test
   public void loadSaveAndReloadFromFile() {
      File file = new File(tmp.getRoot(), "mail.xml");
      MailConfig config = new MailConfig();
      // The file does not exist yet, so loading writes the defaults under the class's alias root,
      // mail.
      config.load(file);
      assertTrue(file.readText(), file.readText().startsWith("<mail>"));
      assertTrue(file.readText(), file.readText().contains("<port>25</port>"));

      file.write("<mail><host>mail.test</host><port>2525</port><timeout>1 minute</timeout><old>1</old></mail>");
      MailConfig loaded = new MailConfig();
      loaded.load(file);
      assertEquals("mail.test", loaded.host);
      assertEquals(2525, loaded.port);
      assertEquals(60000, loaded.timeout.inMilliseconds());

      // The sample goes beside the loaded file, named with ".sample" appended.
      loaded.saveSample(new MailConfig());
      assertTrue(new File(tmp.getRoot(), "mail.xml.sample").readText().contains("<host>127.0.0.1</host>"));

      loaded.port = 26;
      loaded.save();
      assertTrue(file.readText().contains("<port>26</port>"));

      // reload reads the file only when its modification time changed
      file.write("<mail><port>27</port></mail>");
      // Moving the time 5 seconds ahead makes the change visible even if the write landed within
      // the same timestamp tick.
      file.setLastModified(new DateTime(file.getLastModified().inMillis() + 5000));
      loaded.reloadConfig();
      assertEquals(27, loaded.port);
      loaded.port = 0;
      // The file's time has not changed since the last reload, so the in-memory 0 stays.
      loaded.reloadConfig();
      assertEquals(0, loaded.port);

      loaded.loadFromXml("<mail><host>h2</host></mail>");
      assertEquals("h2", loaded.host);
      // Port 0 and the 1-minute timeout survive from before because the XML named only host, and
      // output is indented by two spaces.
      assertEquals("<mail>\n  <host>h2</host>\n  <port>0</port>\n  <timeout>1 minute</timeout>\n</mail>", loaded.asXml());
   }
}
