/*
 * Checks a set of utilities: passphrase encryption and hex, Base64 and digest helpers; free-text
 * date parsing; version resources; switching the XML factories and back; password lookup in a
 * child JVM; and process-manager naming.
 */
package net.jalmetor.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.jalmetor.chrono.DateOnly;
import net.jalmetor.chrono.DateTime;
import net.jalmetor.chrono.Month;
import net.jalmetor.chrono.TimeOnly;
import net.jalmetor.guice.DependencyInjector;
import net.jalmetor.guice.bootstrap.ApplicationName;
import net.jalmetor.io.IOHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void encryptionAndChecksums() {
		String hex = Crypto.encrypt("pass phrase", "secret text");
		// Eleven bytes of text come back as 32 lowercase hex digits, that is 16 bytes.
		assertTrue(hex.matches("[0-9a-f]{32}"));
		assertEquals("secret text", Crypto.decrypt("pass phrase", hex));
		// byteArrayToHexString writes lowercase digits, as the expected digest strings show.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Crypto.byteArrayToHexString(Crypto.calculateMd5("abc".getBytes())));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Crypto.byteArrayToHexString(Crypto.calculateSha("abc".getBytes())));
		// Mixed case is accepted: "00" is 0, "0F" is 15 and "fF" is 255, stored as the signed byte
		// −1.
		assertArrayEquals(new byte[] { 0, 15, -1 }, Crypto.hexStringToByteArray("000FfF"));
		try {
			Crypto.hexStringToByteArray("0g");
			fail();
		} catch (RuntimeException expected) {
		}

		PassphraseCrypto base64 = new PassphraseCrypto("pass phrase", PassphraseCrypto.ENCODER_BASE64);
		String text = base64.encryptToString("secret text");
		// The Base64 form holds the same cipher bytes as Crypto.encrypt's hex output, so the same
		// passphrase and text always encrypt to the same bytes.
		assertEquals(Base64.getEncoder().encodeToString(Crypto.hexStringToByteArray(hex)), text);
		assertEquals("secret text", base64.decryptToString(text));
		PassphraseCrypto hexCrypto = new PassphraseCrypto("pass phrase", PassphraseCrypto.ENCODER_HEX_STRING);
		assertEquals(hex, hexCrypto.encryptToString("secret text".getBytes()));
		assertArrayEquals("secret text".getBytes(), hexCrypto.decryptToBytes(hex));
	}

	@Test
	public void datesFromFreeText() {
		UberDateParser parser = new UberDateParser();
		// "3:04 pm" becomes 15:04, and seconds default to 0 when the text has none.
		assertEquals(new DateTime(2012, Month.January, 5, 15, 4, 0), parser.parseDateTime("Jan 5, 2012 3:04 pm"));
		assertEquals(new DateTime(2012, Month.January, 5, 15, 4, 30), parser.parseDateTime("2012-01-05 15:04:30"));
		assertEquals(new DateTime(2012, Month.January, 5, 10, 30, 0), parser.parseDateTime("on 1/5/12 at 10:30 am"));
		assertEquals(new DateOnly(2012, Month.January, 5), parser.parseDateOnly("January 5 2012"));
		// The two-digit year 99 is read as 1999.
		assertEquals(new DateOnly(1999, Month.December, 31), parser.parseDateOnly("12/31/99"));
		assertEquals(new TimeOnly(0, 15, 0), parser.parseTimeOnly("12:15 am"));
		// By default a failed parse returns null, whether the year has five digits or a time has
		// no date. After setThrowExceptionOnParseFailure(true) it throws instead.
		assertNull(parser.parseDateOnly("10/5/20123"));
		assertNull(parser.parseDateTime("3:04"));
		parser.setThrowExceptionOnParseFailure(true);
		try {
			parser.parseDateOnly("no date");
			fail();
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void versionInformation() {
		// The values come from a versioning resource visible to the test class. A missing entry
		// reads "unknown", as does everything for String.class.
		Versioning versioning = Versioning.getVersioning(UtilTest.class);
		assertEquals("1.2.3", versioning.getVersion());
		assertEquals("2012-01-05", versioning.getBuildDate());
		assertEquals("unknown", versioning.getBuildMachine());
		assertEquals("hello", versioning.getSvnInfo());
		// The info string indents each line by three spaces and leaves out the svn_info entry,
		// even though getSvnInfo returns it.
		assertTrue(versioning.getInfoString().contains("   built for the tests\n   version_number=1.2.3\n"));
		assertFalse(versioning.getInfoString().contains("svn_info"));
		assertEquals("unknown", Versioning.getVersioning(String.class).getVersion());
		boolean found = false;
		for (Versioning v : Versioning.getAllVersioningResources(getClass().getClassLoader()))
			found |= "1.2.3".equals(v.getVersion());
		assertTrue(found);
	}

	@Test
	public void xmlParserConfiguration() throws Exception {
		// Presetting the JDK's built-in transformer lets the test check that
		// restorePreviousConfiguration brings this value back.
		System.setProperty("javax.xml.transform.TransformerFactory", "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl");
		XmlConfigurator configurator = new XmlConfigurator();
		// configure points the JAXP factories at Xerces and Xalan, and the small stylesheet below
		// proves the Xalan transformer actually runs.
		configurator.configure();
		assertEquals("org.apache.xerces.jaxp.DocumentBuilderFactoryImpl", DocumentBuilderFactory.newInstance().getClass().getName());
		assertEquals("org.apache.xerces.jaxp.SAXParserFactoryImpl", SAXParserFactory.newInstance().getClass().getName());
		TransformerFactory transformers = TransformerFactory.newInstance();
		assertEquals("org.apache.xalan.processor.TransformerFactoryImpl", transformers.getClass().getName());
		StringWriter out = new StringWriter();
		transformers.newTransformer(new StreamSource(new StringReader(
				"<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'><xsl:output method='text'/>"
				+ "<xsl:template match='/'><xsl:value-of select='/a/b'/></xsl:template></xsl:stylesheet>")))
				.transform(new StreamSource(new StringReader("<a><b>xalan</b></a>")), new StreamResult(out));
		assertEquals("xalan", out.toString());
		assertEquals("a", DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new org.xml.sax.InputSource(new StringReader("<a/>"))).getDocumentElement().getTagName());

		// The DocumentBuilderFactory property was unset before configure, so restoring leaves it
		// unset again.
		configurator.restorePreviousConfiguration();
		assertNull(System.getProperty("javax.xml.parsers.DocumentBuilderFactory"));
		assertEquals("com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl", TransformerFactory.newInstance().getClass().getName());
	}

	/**
	 * Runs in a child JVM so PasswordGetter reads its files from the child's working directory.
	 */
	public static class PrintPasswords {
		public static void main(String[] args) {
			System.out.print(PasswordGetter.get("db") + "," + PasswordGetter.get("shared") + "," + PasswordGetter.get("none"));
		}
	}

	@Test
	public void passwordsAndProcessManager() throws Exception {
		// "shared" is in both files and the child prints "two", so build.properties wins over
		// passwords.txt, while the key "none" is in neither and prints "null".
		Files.writeString(new File(tmp.getRoot(), "passwords.txt").toPath(), "db=secret\nshared=one\n");
		Files.writeString(new File(tmp.getRoot(), "build.properties").toPath(), "shared=two\n");
		Process java = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				PrintPasswords.class.getName()).directory(tmp.getRoot()).start();
		assertEquals("secret,two,null", new String(IOHelper.readFully(java.getInputStream())));

		System.setProperty("user.home", tmp.getRoot().getPath());
		// Neither process-manager property is set yet, so the check is false. Once both are set,
		// ApplicationName joins them with a dash: "server" and "2" give "server-2".
		assertFalse(ProcessManagerHelper.isRunningInProcessManager());
		System.setProperty("processmanager.appName", "server");
		System.setProperty("processmanager.appSuffix", "2");
		assertTrue(ProcessManagerHelper.isRunningInProcessManager());
		assertEquals("server-2", DependencyInjector.getInstance(ApplicationName.class).get());
	}
}
