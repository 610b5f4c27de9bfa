/*
 * Runs QueryTemplate against an H2 in-memory database. A subclass binds parameters in prepareQuery
 * and maps each row in processRow, and execute returns the mapped rows as a list. One template is
 * executed twice to show that the binding is redone on each call.
 */
package net.jalmetor.jdbc;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;

public class QueryTemplateTest {
   @Test
   public void parameterisedQueryRunsTwiceOnOneTemplate() throws Exception {
      JdbcDataSource ds = new JdbcDataSource();
      // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this connection closes, so the
      // template's own connections still see the table and its rows.
      ds.setURL("jdbc:h2:mem:querytemplate;DB_CLOSE_DELAY=-1");
      byte[] photo = new byte[10000];
      for (int i = 0; i < photo.length; i++) photo[i] = (byte) i;
      try (Connection c = ds.getConnection()) {
         c.createStatement().execute("create table pet (name varchar(20), age int, photo blob)");
         c.createStatement().execute("insert into pet (name, age) values ('rex', 3), ('tom', 9), ('kit', 1)");
         PreparedStatement ps = c.prepareStatement("update pet set photo = ? where name = 'rex'");
         ps.setBytes(1, photo);
         ps.executeUpdate();
      }
      // Held in an array so the anonymous class reads the current value; changing it between the
      // two calls shows that prepareQuery runs on every execute.
      final int[] minAge = { 2 };
      QueryTemplate<String> olderThan = new QueryTemplate<String>(ds, "select name from pet where age > ? order by name") {
         public void prepareQuery(PreparedStatement ps) throws SQLException {
            ps.setInt(1, minAge[0]);
         }
         public String processRow(ResultSet rs) throws SQLException {
            return rs.getString("name");
         }
      };
      // Ages 3, 9 and 1 against age > 2 leave rex and tom; after the bound is raised to 5, only
      // tom remains.
      assertEquals(Arrays.asList("rex", "tom"), olderThan.execute());
      minAge[0] = 5;
      assertEquals(Arrays.asList("tom"), olderThan.execute());

      // There is no prepareQuery override here, because this SQL has no parameters.
      List<byte[]> photos = new QueryTemplate<byte[]>(ds, "select photo from pet where photo is not null") {
         public byte[] processRow(ResultSet rs) throws SQLException {
            return BlobX.toByteArray(rs.getBlob(1));
         }
      }.execute();
      // Only rex was given a photo, so the list holds exactly that blob.
      assertArrayEquals(photo, photos.get(0));
   }
}
