/*
 * Reads META-INF/version.properties files from the classpath and exposes their build and revision
 * properties, with "unknown" when a property is absent. Instances come from
 * getAllVersioningResources, one per such file visible to a class loader. They also come from
 * getVersioning, which finds the file beside a given class and caches the result per class. init
 * reads the file once into memory, parses it as properties and keeps a display copy for
 * getInfoString and the logging methods.
 */
package net.jalmetor.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.jalmetor.collections.CollectionX;
import net.jalmetor.collections.ListX;
import net.jalmetor.io.BytesBuilder;
import net.jalmetor.lang.ClassX;
import net.jalmetor.lang.ExceptionPropagator;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

public class Versioning
	{
	
	private static final String VersioningFile="META-INF/version.properties";
	private static final Logger logger= LoggerHelper.getLogger();
	private static final String INDENT="   ";
	/**
	 * Filled by getVersioning; an entry is stored even when loading failed, so each class is only
	 * tried once.
	 */
	private static final Map<Class, Versioning> versionCache_= new HashMap<Class, Versioning>();
	
	private Properties properties_;
	private Class clazz_;
	private String versionDotPropsAsString_;
	private URL versionDotPropsUrl_;
	private String classpathEntry_;
	
	/**
	 * Leaves every getter at its "unknown" default and makes getInfoString report no additional
	 * info.
	 */
	public Versioning()
		{
		properties_=new Properties();
		}
	
	/**
	 * Failures propagate to the caller; getAllVersioningResources logs them and skips that file.
	 */
	private Versioning(URL versionDotPropsUrl) throws Exception
		{
		versionDotPropsUrl_=versionDotPropsUrl;
		init();
		}
	
	/**
	 * Finds the file in the same jar or directory as the class by removing the class's resource
	 * name from its URL and appending META-INF/version.properties. For example,
	 * jar:file:/app.jar!/net/jalmetor/X.class becomes
	 * jar:file:/app.jar!/META-INF/version.properties, which init then reads.
	 */
	private Versioning(Class clazz)
		{
		try
			{
			properties_=new Properties();
			
			String filename=clazz.getName().replace('.', '/') + ".class";
			String path= clazz.getClassLoader().getResource(filename).toExternalForm();
			URL directory = new URL( path.substring( 0, path.length() - filename.length() ) );
			
			versionDotPropsUrl_=new URL(directory.toExternalForm() + VersioningFile);
			init();
			}
		catch(Exception e)
			{
			// Any failure, including a class with no resource URL, leaves properties_ empty so the
			// getters return "unknown".
			logger.warn("unable to load versioning for {}", clazz.getName());
			}
		
		}
	
	private void init() throws Exception
		{
		properties_=new Properties();
		
		InputStream fileInputStream=versionDotPropsUrl_.openStream();
		
		// The stream is read once into memory so the same bytes can be parsed as properties and
		// then read again line by line.
		BytesBuilder builder = new BytesBuilder(fileInputStream);
		
		properties_.load(new ByteArrayInputStream(builder.asBytes()));
		
		classpathEntry_ = ClassX.getJarOrDirectory(versionDotPropsUrl_, VersioningFile);
		
		BufferedReader reader= new BufferedReader(new InputStreamReader(new ByteArrayInputStream(builder.asBytes())));
		String line;
		StringBuilder b=new StringBuilder();
		while((line=reader.readLine())!=null)
			{
			// svn_info is hex-encoded and read through getSvnInfo, so it is left out of the
			// display text along with the uncommitted-files lines.
			if(line.startsWith("svn_info") || line.startsWith("svn_uncommitted_files"))
				{
				continue;
				}
			// Comment lines keep their text but lose the leading #.
			if(line.startsWith("#"))
				{
				line=line.substring(1);
				}
			b.append(INDENT);
			b.append(line);
			b.append("\n");
			}
		versionDotPropsAsString_=b.toString();
		
		fileInputStream.close();
		}
	
	public String getVersion()
		{
		return properties_.getProperty("version_number", "unknown");
		}
	
	public String getBuildDate()
		{
		return properties_.getProperty("build_date", "unknown");
		}
	
	public String getBuildMachine()
		{
		return properties_.getProperty("build_machine", "unknown");
		}
	
	public String getSvnRevisionNumber()
		{
		return properties_.getProperty("svn_revision", "unknown");
		}
	
	public String getSvnUrl()
		{
		return properties_.getProperty("svn_url", "unknown");
		}

	public String getSvnInfo()
		{
		return getHexDecodedProperty("svn_info");
		}
	


	/**
	 * Returns a message rather than null when the property is missing or fails to decode, so
	 * callers can print the result directly.
	 */
	private String getHexDecodedProperty(String propertyName)
		{
		String value=properties_.getProperty(propertyName);
		if(value==null)
			{
			return "property " + propertyName + " not found.";
			}
		
		String ret=null;
		try
			{
			if(value!=null)
				{
				// The decoded bytes become a String using the platform default charset.
				ret=new String(Crypto.hexStringToByteArray(value));
				}
			}
		catch(RuntimeException e)
			{
			ret="error decoding property " + propertyName;
			logger.error(ret, e);
			}
		
		return ret;
		}

	
	public String getInfoString()
		{
		StringBuilder b=new StringBuilder();
		b.append("versioning info");
		b.append("\n");
		
		b.append(INDENT);
		b.append("classpathEntry =" + classpathEntry_);
		b.append("\n");
		
		b.append(INDENT);
		b.append("versionDotPropsUrl = " + versionDotPropsUrl_);
		b.append("\n");
		// Null when init never finished, as with the public constructor or a failed load.
		if(versionDotPropsAsString_==null)
			{
			b.append(INDENT);
			b.append("no additional version info");
			}
		else
			{
			b.append(versionDotPropsAsString_);
			}
		
		return b.toString();
		}
	
	public void logInfo()
		{
		logger.info(getInfoString());
		}
	
	public void outputInfo(PrintWriter writer)
		{
		writer.println(getInfoString());
		writer.println();
		}
	
	public Properties getProperties()
		{
		return properties_;
		}
	
	public static void logAllVersioningFound()
		{
		logAllVersioningFound(Thread.currentThread().getContextClassLoader());
		}
	
	public static void logAllVersioningFound(ClassLoader loader)
		{
		boolean found=false;
		// A null loader falls back to the thread's context class loader.
		for(Versioning versioning:getAllVersioningResources(loader!=null ? loader : Thread.currentThread().getContextClassLoader()))
			{
			versioning.logInfo();
			found=true;
			}
		if(!found)
			{
			logger.info("no versioning info found");
			}
		}
	
	public static List<Versioning> getAllVersioningResources(ClassLoader loader)
		{
		try
			{
			List<Versioning> ret=ListX.create();
			// Yields one Versioning per version.properties across all jars and directories; a file
			// that fails to load is logged and skipped, not fatal.
			for(URL url:CollectionX.collect(loader.getResources(VersioningFile)))
				{
				try
					{
					ret.add(new Versioning(url));
					}
				catch (Exception e)
					{
					logger.warn("unable to load versioning info from {}", url, e);
					}
				
				}
			return ret;
			}
		catch (Exception e)
			{
			// Only a failure of getResources itself reaches this handler.
			throw ExceptionPropagator.wrap(e);
			}
		
		}
	
	public static final Versioning getVersioning(Class clazz)
		{
		// The first call for a class builds and caches its Versioning; later calls return that
		// same object.
		Versioning versioning=versionCache_.get(clazz);
		if(versioning==null)
			{
			versioning=new Versioning(clazz);
			versionCache_.put(clazz, versioning);
			}
		return versioning;
		}
	}
