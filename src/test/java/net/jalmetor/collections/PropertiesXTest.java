/*
 * Tests PropertiesX reading an INI-like text where a [heading] prefixes the keys below it. It
 * checks decoding of escapes and hex numbers, expansion of ${name} variables, rejection of a line
 * without =, and saving in a form that java.util.Properties reads back as an equal map. It then
 * tests PropertyLoader choosing an override file over the base file, and the classpath when no
 * directory is given.
 */
package net.jalmetor.collections;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Properties;

import net.jalmetor.newfile.Directory;
import net.jalmetor.newfile.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertiesXTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void loadsHeadingsEscapesVariablesHexAndSavesSorted() throws Exception {
        Directory dir = new Directory(tmp.getRoot());
        File file = new File(dir, "app.props");
        // top comes before any heading, so it keeps no prefix, and spaces around the heading name
        // and around = are trimmed. In the file the path reads c:\\dir\\sub\tx: each doubled
        // backslash loads as one and \t loads as a plain t, while \n in msg becomes a newline.
        file.write("# settings\ntop = 1\n[ db ]\nhost = localhost\nport = 0x1F\npath = c:\\\\dir\\\\sub\\tx\n"
            + "msg = a\\nb\nurl = jdbc://${db.host}:${ db.port }/${missing}\n");
        PropertiesX props = new PropertiesX(file);
        assertEquals("1", props.getProperty("top"));
        assertEquals("localhost", props.getProperty("db.host"));
        // 0x1F parses as hex to 31, though getProperty keeps the raw text, as the expanded url
        // shows.
        assertEquals(31, props.getPropertyAsInt("db.port"));
        assertEquals(31L, props.getPropertyAsLong("db.port"));
        assertEquals("c:\\dir\\subtx", props.getProperty("db.path"));
        assertEquals("a\nb", props.getProperty("db.msg"));
        // Spaces inside ${ } are trimmed, and with false an unknown name stays as written.
        assertEquals("jdbc://localhost:0x1F/${missing}",
            PropertiesX.processStringForVariables(props, props.getProperty("db.url"), false));
        try {
            PropertiesX.processStringForVariables(props, props.getProperty("db.url"), true);
            fail();
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("missing"));
        }

        PropertiesX fromStream = new PropertiesX();
        // Only the first = splits the line, so the value is c=d.
        fromStream.loadWithHeadings(new ByteArrayInputStream("[a]\nb=c=d\n".getBytes("UTF-8")));
        assertEquals("c=d", fromStream.getProperty("a.b"));
        try {
            // The source name given here ends the error message, after the 1-based line number and
            // the text of the line.
            new PropertiesX().loadWithHeadings(new BufferedReader(new StringReader("a=1\nnot a pair\n")), "inline");
            fail();
        } catch (RuntimeException expected) {
            assertEquals("no = sign found at line 2:not a pair in inline", expected.getMessage());
        }

        File saved = new File(dir, "saved.properties");
        props.save(saved);
        assertEquals(Arrays.asList("db.host=localhost", "db.msg=a\\nb"), saved.readLines().subList(0, 2));
        Properties reread = new Properties();
        reread.load(saved.createInputStream());
        assertEquals(props, reread);
    }

    @Test
    public void findsOverrideThenBaseFileThenClasspath() throws Exception {
        Directory dir = new Directory(tmp.getRoot());
        new File(dir, "loader.properties").write("source=base\n");
        assertEquals("base", ((Properties) PropertyLoader.loadProperties(dir, "loader", new Properties())).getProperty("source"));
        new File(dir, "loader-override.properties").write("source=override\n");
        assertEquals("override", ((Properties) PropertyLoader.loadProperties(dir, "loader", new Properties())).getProperty("source"));
        Properties props = new Properties();
        PropertyLoader.loadProperties(null, "net/jalmetor/collections/loader", props);
        assertEquals("classpath", props.getProperty("source"));
        try {
            PropertyLoader.loadProperties(null, "no-such-properties", new Properties());
            fail();
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("no-such-properties.properties"));
        }
    }
}
