/*
 * Checks DatabaseConfig end to end. The first injector start writes database.xml with defaults,
 * plus a database.xml.sample, under the application's configuration directory. A later start,
 * after the file is edited, builds one shared DataSource whose connections reach the configured H2
 * database and whose SQL appears on the jdbc.sqlonly log4j logger. The second test shows that a
 * plain URL without the log4jdbc part is still SQL-logged.
 */
package net.jalmetor.guice;

import static org.junit.Assert.*;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.sql.DataSource;

import net.jalmetor.newfile.File;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatabaseConfigTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Test
   public void poolFromDatabaseXmlThroughTheInjector() throws Exception {
      // user.home and app.name decide the configuration directory, home/databaseconfigtest, where
      // database.xml is expected.
      System.setProperty("user.home", tmp.getRoot().getPath());
      System.setProperty("log.dir", tmp.getRoot().getPath() + "/logs");
      System.setProperty("app.name", "databaseconfigtest");
      File xml = new File(tmp.getRoot().getPath() + "/databaseconfigtest", "database.xml");

      // the first start writes the defaults and the sample
      DependencyInjector.getInstance(DatabaseConfig.class);
      assertTrue(xml.readText(), xml.readText().contains("<driver>org.postgresql.Driver</driver>"));
      assertTrue(new File(xml.getParent(), "database.xml.sample").readText().contains("<maxWait>3 seconds</maxWait>"));

      // the user points it at the database; a later start reads it
      xml.write(xml.readText().replace("org.postgresql.Driver", "org.h2.Driver").replace("<host>",
            "<jdbcUrl>jdbc:log4jdbc:h2:mem:configured;DB_CLOSE_DELAY=-1</jdbcUrl><host>"));
      // reset drops the kept injector, so the next lookup starts a new one that reads the edited
      // file.
      DependencyInjector.reset();
      StringWriter sqlLog = new StringWriter();
      Logger.getLogger("jdbc.sqlonly").addAppender(new WriterAppender(new SimpleLayout(), sqlLog));

      DataSource ds = DependencyInjector.getInstance(DataSource.class);
      assertSame(ds, DependencyInjector.getInstance(DataSource.class));
      try (Connection c = DependencyInjector.getInstance(Connection.class)) {
         ResultSet rs = c.createStatement().executeQuery("select 6 * 7");
         rs.next();
         assertEquals(42, rs.getInt(1));
         // Metadata reports the plain H2 URL, without the log4jdbc part of the configured URL.
         assertTrue(c.getMetaData().getURL(), c.getMetaData().getURL().startsWith("jdbc:h2:mem:configured"));
      }
      assertTrue(sqlLog.toString(), sqlLog.toString().contains("select 6 * 7"));
   }

   @Test
   public void configuredUrlWithoutTheLoggingPrefixIsSqlLogged() throws Exception {
      DatabaseConfig config = new DatabaseConfig();
      config.setJdbcUrl("jdbc:h2:mem:plain");
      StringWriter sqlLog = new StringWriter();
      Logger.getLogger("jdbc.sqlonly").addAppender(new WriterAppender(new SimpleLayout(), sqlLog));
      try (Connection c = config.createDataSource().getConnection()) {
         assertTrue(c.getMetaData().getURL(), c.getMetaData().getURL().startsWith("jdbc:h2:mem:plain"));
         c.createStatement().executeQuery("select 5 * 8").close();
      }
      assertTrue(sqlLog.toString(), sqlLog.toString().contains("select 5 * 8"));
   }
}
