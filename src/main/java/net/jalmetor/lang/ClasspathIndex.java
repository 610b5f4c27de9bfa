/*
 * Builds and queries three maps keyed by class name: annotation type to annotated classes,
 * superclass to direct subclasses, and interface to implementing classes. A ClassnameProvider
 * lists the class names in a jar or a classes directory. load() then loads each name through the
 * provider's NonDelegatingClassloader and records what reflection reports. The query methods load
 * the stored names again through getClassLoader(), so only names pass between the two loaders. A
 * jar index can be saved to a cache directory as "<jar name>.index" and reused only while the
 * stored provider equals a freshly built one.
 */
package net.jalmetor.lang;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import net.jalmetor.collections.CollectionX;
import net.jalmetor.collections.ListX;
import net.jalmetor.collections.MapX;
import net.jalmetor.collections.SetX;
import net.jalmetor.io.IOHelper;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.newfile.Directory;
import net.jalmetor.newfile.File;
import net.jalmetor.newfile.Path;

/**
 * An index of the annotations, interfaces and superclasses of the classes
 * found in a jar file or a classes directory.
 */
public class ClasspathIndex implements Serializable {
	private static final long serialVersionUID = -5709190817891264459L;
	
	private static final Logger logger = LoggerHelper.getLogger();
	
	/**
	 * Keys and values are Class.getName() strings: each annotation type maps to the names of the
	 * classes whose getAnnotations() returned it.
	 */
	private Map<String, Set<String>> _annotationToClassnameMap = MapX.create();
	/**
	 * Holds direct superclass to direct subclass links only; loadChildClasses walks them
	 * recursively to reach deeper descendants.
	 */
	private Map<String, Set<String>> _parentToChildrenMap = MapX.create();
	/**
	 * A class is filed under each interface it declares and under every superinterface of those,
	 * but not under interfaces that only its superclass declares.
	 */
	private Map<String, Set<String>> _interfaceToImplementingClassesMap = MapX.create();
	/**
	 * The provider that produced the maps. It is written first in the cache file and compared
	 * against a fresh provider when the cache is reloaded.
	 */
	private ClassnameProvider _source;
	
	/**
	 * Transient and null by default, so getClassLoader() falls back to the thread context loader,
	 * including after deserialization.
	 */
	private transient ClassLoader _classLoader;
	/**
	 * A null value turns off both reading and writing of the jar cache.
	 */
	private transient Directory _cacheDirectory;
	
	public ClasspathIndex() {
	}
	
	/**
	 * A key found in several indexes gets the union of their sets.
	 */
	public ClasspathIndex(ClasspathIndex... indexs) {
		// Each set is rebuilt through addValue, so this index never shares a set object with a
		// sub-index. The sub-indexes' _source is not carried over.
		for (ClasspathIndex subIndex: indexs)
			addIndex(subIndex);
	}
	
	/**
	 * The cache directory must be set before loadJar runs, because loadJar reads it. Any root that
	 * is not a File is cast to Directory and indexed as a classes directory.
	 */
	public ClasspathIndex(Class<?> clazz, Directory cacheDirectory) {
		_cacheDirectory = cacheDirectory;
		Path path = ClassX.getClasspathRoot(clazz, getClassLoader());
		if (path instanceof File)
			loadJar((File) path);
		else
			loadDirectory((Directory) path);
	}
	
	public ClasspathIndex(File jarFile, Directory cacheDirectory) {
		_cacheDirectory = cacheDirectory;
		loadJar(jarFile);
	}

	/**
	 * Directory indexes never go through the cache, so no cache directory is taken here.
	 */
	public ClasspathIndex(Directory classesDirectory) {
		loadDirectory(classesDirectory);
	}
	
	public void addIndex(ClasspathIndex subIndex) {
		addValues(_annotationToClassnameMap, subIndex._annotationToClassnameMap);
		addValues(_parentToChildrenMap, subIndex._parentToChildrenMap);
		addValues(_interfaceToImplementingClassesMap, subIndex._interfaceToImplementingClassesMap);
	}

	/**
	 * Takes the union per key; a value already present under a key is not duplicated because the
	 * target is a Set.
	 */
	void addValues(Map<String, Set<String>> map, Map<String, Set<String>> values) {
		for (Map.Entry<String, Set<String>> entry: values.entrySet())
			for (String value: entry.getValue())
				addValue(map, entry.getKey(), value);
	}

	/**
	 * Returns the live map, so changes made by callers change this index.
	 */
	protected Map<String, Set<String>> getAnnotationToClassnameMap() {
		return _annotationToClassnameMap;
	}

	protected Map<String, Set<String>> getInterfaceToImplementingClassesMap() {
		return _interfaceToImplementingClassesMap;
	}

	/**
	 * TODO - this will not work for applets unfortunately since it depends on
	 * the current classloadeer instead of the classloader which loaded class 
	 * the user passes in.
	 */
	public <T> Set<Class<? extends T>> getImplementors(Class<T> theInterface) {
		// Interfaces are skipped because an interface's own superinterfaces put it in this map.
		// Abstract classes and names that fail to load (loadClass returns null) are skipped as
		// well. An unknown interface yields an empty set rather than null.
		Set<Class<? extends T>> implementingClasses = SetX.create();
		Set<String> classnames = _interfaceToImplementingClassesMap.get(theInterface.getName());
		if (classnames != null)
			for (String classname: classnames) {
				Class<T> clazz = loadClass(classname);
				if (clazz != null && !clazz.isInterface() && !ModifierX.ABSTRACT.isIn(clazz))
					implementingClasses.add(clazz);
			}
		return implementingClasses;
	}

	/**
	 * _source is set before the cache check, so a cache hit still keeps the fresh provider, whose
	 * digests were just computed from the jar. A miss indexes the jar and then writes the cache.
	 */
	void loadJar(File jarFile) {
		JarFileClassnameProvider classnameProvider = new JarFileClassnameProvider(getClassLoader());
		classnameProvider.setJarFile(jarFile);
		_source = classnameProvider;
		if (loadJarFromCache(jarFile, classnameProvider))
			return;
		load(classnameProvider);
		// The cache is written here, in the format loadJarFromCache reads.
		if (_cacheDirectory != null)
			write(new File(_cacheDirectory, jarFile.getName() + ".index"));
	}

	/**
	 * Reads the cache into a throwaway index and copies its three maps only if the stored provider
	 * equals the fresh one. A mismatched cache file is deleted. Any read or deserialization
	 * failure is logged and yields false, so loadJar re-indexes and rewrites the file.
	 */
	boolean loadJarFromCache(File jarFile, JarFileClassnameProvider classnameProvider) {
		if (_cacheDirectory != null) {
			File indexCache = new File(_cacheDirectory, jarFile.getName() + ".index");
			if (indexCache.exists()) {
				try {
					ClasspathIndex index = new ClasspathIndex();
					index.read(indexCache);
					// equals requires the same provider class, equal MD5 and SHA digests, equal
					// size and the same file name.
					if (classnameProvider.equals(index._source)) {
						_annotationToClassnameMap = index._annotationToClassnameMap;
						_interfaceToImplementingClassesMap = index._interfaceToImplementingClassesMap;
						_parentToChildrenMap = index._parentToChildrenMap;
						logger.debug("loaded cached index for {} from cache", jarFile.getName());
						return true;
					} else {
						try {
							indexCache.delete();
						} catch (Exception e) {
							logger.debug("error deleting file {}", indexCache.getName());
						}
					}
				} catch (Exception e) {
					logger.debug("error loading cache file {}", indexCache.getCanonicalPath(), e);
				}
			}
		}
		return false;
	}
	
	void loadDirectory(Directory classesDirectory) {
		// The private _classRoot is set directly on the inner class; it must be set before load()
		// calls getName() and getClassnames().
		ClassesDirectoryClassnameProvider classnameProvider = new ClassesDirectoryClassnameProvider(getClassLoader());
		classnameProvider._classRoot = classesDirectory;
		load(classnameProvider);
	}

	@SuppressWarnings("unchecked")
	void load(ClassnameProvider provider) {
		logger.debug("indexing {}", provider.getName());
		_source = provider;
		ClassLoader classLoader = provider.getClassloader();
		for (String classname: provider.getClassnames()) {
			try {
				Class<?> clazz = classLoader.loadClass(classname);
				// load annotations
				Annotation[] annotations = clazz.getAnnotations();
				for (Annotation annotation: annotations) {
					addAnnotation(annotation.annotationType().getName(), clazz.getName());
				}
					
					// load interfaces
					Class<?>[] interfaces = clazz.getInterfaces();
				for (Class<?> interfaze: interfaces)
					addInterfaceInstance(interfaze, classname);
				
				// load super
				if (clazz.getSuperclass() != null)
					addChildClass(clazz.getSuperclass().getName(), classname);
			} catch (Throwable t) {
				logger.trace("error indexing {} skipping class", classname);
			}
		}
	}
	
	void addChildClass(String superClassname, String childClassname) {
		addValue(_parentToChildrenMap, superClassname, childClassname);
	}

	/**
	 * Recurses up the interface hierarchy. For example, a class implementing List is filed under
	 * List, Collection and Iterable; an interface reached twice is kept once because the target is
	 * a Set.
	 */
	void addInterfaceInstance(Class<?> interfaze, String classname) {
		addValue(_interfaceToImplementingClassesMap, interfaze.getName(), classname);
		
		// add sub interfaces
		Class<?>[] subInterfaces = interfaze.getInterfaces();
		for (Class<?> subInterface: subInterfaces)
			addInterfaceInstance(subInterface, classname);
	}
	
	void addAnnotation(String annotationClassname, String classname) {
		addValue(_annotationToClassnameMap, annotationClassname, classname);
	}
	
	/**
	 * Creates the set for a key on its first value, so every key in the maps has at least one
	 * value.
	 */
	void addValue(Map<String, Set<String>> map, String key, String value) {
		Set<String> classnames = map.get(key);
		if (classnames == null) {
			classnames = SetX.create();
			map.put(key, classnames);
		}
		classnames.add(value);
	}
	
	/**
	 * Resolved on every call rather than cached, so the result follows whichever thread asks while
	 * no loader has been set.
	 */
	public ClassLoader getClassLoader() {
		if (_classLoader == null)
			return Thread.currentThread().getContextClassLoader();
		else
			return _classLoader;
	}
	
	public void setClassLoader(ClassLoader classLoader) {
		this._classLoader = classLoader;
	}
	
	/**
	 * Returns the shared immutable empty set when the annotation is unknown, otherwise a new set.
	 * Names that fail to load are logged and left out.
	 */
	public <T extends Annotation> Set<Class<?>> getAnnotatedClasses(Class<T> annotation) {
		String annotationName = annotation.getName();
		Set<String> classnames = _annotationToClassnameMap.get(annotationName);
		if (classnames == null)
			return Collections.emptySet();

		Set<Class<?>> annotatedClasses = SetX.create();
		for (String classname: classnames) {
			try {
				annotatedClasses.add(getClassLoader().loadClass(classname));
			} catch (Exception e) {
				logger.debug("error loading class {}", classname, e);
			}
		}
		return annotatedClasses;
	}
	
	private interface ClassnameProvider {
		Collection<String> getClassnames();
		
		Object getName();

		ClassLoader getClassloader();
		
		boolean isSerializable();
	}
	
	/**
	 * ClassnameProvider which loads all the class names in a given jar
	 */
	private static class JarFileClassnameProvider implements ClassnameProvider, Serializable {
		private static final long serialVersionUID = -1369083715387837817L;

		private transient File _jarFile;
		private String _jarFilename;
		private byte[] _jarFileMd5;
		private byte[] _jarFileSha;
		private long _jarFileSize;
		
		transient ClassLoader _classLoader;
		
		/**
		 * Classes listed from the jar are defined by a NonDelegatingClassloader built over the
		 * given loader, not by that loader itself.
		 */
		private JarFileClassnameProvider(ClassLoader classLoader) {
			_classLoader = new NonDelegatingClassloader(classLoader);
		}
		
		public Object getName() {
			return _jarFilename;
		}
		
		public boolean isSerializable() {
			return true;
		}

		/**
		 * Reads the whole jar to compute both digests. This must happen before equals is used,
		 * because the digests are what a cache match depends on.
		 */
		public void setJarFile(File jarFile) {
			_jarFile = jarFile;
			_jarFilename = jarFile.getName();
			Pair<byte[], byte[]> calculateMd5AndSha = _jarFile.calculateMd5AndSha();
			_jarFileMd5 = calculateMd5AndSha.getLeft();
			_jarFileSha = calculateMd5AndSha.getRight();
		}

		/**
		 * Turns entry paths into binary class names. For example, "a/b/Outer$Inner.class" becomes
		 * "a.b.Outer$Inner", which is the form ClassLoader.loadClass expects. Any failure is
		 * rethrown as a RuntimeException.
		 */
		public Collection<String> getClassnames() {
			try {
				JarFile jarFile = new JarFile(_jarFile.asFile());
				List<String> classNames = ListX.create();
				for (JarEntry entry: CollectionX.collect(jarFile.entries())) {
					if (entry.getName().endsWith(".class")) {
						String classname = entry.getName().replace("/", ".");
						classname = classname.substring(0, classname.length() - ".class".length());
						classNames.add(classname);
					}
				}
				return classNames;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		public ClassLoader getClassloader() {
			return _classLoader;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			JarFileClassnameProvider other = (JarFileClassnameProvider) obj;
			if (!Arrays.equals(_jarFileMd5, other._jarFileMd5))
				return false;
			if (!Arrays.equals(_jarFileSha, other._jarFileSha))
				return false;
			if (_jarFileSize != other._jarFileSize)
				return false;
			if (_jarFilename == null) {
				if (other._jarFilename != null)
					return false;
			} else if (!_jarFilename.equals(other._jarFilename))
				return false;
			return true;
		}
	}
	
	/**
	 * A ClassnameProvider which loads all the class names under a given classes directory
	 */
	private class ClassesDirectoryClassnameProvider implements ClassnameProvider, Serializable {
		private static final long serialVersionUID = -4034485695974257414L;
		
		private Directory _classRoot;
		
		transient ClassLoader _classLoader;
		
		private ClassesDirectoryClassnameProvider(ClassLoader classLoader) {
			_classLoader = new NonDelegatingClassloader(classLoader);
		}
		
		public boolean isSerializable() {
			return true;
		}
		
		public Object getName() {
			return _classRoot.getCanonicalPath();
		}

		public Collection<String> getClassnames() {
			List<String> classNames = ListX.create();
			for (File file: _classRoot.files(true,"class"))
				classNames.add(file.convertToClassname(_classRoot));
			return classNames;
		}

		public ClassLoader getClassloader() {
			return _classLoader;
		}
		
	}

	
	/**
	 * Get a list of all the classes which are children of the given parent 
	 */
	public <T> List<Class<? extends T>> getChildClasses(Class<T> parentClass) {
		// Depth-first: each direct child is followed at once by its own descendants, and abstract
		// classes are included.
		return loadChildClasses(parentClass, new ArrayList<Class<? extends T>>(), true);
	}
	
	/**
	 * Get a list of all the subclasses of the given parent which are not abstract
	 */
	public <T> List<Class<? extends T>> getInstantiableChildClasses(Class<T> parentClass) {
		// Abstract classes are left out of the result but still walked through. For example, with
		// A <- B (abstract) <- C, the result for A is [C], whereas getChildClasses(A) returns [B,
		// C].
		return loadChildClasses(parentClass, new ArrayList<Class<? extends T>>(), false);
	}
	
	@SuppressWarnings("unchecked")
	private <T> Class<T> loadClass(String classname) {
		try {
			return (Class<T>) getClassLoader().loadClass(classname);
		} catch (Exception e) {
			logger.debug("error loading class {}", classname, e);
			return null;
		}
	}
	
	@SuppressWarnings("unchecked")
	private <T> List<Class<? extends T>> loadChildClasses(Class<? extends T> parentClass, List<Class<? extends T>> children, boolean includeAbstract) {
		String className = parentClass.getName();
		Set<String> childrenClassNames = _parentToChildrenMap.get(className);
		if (childrenClassNames != null) {
			for (String childClassName: childrenClassNames) {
				Class<T> childClass = loadClass(childClassName);
				if (childClass == null)
					continue;
				if (includeAbstract || !ModifierX.ABSTRACT.isIn(childClass))
					children.add(childClass);
				loadChildClasses(childClass, children, includeAbstract); 
			}
		}
		return children;
	}

	/**
	 * Its parent is the system class loader, so standard loadClass delegation asks that loader
	 * first. findClass then reads the .class bytes through the sibling's getResource and defines
	 * the class in this loader, separate from any copy the sibling holds.
	 */
	static class NonDelegatingClassloader extends ClassLoader {
		private ClassLoader _siblingLoader;

		public NonDelegatingClassloader(ClassLoader siblingLoader) {
			super(getSystemClassLoader());
			this._siblingLoader = siblingLoader;
		}
		
		protected Class<?> findClass(String name) throws ClassNotFoundException {
			try {
				URL resource = _siblingLoader.getResource(name.replace('.', '/') + ".class");
				if (resource != null) {
					byte[] bytes = IOHelper.readFully(resource.openStream());
					return defineClass(name, bytes, 0, bytes.length);
				} else {
					// With no resource found, the ClassLoader base class's findClass throws
					// ClassNotFoundException.
					return super.findClass(name);
				}
			} catch (Exception e) {
				throw ExceptionPropagator.wrap(e);
			}
		}
	}

	/**
	 * Writes this index to the given file, in the format read back by {@link #read(File)}
	 */
	public void write(File file) {
		try {
			Writer writer = new Writer();
			writer._out = new DataOutputStream(file.createOutputStream());
			writer.write();
			writer._out.close();
		} catch (Exception e) {
			throw ExceptionPropagator.wrap(e);
		}
	}

	/**
	 * Replaces all four fields of this index, including _source, with what the file holds.
	 */
	public void read(File file) {
		try {
			Reader reader = new Reader();
			reader._in = new DataInputStream(file.createInputStream());
			reader.read();
			reader._in.close();
		} catch (Exception e) {
			throw ExceptionPropagator.wrap(e);
		}
	}
	
	/**
	 * Keeps a string table: the first occurrence of a string is written as T_STRING plus writeUTF,
	 * and later ones as T_INDEX plus its int position in order of first write. For example,
	 * writing "x.A", then "x.B", then "x.A" again stores the third as index 0.
	 */
	private class Writer {
		private DataOutputStream _out;
		private static final byte T_INDEX = 1;
		private static final byte T_STRING = 2;
		private Map<String, Integer> _strings = MapX.create();

		void write() throws IOException {
			writeObject(_source);
			write(ClasspathIndex.this._annotationToClassnameMap);
			write(ClasspathIndex.this._interfaceToImplementingClassesMap);
			write(ClasspathIndex.this._parentToChildrenMap);
		}

		void writeObject(Object object) throws IOException {
			byte[] serializeObject = IOHelper.serializeObject(object);
			_out.writeInt(serializeObject.length);
			_out.write(serializeObject);
		}

		/**
		 * Writes an int entry count, then each key followed by its set.
		 */
		public void write(Map<String, Set<String>> map) throws IOException {
			_out.writeInt(map.size());
			for (Map.Entry<String,Set<String>> entry: map.entrySet()) {
				write(entry.getKey());
				write(entry.getValue());
			}
		}

		public void write(String string) throws IOException {
			if (_strings.containsKey(string)) {
				// byte 1 followed by the index of a string already written
				_out.write(T_INDEX);
				_out.writeInt(_strings.get(string));
			} else {
				_out.write(T_STRING);
				_out.writeUTF(string);
				// The next index equals the table size, so indexes run 0, 1, 2 in the order
				// strings first appear; Reader rebuilds the same numbering.
				_strings.put(string, _strings.size());
			}
		}

		public void write(Set<String> set) throws IOException {
			_out.writeInt(set.size());
			for (String string: set)
				write(string);
		}
	}

	/**
	 * Must read strings in exactly the order Writer wrote them, because back-references are
	 * positions in the order of first appearance.
	 */
	private class Reader {
		private DataInputStream _in;

		private Map<Integer, String> _strings = MapX.create();

		void read() throws IOException {			
			_source = readObject();
			_annotationToClassnameMap = readMap();
			_interfaceToImplementingClassesMap = readMap();
			_parentToChildrenMap = readMap();
		}
		
		<T> T readObject() throws IOException {
			int length = _in.readInt();
			byte[] bytes = new byte[length];
			_in.readFully(bytes);
			return IOHelper.deserializeObject(bytes);
		}

		public Map<String, Set<String>> readMap() throws IOException {
			int size = _in.readInt();
			Map<String, Set<String>> map = MapX.create();
			for (int i = 0; i < size; i++) {
				String key = readString();
				Set<String> set = readSet();
				map.put(key, set);
			}
			return map;
		}
		
		public String readString() throws IOException {
			// Any type byte other than T_INDEX is read as a literal UTF string and appended to the
			// table.
			int type = _in.readByte();
			if (type == Writer.T_INDEX) {
				return _strings.get(_in.readInt()); 
			} else {
				String string = _in.readUTF();
				_strings.put(_strings.size(), string);
				return string;
			}
		}

		public Set<String> readSet() throws IOException {
			int size = _in.readInt();
			Set<String> set = SetX.create();
			for (int i = 0; i < size; i++) {
				set.add(readString());
			}
			return set;
		}
	}
}
