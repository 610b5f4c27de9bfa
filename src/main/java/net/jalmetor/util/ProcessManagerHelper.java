/*
 * Reads the processmanager.* system properties; any set appName, even an empty one, counts as
 * running under the process manager.
 */
package net.jalmetor.util;

public class ProcessManagerHelper
	{
	
	public static boolean isRunningInProcessManager()
		{
		return(getAppName() !=null); 
		}
	
	public static String getAppName()
		{
		return System.getProperty("processmanager.appName");
		}
	
	public static String getAppSuffix()
		{
		return System.getProperty("processmanager.appSuffix");
		}
	
	}
