/*
 * Builds ClasspathIndex over the CompiledClasses jar and directory and checks every variant with
 * the same queries. The variants are a fresh scan, a read from the cache directory, a read from a
 * written index file and a union of two indexes. The last is the singleton that the injector
 * provides to a standalone program. Each check first hands the index a loader that can see the
 * compiled classes.
 */
package net.jalmetor.lang;

import static org.junit.Assert.*;

import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Set;
import java.util.TreeSet;

import net.jalmetor.guice.DependencyInjector;
import net.jalmetor.guice.standalone.ProviderStandaloneAppClasspathIndex;
import net.jalmetor.newfile.Directory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClasspathIndexTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	static Set<String> names(Iterable<? extends Class<?>> classes) {
		Set<String> names = new TreeSet<String>();
		for (Class<?> c : classes)
			names.add(c.getName());
		return names;
	}

	static void assertIndexed(ClasspathIndex index, ClassLoader loader) throws Exception {
		index.setClassLoader(loader);
		assertEquals(Set.of("q.a.Impl"), names(index.getImplementors(Runnable.class)));
		assertEquals(Set.of("q.a.Impl"), names(index.getAnnotatedClasses(Deprecated.class)));
		assertEquals(Set.of("q.a.Impl", "q.a.sub.Leaf"), names(index.getChildClasses(loader.loadClass("q.a.Base"))));
		assertTrue(names(index.getChildClasses(Object.class)).containsAll(Set.of("q.a.Base", "q.a.sub.Leaf", "q.ab.Other")));
		Set<String> concrete = names(index.getInstantiableChildClasses(Object.class));
		assertTrue(concrete.contains("q.a.sub.Leaf") && !concrete.contains("q.a.Base"));
	}

	@Test
	public void indexOfJarDirectoryAndCache() throws Exception {
		File jar = CompiledClasses.build(tmp.getRoot(), "q.jar");
		File classes = new File(tmp.getRoot(), "classes");
		// the jar is seen only by a child loader
		URLClassLoader child = new URLClassLoader(new URL[] { jar.toURI().toURL() });
		Thread.currentThread().setContextClassLoader(child);
		Directory cache = new Directory(tmp.newFolder("cache"));
		// Building the index from the jar writes a cache file named after the jar into the cache
		// directory.
		assertIndexed(new ClasspathIndex(new net.jalmetor.newfile.File(jar), cache), child);
		assertTrue(new File(cache.asFile(), "q.jar.index").exists());

		// from the cache: the context loader no longer sees the jar
		Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
		// The system loader cannot see the jar, so these answers come from the cache file.
		assertIndexed(new ClasspathIndex(new net.jalmetor.newfile.File(jar), cache), child);
		// Without a cache directory, the same situation finds no implementors.
		assertTrue(new ClasspathIndex(new net.jalmetor.newfile.File(jar), null).getImplementors(Runnable.class).isEmpty());

		URLClassLoader dirLoader = new URLClassLoader(new URL[] { classes.toURI().toURL() });
		Thread.currentThread().setContextClassLoader(dirLoader);
		ClasspathIndex dirIndex = new ClasspathIndex(new Directory(classes));
		assertIndexed(dirIndex, dirLoader);
		net.jalmetor.newfile.File written = new net.jalmetor.newfile.File(tmp.getRoot(), "dir.index");
		// Writing a directory index out and reading it back gives the same answers.
		dirIndex.write(written);
		ClasspathIndex read = new ClasspathIndex();
		read.read(written);
		assertIndexed(read, dirLoader);

		// The union joins the read index with one over this project's compiled test classes, whose
		// root the cast expects to be a directory.
		ClasspathIndex both = new ClasspathIndex(read, new ClasspathIndex((Directory) ClassX.getClasspathRoot(Plain.class, null)));
		both.setClassLoader(dirLoader);
		// Base's children come only from the q classes, while Plain comes from the second index.
		assertEquals(Set.of("q.a.Impl", "q.a.sub.Leaf"), names(both.getChildClasses(dirLoader.loadClass("q.a.Base"))));
		assertTrue(names(both.getImplementors(Serializable.class)).contains(Plain.class.getName()));
	}

	static class Plain implements Serializable {}

	@Test
	public void injectedIndexInStandaloneProgram() throws Exception {
		File jar = CompiledClasses.build(tmp.getRoot(), "q.jar");
		File classes = new File(tmp.getRoot(), "classes");
		// The standalone cache lives under user.home and app.name, as the cached path below shows.
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		System.setProperty("app.name", "indexer");
		String classPath = System.getProperty("java.class.path");
		// the program's class path: a jar and a classes directory
		System.setProperty("java.class.path", jar + File.pathSeparator + new File(classes, "q/ab").getParent());
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL(), classes.toURI().toURL() });
		// as on Java 9+, the context loader is no URLClassLoader
		Thread.currentThread().setContextClassLoader(new ClassLoader(loader) {});
		try {
			ClasspathIndex index = DependencyInjector.get().getInstance(ClasspathIndex.class);
			// The injector hands out one shared instance.
			assertSame(index, DependencyInjector.get().getInstance(ClasspathIndex.class));
			assertIndexed(index, loader);
			assertTrue(names(index.getImplementors(Serializable.class)).contains("q.ab.Other"));

			File cached = new File(System.getProperty("user.home"), "indexer/cache/" + ClasspathIndex.class.getName() + "/q.jar.index");
			assertTrue(cached.exists());
			// a second start reads the jar's index from the cache
			Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
			// The provider builds a fresh index, and the jar's part is read from that cache.
			assertIndexed(DependencyInjector.get().getInstance(ProviderStandaloneAppClasspathIndex.class).get(), loader);
		} finally {
			// java.class.path is restored so that later tests see the real class path.
			System.setProperty("java.class.path", classPath);
		}
	}
}
