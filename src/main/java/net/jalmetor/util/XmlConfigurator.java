package net.jalmetor.util;

import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

/**
 * Points the JAXP factory lookups at the Xerces and Xalan implementations through system
 * properties, and can put the previous values back.
 */
public class XmlConfigurator 
	{
	
	private static final Logger logger=LoggerHelper.getLogger(XmlConfigurator.class);

	private static final int PROP_KEY=0;
	private static final int PROP_NEW_VALUE=1;
	private static final int PROP_SAVED_VALUE=2;
	
	private boolean useLog_=true;
	/**
	 * table of [propertyName, new value, old value]
	 * old value is populated by configure(), used by restorePreviousConfiguration()
	 */
	private String[][] properties_=new String[][]
			{
			{"javax.xml.parsers.DocumentBuilderFactory","org.apache.xerces.jaxp.DocumentBuilderFactoryImpl", null},
			{"javax.xml.parsers.SAXParserFactory","org.apache.xerces.jaxp.SAXParserFactoryImpl", null},
			{"javax.xml.transform.TransformerFactory","org.apache.xalan.processor.TransformerFactoryImpl", null},
			};
	
	/**
	 * configures system properties for xml processing, saving the previous values
	 */
	public void configure()
		{
		for (int i=0;i <properties_.length;i++)
			{
			String property=properties_[i][PROP_KEY];
			String value=properties_[i][PROP_NEW_VALUE];
			// Saved before overwriting. Calling configure twice saves this class's own values, so
			// a restore would no longer return to the original settings.
			properties_[i][PROP_SAVED_VALUE]=System.getProperty(property);
			if(useLog_)
				{
				logger.debug("configuring   " + property + "=" + value);
				}
			System.setProperty(property,value);
			}
		}
	
	/**
	 * restores xml properties previously replaced during initialization via a call to configure()
	 */
	public void restorePreviousConfiguration()
		{
		// Meant to follow configure. Without that, every saved value is null and all three
		// properties get removed.
		for (int i=0;i <properties_.length;i++)
			{
			String property=properties_[i][PROP_KEY];
			String value=properties_[i][PROP_SAVED_VALUE];
			if(useLog_)
				{
				logger.debug("restoring configuration   " + property + "=" + value);
				}
			// A property that was unset before configure is removed rather than set, since
			// System.setProperty rejects null values.
			if(value==null)
				{
				System.getProperties().remove(property);
				}
			else
				{
				System.setProperty(property,value);
				}
			}
		}

	//ACCESSORS - MUTATORS ------------------------------------------------------------------------------
	public boolean isUseLog() 
		{return useLog_;}

	public void setUseLog(boolean useLog) 
		{useLog_ = useLog;}
	

	
	//CONSTRUCTORS------------------------------------------------------------------------------
	public XmlConfigurator()
		{
		//does nothing
		}
	
	public XmlConfigurator(boolean useLog)
		{
		useLog_=useLog;
		}
	}
