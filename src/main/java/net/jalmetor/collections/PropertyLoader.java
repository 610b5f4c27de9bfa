/*
 * Finds and loads one standard-format properties file for a key, trying key-override.properties
 * and then key.properties in sourceDir, and then key.properties as a classpath resource. The
 * chosen source is logged and read into the caller's Properties, which is returned. If no source
 * is found, a RuntimeException is logged as fatal and thrown.
 */
package net.jalmetor.collections;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import net.jalmetor.lang.ExceptionPropagator;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.newfile.Directory;
import net.jalmetor.newfile.File;

public class PropertyLoader {

	private static Logger logger = LoggerHelper.getLogger(PropertyLoader.class);

	/**
	 * 
	 * @param key
	 *            string used to look up the resource file. The file is
	 *            resolved in the following sequence: 1) name-override.properties
	 *            on disk
	 * 
	 *            2) name.properties on disk. 3) name.properties on classpath.
	 *            (Properties on the classpath do not have overrides)
	 * 
	 * 
	 */

	public static Object loadProperties(Directory sourceDir, String key,
			Properties props) {
		try {

			String resourceBasename = key;
			String sourceDirDesc = "";
			// A null sourceDir skips both disk checks and goes straight to the classpath.
			if (sourceDir != null) {
				sourceDirDesc = "dir=" + sourceDir.getCanonicalPath();
			}

			logger.debug("loading properties for {}    {}", key, sourceDirDesc);

			String resourceName = resourceBasename + ".properties";
			String resourceNameOverride = resourceBasename
				+ "-override.properties";
			File overrideFile = sourceDir == null ? null : new File(sourceDir, resourceNameOverride);
			File propertiesFile = sourceDir == null ? null : new File(sourceDir, resourceName);

			Object source = null;
			InputStream in = null;

			// Only one source is read: an override file replaces the base file rather than merging
			// over it, and entries already in props stay unless the file redefines them.
			if (overrideFile != null && overrideFile.exists()) {
				in = overrideFile.createInputStream();
				source = overrideFile;
			}
			else if (propertiesFile != null && propertiesFile.exists()) {
				in = propertiesFile.createInputStream();
				source = propertiesFile;
			}
			else { // check the classpath.
				ClassLoader classLoader = PropertyLoader.class
					.getClassLoader();
				// Uses this class's loader, so a name without a slash resolves at the classpath
				// root.
				URL resource = classLoader.getResource(resourceName);
				if (resource == null) {
					RuntimeException ex = new RuntimeException(
						"unable to find properties file " + resourceName
							+ " for " + key);
					logger.fatal("", ex);
					throw ex;
				}
				source = resource;
				in = classLoader.getResourceAsStream(resourceName);
			}
			// Now we have an InputStream.

			logger.info("loading properties for " + key + " from " + source);
			// Properties.load reads ISO 8859-1 text with the standard escape rules, not the
			// heading syntax of PropertiesX.
			props.load(in);
			return props;

		}
		catch (FileNotFoundException ex) {
			throw ExceptionPropagator.wrap(ex);
		}
		catch (IOException ex) {
			throw ExceptionPropagator.wrap(ex);
		}
	}

}
