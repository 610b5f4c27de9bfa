/*
 * Writes each SOURCES entry under dir/src and compiles them all in one run of the system Java
 * compiler. It then copies the resulting class files into a jar, with entry names that follow the
 * package paths.
 */
package net.jalmetor.lang;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

/** Compiles a few small classes into dir/classes and jars them, for the scanning tests. */
class CompiledClasses {
	/**
	 * Pairs of source path and source text. q.ab shares the text prefix q.a but is a different
	 * package. Each file holds one top-level class with no nested ones, so each source yields
	 * exactly one class file.
	 */
	static final String[][] SOURCES = {
		{"q/a/Base.java", "package q.a; public abstract class Base {}"},
		{"q/a/Impl.java", "package q.a; @Deprecated public class Impl extends Base implements Runnable { public void run() {} }"},
		{"q/a/sub/Leaf.java", "package q.a.sub; public class Leaf extends q.a.Impl {}"},
		{"q/ab/Other.java", "package q.ab; public class Other implements java.io.Serializable {}"},
	};

	static File build(File dir, String jarName) throws Exception {
		File classes = new File(dir, "classes");
		List<String> args = new ArrayList<String>(List.of("-d", classes.getPath()));
		for (String[] s : SOURCES) {
			File f = new File(dir, "src/" + s[0]);
			f.getParentFile().mkdirs();
			Files.writeString(f.toPath(), s[1]);
			args.add(f.getPath());
		}
		// getSystemJavaCompiler is null without a JDK, and a result of 0 means every source
		// compiled.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
		File jar = new File(dir, jarName);
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			for (String[] s : SOURCES) {
				// Entry names reuse the source paths, the same relative paths the classes received
				// under dir/classes.
				String name = s[0].replace(".java", ".class");
				out.putNextEntry(new JarEntry(name));
				out.write(Files.readAllBytes(new File(classes, name).toPath()));
			}
		}
		return jar;
	}
}
