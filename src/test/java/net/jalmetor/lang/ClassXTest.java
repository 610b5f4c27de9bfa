/*
 * Checks the classpath scanning in ClassX against classes that CompiledClasses compiles into a
 * directory and a jar. Each scanning test first installs a URLClassLoader over that output as the
 * thread's context loader, then asks ClassX about a class loaded through it. The last test covers
 * the reflection helpers of ClassX, AnnotationX, ModifierX, EnumX and ObjectX. It uses the nested
 * Base, Child and Colour fixtures.
 */
package net.jalmetor.lang;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClassXTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Collecting names into a TreeSet makes the comparisons ignore order and duplicates.
	 */
	static Set<String> names(List<Class<?>> classes) {
		Set<String> names = new TreeSet<String>();
		for (Class<?> c : classes)
			names.add(c.getName());
		return names;
	}

	@Test
	public void classesInPackageFromDirectoryAndJar() throws Exception {
		File jar = CompiledClasses.build(tmp.getRoot(), "q.jar");
		// The jar and the classes directory built beside it must give the same answers.
		for (File entry : new File[] { jar, new File(tmp.getRoot(), "classes") }) {
			URLClassLoader loader = new URLClassLoader(new URL[] { entry.toURI().toURL() });
			Thread.currentThread().setContextClassLoader(loader);
			Class<?> impl = loader.loadClass("q.a.Impl");
			assertEquals(Set.of("q.a.Base", "q.a.Impl"), names(ClassX.getClassesInPackage(impl)));
			// q.a.sub is below q.a, q.ab is not
			assertEquals(Set.of("q.a.Base", "q.a.Impl", "q.a.sub.Leaf"), names(ClassX.getClassesInPackage(impl, true)));
			// The root is the jar file or the classes directory, whichever the loader was given.
			assertEquals(entry.getCanonicalPath(), ClassX.getClasspathRoot(impl, loader).getCanonicalPath());
			// With a null loader, only the kind of root, directory or not, is compared.
			assertEquals(entry.isDirectory(), ClassX.getClasspathRoot(impl, null).isDirectory());
		}
	}

	@Test
	public void classesInPackageCloseTheJar() throws Exception {
		File jar = CompiledClasses.build(tmp.getRoot(), "q.jar");
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() });
		Thread.currentThread().setContextClassLoader(loader);
		assertEquals(2, ClassX.getClassesInPackage(loader.loadClass("q.a.Impl")).size());
		// At least one descriptor points at the jar while the loader is still open.
		assertTrue(openHandles(jar) > 0);
		// once the loader lets go of the jar, nothing else holds it open
		loader.close();
		assertEquals(0, openHandles(jar));
	}

	/**
	 * Counts this process's descriptors whose /proc/self/fd link resolves to the file, so it needs
	 * a /proc file system such as Linux provides; a link that cannot be read counts as no match.
	 */
	static long openHandles(File file) throws Exception {
		// The canonical form is used because the descriptor links resolve to real paths.
		java.nio.file.Path path = file.getCanonicalFile().toPath();
		try (Stream<java.nio.file.Path> fds = java.nio.file.Files.list(java.nio.file.Paths.get("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					return java.nio.file.Files.readSymbolicLink(fd).equals(path);
				} catch (Exception e) {
					return false;
				}
			}).count();
		}
	}

	@Retention(RetentionPolicy.RUNTIME) @interface Marked {}
	/**
	 * Fixture with a private field, an annotated package-private method and two generic interfaces
	 * whose type arguments the reflection checks read back.
	 */
	static class Base<T> implements Comparable<String>, Callable<List<String>> {
		private int hidden = 1;
		@Marked void marked() {}
		public List<String> call() { return null; }
		public int compareTo(String o) { return 0; }
	}
	/**
	 * Binds Base's T to Integer and adds volatile, transient and varargs members for the modifier
	 * checks.
	 */
	static class Child extends Base<Integer> {
		volatile int shared;
		transient String skipped;
		void own(String... varargs) {}
	}
	enum Colour { RED, GREEN }

	@Test
	public void reflectionHelpers() throws Exception {
		// The short name drops the package but keeps the $ of a nested class.
		assertEquals("ClassXTest$Child", ClassX.getShortName(new Child()));
		assertEquals("Map$Entry", ClassX.getShortName(java.util.Map.Entry.class));
		assertEquals("net.jalmetor.lang", ClassX.getPackageName(ClassXTest.class.getName()));
		assertEquals("", ClassX.getPackageName("Top"));
		assertTrue(ClassX.isAssignable(Number.class, Integer.class));
		// isParent is strict: a class is not its own parent.
		assertFalse(ClassX.isParent(Number.class, Number.class));
		assertEquals(Number.class, ClassX.getCommonParent(Integer.class, Number.class));
		assertEquals(Integer.class, ClassX.getCommonChild(Integer.class, Number.class));
		// Integer and String give null, not Object.
		assertNull(ClassX.getCommonParent(Integer.class, String.class));
		assertEquals(Integer.class, ClassX.getReferenceClass(int.class));
		assertEquals(int.class, ClassX.getPrimitiveClass(Integer.class));
		// A class that is already primitive gives null.
		assertNull(ClassX.getPrimitiveClass(int.class));

		Child child = new Child();
		// Reads Base's private field through a Child instance.
		assertEquals(Integer.valueOf(1), ClassX.getFieldValue(child, "hidden"));
		assertNull(ClassX.getField(Child.class, "absent"));
		List<String> fields = new ArrayList<String>();
		for (java.lang.reflect.Field f : ClassX.getFields(Child.class))
			fields.add(f.getName());
		// Fields declared by the subclass come before the fields it inherits.
		assertTrue(fields.indexOf("shared") < fields.indexOf("hidden"));
		assertTrue(ClassX.getMethods(Child.class).contains(Base.class.getDeclaredMethod("marked")));
		// Child binds T to Integer; Base leaves T unbound and gives null further down.
		assertEquals(Integer.class, ClassX.getParameterizedType(Child.class));
		// The type argument List<String> comes back as its raw class, List.
		assertEquals(List.class, ClassX.getParameterizedInterface(Base.class, Callable.class));
		assertEquals(String.class, ClassX.getParameterizedInterface(Base.class, Comparable.class));
		assertNull(ClassX.getParameterizedType(Base.class));
		assertEquals(StringBuilder.class, ClassX.load("java.lang.StringBuilder"));
		assertEquals("", ClassX.newInstance("java.lang.StringBuilder").toString());
		assertNull(ClassX.getMethod(Child.class, "nothing"));
		// This needs META-INF/version.properties on the test class path.
		assertTrue(ClassX.getResourceAsString("META-INF/version.properties").contains("version_number"));

		// The annotated method is found on the superclass, and a missing annotation gives null.
		assertEquals("marked", AnnotationX.findSingleAnnotatedMethod(Child.class, Marked.class).getName());
		assertNull(AnnotationX.findSingleAnnotatedMethod(Child.class, Test.class));

		// volatile and transient share their bits with bridge and varargs
		assertEquals("volatile bridge", ModifierX.getModifiers(Child.class.getDeclaredField("shared").getModifiers()));
		assertEquals("transient varargs", ModifierX.getModifiers(Child.class.getDeclaredField("skipped").getModifiers()));
		assertEquals("transient varargs", ModifierX.getModifiers(Child.class.getDeclaredMethod("own", String[].class).getModifiers()));
		// 0x0019 combines the JVM flags public 0x1, static 0x8 and final 0x10, which are named
		// here from final to public.
		assertEquals("final static public", ModifierX.getModifiers(0x0019));
		assertTrue(ModifierX.ABSTRACT.isIn(java.io.InputStream.class));
		// The set form holds only PRIVATE for the hidden field.
		assertEquals(Set.of(ModifierX.PRIVATE), ModifierX.getModifierSet(Base.class.getDeclaredField("hidden").getModifiers()));

		// Lookup is by ordinal; 2 lies past the last constant and gives null.
		assertEquals(Colour.GREEN, EnumX.valueOf(Colour.class, 1));
		assertNull(EnumX.valueOf(Colour.class, 2));
		assertEquals(List.of(Colour.RED, Colour.GREEN), EnumX.valuesAsList(Colour.class));

		assertTrue(ObjectX.equals(null, null));
		assertFalse(ObjectX.equals("a", null));
		// Arrays are compared element by element, with nulls included.
		assertTrue(ObjectX.equals(new Object[] { "a", null }, new Object[] { "a", null }));
		// null sorts before any value.
		assertEquals(-1, ObjectX.compareTo(null, "a"));
		// When the leading elements are equal, the shorter array sorts first.
		assertTrue(ObjectX.compareTo(new Object[] { 1, 2 }, new Object[] { 1, 2, 3 }) < 0);
		assertEquals(3968, ObjectX.hash(31, "a", null));
		assertEquals("b", ObjectX.getFirstNonNull(null, "b", "c"));
	}
}
