/*
 * Reads table, column and key metadata through DatabaseMetaFactory in two setups. The first uses a
 * plain H2 connection. The second uses a DataSource built from a database.xml with a jdbc:as400
 * URL, for which the factory is expected to return ISeriesDatabaseMeta. That meta takes key fields
 * from the qadbkfld catalog table rather than from the driver. Both tests build their schema first
 * and only then ask the factory for metadata.
 */
package net.jalmetor.jdbc.dbmetadata;

import static org.junit.Assert.*;

import com.google.inject.Guice;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.sql.DataSource;

import net.jalmetor.guice.DatabaseConfig;
import net.jalmetor.newfile.Directory;
import net.jalmetor.newfile.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatabaseMetaTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * The injector is created with no modules, so Guice supplies the factory and its dependencies
    * through just-in-time bindings.
    */
   DatabaseMetaFactory factory = Guice.createInjector().getInstance(DatabaseMetaFactory.class);

   @Test
   public void tableColumnsTypesAndPrimaryKeys() throws Exception {
      try (Connection c = DriverManager.getConnection("jdbc:h2:mem:meta")) {
         c.createStatement().execute("create table orders (id int, line int, amount decimal(10,2), placed date,"
               + " note varchar(40), primary key (line, id))");
         c.createStatement().execute("create table stock (qty smallint)");
         DatabaseMeta meta = factory.createDatabaseMeta(c);
         assertEquals(DatabaseMeta.class, meta.getClass());
         // H2 stores unquoted names in upper case; lookups such as "Orders" and "id" are expected
         // to ignore case.
         TableMeta orders = meta.getTable("Orders");
         assertEquals("ORDERS", orders.name);
         // Columns keep their declaration order.
         assertEquals("[ID, LINE, AMOUNT, PLACED, NOTE]", orders.columns.toString());
         // Keys are listed in column order, ID before LINE, even though the key declares (line,
         // id).
         assertEquals("[ID, LINE]", orders.getPrimaryKeys().toString());
         // The index is the 1-based position in the key definition, and id is second in (line,
         // id).
         assertEquals(Integer.valueOf(2), orders.getColumn("id").getPrimaryKeyIndex());
         ColumnMeta amount = orders.getColumn("amount");
         assertEquals(BigDecimal.class, amount.getDataType().javaClass);
         // decimal(10,2) gives a size of 10 and 2 decimal digits.
         assertEquals(10, amount.getSize());
         assertEquals(2, amount.getDecimalDigits());
         assertTrue(amount.isNumeric());
         assertFalse(orders.getColumn("note").isNumeric());
         assertEquals("VARCHAR", orders.getColumn("note").getDataType().dataTypeName);

         DataType date = orders.getColumn("placed").getDataType();
         // Each DataType carries a converter between text and its Java class; a date string parses
         // to java.sql.Date and prints back unchanged.
         Object placed = date.converter.stringToValue(date.javaClass, "2020-01-31");
         assertEquals(java.sql.Date.valueOf("2020-01-31"), placed);
         assertEquals("2020-01-31", date.converter.valueToString(placed));
         assertEquals(new BigDecimal("1.50"), amount.getDataType().converter.stringToValue(BigDecimal.class, "1.50"));
         ColumnMeta qty = meta.getTable("stock").getColumn("qty");
         assertTrue(qty.isNumeric());
         // smallint maps to Short and still counts as numeric.
         assertEquals((short) 7, qty.getDataType().converter.stringToValue(Short.class, "7"));

         // With false, a missing table gives null; the one-argument form throws and names the
         // connection URL in its message.
         assertNull(meta.getTable("missing", false));
         try {
            meta.getTable("missing");
            fail();
         } catch (RuntimeException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("jdbc:h2:mem:meta"));
         }
      }
   }

   @Test
   public void iSeriesKeyFieldsFromTheCatalog() throws Exception {
      Directory dir = new Directory(tmp.getRoot());
      // The URL lists the libraries LIB1 and LIB2 and uses system naming.
      new File(dir, "database.xml").write("<database><jdbcUrl>jdbc:as400://sys1;libraries=LIB1, LIB2;naming=system</jdbcUrl>"
            + "<driver>net.jalmetor.stubs.As400Driver</driver><user>sa</user><password></password><sqlLogging>false</sqlLogging></database>");
      DataSource ds = new DatabaseConfig(dir).createDataSource();
      try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
         s.execute("create table custmast (cusno int, region char(2), cusname varchar(30))");
         s.execute("create table qadbkfld (dbklib varchar(10), dbkfil varchar(10), dbkfld varchar(10), dbkpos int)");
         // Only LIB2 rows for CUSTMAST count as key fields. The LIB9 row lies outside the URL's
         // libraries, and the LIB1 row belongs to the file OTHER.
         s.execute("insert into qadbkfld values ('LIB2', 'CUSTMAST', 'CUSNO', 2), ('LIB2', 'CUSTMAST', 'REGION', 1),"
               + " ('LIB9', 'CUSTMAST', 'CUSNAME', 1), ('LIB1', 'OTHER', 'CUSNAME', 1)");
      }
      DatabaseMeta meta = factory.createDatabaseMeta(ds);
      assertEquals(ISeriesDatabaseMeta.class, meta.getClass());
      TableMeta customers = meta.getTable("custmast");
      // Keys again come in column order, while each index is the row's dbkpos: REGION 1, CUSNO 2.
      assertEquals("[CUSNO, REGION]", customers.getPrimaryKeys().toString());
      assertEquals(Integer.valueOf(2), customers.getColumn("cusno").getPrimaryKeyIndex());
      assertEquals(Integer.valueOf(1), customers.getColumn("region").getPrimaryKeyIndex());
   }
}
