package net.jalmetor.lang;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import net.jalmetor.collections.ListX;
import net.jalmetor.io.IOHelper;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.newfile.Directory;
import net.jalmetor.newfile.File;
import net.jalmetor.newfile.Path;
import net.jalmetor.newfile.PathIterator;

public class ClassX {
	private static final Logger logger = LoggerHelper.getLogger();

	public static final Class<?>[] ZERO_ELEMENT_ARRAY = new Class<?>[0];

	/**
	 * Maps wrapper to primitive; toPrimitiveMap_ maps primitive to wrapper. void is in neither
	 * map.
	 */
	private static final Map<Class<?>, Class<?>> primitiveMap_ = new HashMap<Class<?>, Class<?>>();
	private static final Map<Class<?>, Class<?>> toPrimitiveMap_ = new HashMap<Class<?>, Class<?>>();

	static {
		addPrimitive(Boolean.class, boolean.class);
		addPrimitive(Byte.class, byte.class);
		addPrimitive(Character.class, char.class);
		addPrimitive(Short.class, short.class);
		addPrimitive(Integer.class, int.class);
		addPrimitive(Long.class, long.class);
		addPrimitive(Float.class, float.class);
		addPrimitive(Double.class, double.class);
	}

	private static void addPrimitive(Class<?> wrapper, Class<?> primitive) {
		primitiveMap_.put(wrapper, primitive);
		toPrimitiveMap_.put(primitive, wrapper);
	}

	public static String getShortName(Object target) {
		// if a class is passed in then strip the package!
		if (target instanceof Class<?>) {
			return getShortName((Class<?>) target);
		}
		return getShortName(target.getClass().getName());
	}

	public static String getShortName(Class<?> clazz) {
		return getShortName(clazz.getName());
	}

	public static String getShortName(String name) {
		// Nested classes keep their binary suffix, for example "java.util.Map$Entry" gives
		// "Map$Entry".
		int pos = name.lastIndexOf('.');
		if (pos >= 0) {
			return name.substring(pos + 1);
		}
		return name;
	}

	public static String getPackageName(String nameWithPackage) {
		int pos = nameWithPackage.lastIndexOf('.');
		if (pos >= 0) {
			return nameWithPackage.substring(0, pos);
		}
		// Classes in the default package give an empty package name.
		return "";
	}

	public static boolean isAssignable(Class<?> from, Class<?> to) {
		// True when `to` can be assigned to a `from` variable, for example (Number.class,
		// Integer.class) gives true.
		if (from.isAssignableFrom(to)) {
			return true;
		}
		else {
			return false;
		}
	}

	public static boolean isParent(Class<?> parentClass, Class<?> childClass) {
		// A class is never its own parent.
		if (parentClass.equals(childClass)) {
			return false;
		}
		if (isAssignable(parentClass, childClass)) {
			return true;
		}
		else {
			return false;
		}
	}

	public static Class<?> getParentType(Class<?> type1, Class<?> type2) {
		if (isAssignable(type1, type2)) {
			return type1;
		}
		if (isAssignable(type2, type1)) {
			return type2;
		}
		// Unrelated types give null.
		return null;
	}

	public static Class<?> getCommonParent(Class<?> type1, Class<?> type2) {
		Class<?> result = getParentType(type1, type2);
		if (result == null) {
			return null;
		}
		return result;
	}

	public static Class<?> getCommonChild(Class<?> type1, Class<?> type2) {
		Class<?> parent = getCommonParent(type1, type2);
		if (parent == type1) {
			return type2;
		}
		if (parent == type2) {
			return type1;
		}
		return null;
	}

	/**
	 * Returns the class itself unless the class is primitive, in which case the
	 * matching wrapper object type is returned. For example returns Integer
	 * given int.
	 */
	public static Class<?> getReferenceClass(Class<?> clazz) {
		if (clazz.isPrimitive()) {
			// void.class is primitive but has no entry, so it gives null.
			return toPrimitiveMap_.get(clazz);
		}
		else {
			return clazz;
		}
	}

	/**
	 * Returns the primitive Class for the wrapper object.
	 */
	public static Class<?> getPrimitiveClass(Class<?> clazz) {
		// Anything other than the eight wrappers, including a primitive class, gives null.
		return primitiveMap_.get(clazz);
	}

	/**
	 * Chases the hierarchy to find the named field.
	 */
	public static Field getField(Class<?> clazz, String fieldName) {
		// Subclass fields are searched first, so they shadow superclass fields of the same name.
		// Interfaces are not searched.
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			if (field.getName().equals(fieldName)) {
				return field;
			}
		}
		if (clazz.getSuperclass() != null) {
			return getField(clazz.getSuperclass(), fieldName);
		}
		return null;
	}

	/**
	 * Get the value of a field.
	 */
	public static <T> T getFieldValue(Object instance, String fieldName) {
		try {
			// If no field matches, getField returns null and the next line fails. That failure is
			// wrapped like any other.
			Field field = getField(instance.getClass(), fieldName);
			field.setAccessible(true);
			return (T) field.get(instance);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the location of where the passed in class is loaded from. If it
	 * is a jar file the directory containing the jar file is returned,
	 * otherwise the classpath root directory of the passed in class is returned.
	 */
	public static Directory getJarOrClassLocation(Class<?> clazz) {
		try {
			String classFilename = clazz.getName().replace('.', '/') + ".class";
			// Classes loaded by the bootstrap loader have a null class loader, so this throws for
			// them.
			URL classUrl = clazz.getClassLoader().getResource(classFilename);
			String s = classUrl.toExternalForm();
			if (s.startsWith("jar:file:/")) {
				// For example, "jar:file:/lib/x.jar!/a/B.class" loses "jar:" at the front and
				// "!/a/B.class" at the end, which leaves "file:/lib/x.jar". The 2 is the length of
				// "!/".
				s = s.substring("jar:".length(), s.length() - classFilename.length() - 2);
				classUrl = new URL(s);
				return new File(classUrl).getParent();
			}
			// For example, "file:/classes/a/B.class" becomes "file:/classes/".
			s = s.substring(0, s.length() - classFilename.length());
			classUrl = new URL(s);
			return new Directory(classUrl);
		}
		catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Extracts the jar or directory from a url
	 */
	public static String getJarOrDirectory(URL url, String classFilename) {
		String fullString = url.toExternalForm();
		String jarFilename;
		if (fullString.startsWith("jar:file:/")) {
			jarFilename = fullString.substring("jar:".length(), fullString.length() - classFilename.length() - 2);
		}
		else {
			jarFilename = fullString.substring(0, fullString.length() - classFilename.length());
		}
		return jarFilename;
	}

	/**
	 * Get all fields, including fields on superclasses
	 */
	public static List<Field> getFields(Class<?> clazz) {
		List<Field> result = new ArrayList<Field>();
		// The list holds subclass fields before superclass fields, and includes private and static
		// fields.
		loadDeclaredFields(clazz, result, true);
		return result;
	}

	/**
	 * Load all declared fields from the hierarchy
	 */
	private static void loadDeclaredFields(Class<?> clazz, List<Field> fields, boolean followHierarchy) {
		Field[] declaredFields = clazz.getDeclaredFields();
		for (Field field : declaredFields) {
			fields.add(field);
		}
		if (followHierarchy && clazz.getSuperclass() != null) {
			loadDeclaredFields(clazz.getSuperclass(), fields, true);
		}
	}

	/**
	 * Get all methods, including methods on superclasses
	 */
	public static List<Method> getMethods(Class<?> clazz) {
		List<Method> result = new ArrayList<Method>();
		// Every level contributes its declared methods, so an overridden signature appears once
		// per declaring class.
		loadDeclaredMethods(clazz, result, true);
		return result;
	}

	/**
	 * Load all declared methods from the hierarchy
	 */
	private static void loadDeclaredMethods(Class<?> clazz, List<Method> methods, boolean followHierarchy) {
		Method[] declaredMethods = clazz.getDeclaredMethods();
		for (Method method : declaredMethods) {
			methods.add(method);
		}
		if (followHierarchy && clazz.getSuperclass() != null) {
			loadDeclaredMethods(clazz.getSuperclass(), methods, true);
		}
	}

	public static List<Class<?>> getClassesInPackage(Class<?> clazz) {
		return getClassesInPackage(clazz, false);
	}

	public static List<Class<?>> getClassesInPackage(Class<?> clazz, boolean recursive) {
		List<Class<?>> classes = ListX.create();
		try {
			Path<?> location = ClassX.getClasspathRoot(clazz, clazz.getClassLoader());
			String currentPackage = clazz.getPackage().getName();
			String packageDir = currentPackage.replace(".", "/");
			if (location instanceof File) {
				JarFile jarFile = new JarFile(location.asFile());
				Enumeration<JarEntry> e = jarFile.entries();
				while (e.hasMoreElements()) {
					JarEntry current = e.nextElement();
					if (current.getName().startsWith(packageDir) && current.getName().endsWith(".class")) {
						String className = current.getName();
						className = className.substring(0, className.length() - ".class".length());
						className = className.replace("/", ".");

						String candadatePackage = getPackageName(className);
						boolean match = (recursive && (candadatePackage + ".").startsWith(currentPackage + ".")) ||
								(!recursive && candadatePackage.equals(currentPackage));

						if (match) {
							try {
								// Classes that fail to load are left out silently. They are loaded
								// through the context loader, not through the loader that located
								// the package.
								Class<?> candidate = Thread.currentThread().getContextClassLoader().loadClass(className);
								classes.add(candidate);
							}
							catch (Exception e2) {
							}
						}

					}
				}
				jarFile.close();
			}
			else if (location instanceof Directory) {
				Directory topLevelDirectory = (Directory) location;
				Directory directory = new Directory((Directory) location, packageDir);
				List<Directory> directoriesToCheck = ListX.create();
				directoriesToCheck.add(directory);
				if (recursive) {
					PathIterator it = new PathIterator(directory);
					Iterator<Directory> subDirectories = it.iterateDirectory();
					while (subDirectories.hasNext()) {
						Directory subDirectory = subDirectories.next();
						directoriesToCheck.add(subDirectory);
					}
				}
				for (Directory currentDirectory : directoriesToCheck) {
					// The package name comes from the directory path relative to the root, with
					// both separator styles turned into dots.
					String currentPackage2 = currentDirectory.getPathRelativeTo(topLevelDirectory).replace("/", ".")
							.replace("\\", ".");
					for (File file : currentDirectory.files()) {
						if (file.getExtension().equalsIgnoreCase("class")) {
							// Nested class files keep their "$" names, for example "Outer$Inner".
							String className = currentPackage2 + "." + file.getBaseFilename();
							try {
								Class<?> candidate = Thread.currentThread().getContextClassLoader().loadClass(className);
								classes.add(candidate);
							}
							catch (Exception e2) {
							}
						}
					}
				}
			}
			else {
				throw new RuntimeException("don't know how to handle path type " + location.getClass());
			}
			return classes;
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns either a Directory or a File, depending on what the class is
	 * loaded from. If the code is loaded from a directory then it is a
	 * Directory, otherwise it is a zip file (java, jar or war files are treated
	 * as the same)
	 */
	public static Path<?> getClasspathRoot(Class<?> clazz, ClassLoader classLoader) {
		if (classLoader == null) {
			// A null loader falls back to the thread's context loader.
			classLoader = Thread.currentThread().getContextClassLoader();
		}
		try {
			String classFilename = clazz.getName().replace('.', '/') + ".class";
			// A class the loader cannot find makes getResource return null, and the resulting
			// exception is wrapped below.
			String classUrl = classLoader.getResource(classFilename).toExternalForm();
			int index = classUrl.length() - classFilename.length();
			String path = classUrl.substring(0, index);

			if (path.startsWith("jar:file:/")) {
				// Strips "jar:" and the trailing "!/", so "jar:file:/lib/x.jar!/" gives
				// "file:/lib/x.jar".
				path = path.substring("jar:".length(), path.length() - 2);
				return new File(new URL(path));
			}
			else if (path.startsWith("file:/")) {
				return new Directory(new URL(path));
			}
			else {
				// Any scheme other than jar:file or file is rejected.
				throw new RuntimeException("don't know how to handle url " + path);
			}
		}
		catch (Exception e) {
			throw ExceptionPropagator.wrap(e);
		}
	}

	/**
	 * Loads a class from the context loader.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Class<T> load(String classname) {
		try {
			return (Class<T>) Thread.currentThread().getContextClassLoader().loadClass(classname);
		}
		catch (Exception e) {
			throw ExceptionPropagator.wrap(e);
		}
	}

	/**
	 * Returns the classpath filename of the class.
	 */
	public static String getFilename(Class<?> clazz) {
		return getFilename(clazz.getName());
	}

	/**
	 * Returns the classpath filename of the given class name.
	 */
	public static String getFilename(String classname) {
		return classname.replace('.', '/') + ".class";
	}

	/**
	 * Returns the classpath filename of the sources of the given class.
	 */
	public static String getSourceFilename(Class<?> clazz) {
		return getSourceFilename(clazz.getName());
	}

	/**
	 * Returns the classpath filename of the sources of the given class name.
	 */
	public static String getSourceFilename(String classname) {
		return classname.replace('.', '/') + ".java";
	}

	/**
	 * Gets all resources matching the given name, from all levels of the
	 * classpath.
	 */
	public static List<URL> getResources(String name) {
		List<URL> resources = ListX.create();
		ClassLoader classLoader = getContextClassLoader();
		try {
			Enumeration<URL> enumeration = classLoader.getResources(name);
			while (enumeration.hasMoreElements()) {
				resources.add(enumeration.nextElement());
			}
		}
		catch (Exception e) {
			// Failures are logged at debug level only. Whatever was collected before the failure
			// is still returned.
			logger.debug("error getting resources for {} using classloader {}", name, classLoader, e);
		}
		return resources;
	}

	/**
	 * Returns the context classloader of the current thread.
	 */
	static ClassLoader getContextClassLoader() {
		return Thread.currentThread().getContextClassLoader();
	}

	/**
	 * Finds a resource given the name. Uses the context classloader of the
	 * current thread. Returns null if the resource cannot be found.
	 */
	public static URL getResource(String name) {
		return Thread.currentThread().getContextClassLoader().getResource(name);
	}

	/**
	 * Finds a resource given the name. Uses the classloader of the source
	 * object, falling back to the context classloader. If it cannot be found
	 * an exception is thrown.
	 */
	public static URL getResource(Object source, String name) {
		// The source's own loader is tried first, and the context loader is the fallback.
		URL url = source.getClass().getClassLoader().getResource(name);
		if (url == null) {
			url = Thread.currentThread().getContextClassLoader().getResource(name);
		}
		if (url == null) {
			throw new RuntimeException("unable to find resource " + name);
		}
		return url;
	}

	public static InputStream getResourceAsStream(String name) {
		return Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
	}

	public static String getResourceAsString(String name) {
		// Decodes with the platform default charset. A missing resource gives a null stream, and
		// the reader constructor then throws.
		return IOHelper.readFully(new InputStreamReader(getResourceAsStream(name)));
	}

	public static <T> T newInstance(Class<?> clazz) {
		try {
			return (T) clazz.newInstance();
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static <T> Class<T> getParameterizedType(Class<?> clazz) {
		return getParameterizedType(clazz, 0);
	}

	@SuppressWarnings("unchecked")
	public static <T> Class<T> getParameterizedInterface(Class<?> clazz, Class<?> requiredInterface) {
		Type[] types = clazz.getGenericInterfaces();
		for (Type type : types) {
			if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == requiredInterface) {
				ParameterizedType parameterizedType = (ParameterizedType) type;
				// Returns the first type argument of requiredInterface where clazz declares it
				// directly.
				return (Class<T>) extractTypeFromActualTypeArgument(parameterizedType.getActualTypeArguments()[0]);
			}
		}
		return null;
	}

	public static Class<?> extractTypeFromActualTypeArgument(Object actualTypeArgument) {
		// A type variable or wildcard gives null.
		if (actualTypeArgument instanceof Class) {
			return (Class<?>) actualTypeArgument;
		}
		else if (actualTypeArgument instanceof ParameterizedType) {
			// A parameterized argument gives its raw type, for example List<String> gives List.
			return (Class<?>) ((ParameterizedType)actualTypeArgument).getRawType();
		}
		return null;
	}

	public static <T> Class<T> getParameterizedType(Class<?> clazz, int parameter) {
		// Only the direct superclass is examined. For example, class A extends Base<String> gives
		// String for parameter 0. An index past the last argument throws.
		Type type = clazz.getGenericSuperclass();
		if (type instanceof ParameterizedType) {
			ParameterizedType parameterizedType = (ParameterizedType) type;
			return (Class<T>) extractTypeFromActualTypeArgument(parameterizedType.getActualTypeArguments()[parameter]);
		}
		else {
			return null;
		}
	}
	
	public static <T> T newInstance(String className){
		try{
			return (T)ClassX.load(className).newInstance();
		}
		catch(Exception e){
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Returns the annotation of the class, or an instantiated default
	 * annotation if applyDefaults is true and the annotation is not supplied.
	 */
	public static <T extends Annotation> T getAnnotation(Class<?> clazz, Class<T> annotationClass, boolean applyDefaults){
		Annotation annotation = clazz.getAnnotation(annotationClass);
		if (applyDefaults && annotation == null){
			annotation = createDefaultAnnotationInstance(annotationClass);
		}
		return (T)annotation;
	}

	public static <T> T createDefaultAnnotationInstance(final Class<T> annotationClass){
		return (T)Proxy.newProxyInstance(annotationClass.getClassLoader(), new Class<?>[] { annotationClass }, new InvocationHandler(){
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				// Every call, including Object methods, answers with the element's declared
				// default. It answers null where there is no default.
				return method.getDefaultValue();
			}
		});
	}
	
    public static Method getMethod(Class<?> clazz, String name, Class<?> ... parameterTypes){
    	try{
    		return clazz.getMethod(name, parameterTypes);
    	}
    	catch(Exception e){
    		// Any lookup failure gives null. Only public methods, including inherited ones, are
    		// found.
    		return null;
    	}
    }
}
