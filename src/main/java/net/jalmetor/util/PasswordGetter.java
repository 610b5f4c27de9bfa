/*
 * Loads passwords.txt and then build.properties into one shared Properties table on first use of
 * the class; get returns null for a key in neither file.
 */
package net.jalmetor.util;

import java.util.Properties;

import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.newfile.File;

public class PasswordGetter
	{
	
	static final Properties _properties = new Properties();
	
	static
		{
		File file=new File("passwords.txt");
		if(file.exists())
			{
			try
				{
				_properties.load(file.createInputStream());
				}
			catch(Exception e)
				{
				LoggerHelper.getLogger().error(e);
				}
			}
		// Loaded second, so a key present in both files takes its build.properties value; a
		// missing file is skipped and a failed load is only logged.
		file=new File("build.properties");
		if(file.exists())
			{
			try
				{
				_properties.load(file.createInputStream());
				}
			catch(Exception e)
				{
				LoggerHelper.getLogger().error(e);
				}
			}
		}
	
	public static String get(String key)
		{
		return _properties.getProperty(key);
		}
	
	
	}
