/*
 * Binds a configuration object to an XML file: load reads the file into this same instance through
 * an XStream set up from the runtime class's annotations, and save writes the instance back. load
 * must run first, since it sets the file that save, reloadConfig and getSampleConfigFile use. A
 * missing file is created from the current field values.
 */
package net.jalmetor.xstream;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.util.concurrent.ScheduledFuture;

import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.newfile.File;

/**
 * A basic xml config based on Model3 and XStream annotation usage
 */
public class XmlSerializableConfig
{
  /** set transient so logger doesn't get serialized */
  private final transient Logger logger = LoggerHelper.getLogger();

  private transient long _configFileTimestamp;
  private transient File _configFile;
  private transient ScheduledFuture<?> _reloadConfigTask;

  public File getConfigFile()
  {
    return _configFile;
  }

  public File getSampleConfigFile()
  {
    // The sample sits beside the config file with .sample appended, e.g. app.xml gives
    // app.xml.sample.
    return new File(getConfigFile().getParent(), getConfigFile().getName() + ".sample");
  }

  public String asXml()
  {
    return createXStreamer().toXML(this);
  }

  public void save()
  {
    getConfigFile().write(asXml());

    logger.info("config saved to {}", getConfigFile().getCanonicalPath());
  }

  public void saveSample(XmlSerializableConfig sampleConfig)
  {
    try
    {
      getSampleConfigFile().write(sampleConfig.asXml());
      logger.debug("sample config saved to {}", getSampleConfigFile().getCanonicalPath());
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  /** only reload if file modification time has changed */
  public void reloadConfig()
  {
    // Compares the file's modification time with the one recorded by the last successful load, so
    // an unchanged file is not parsed again.
    if (_configFile.exists() && _configFile.getLastModified().inMillis() != _configFileTimestamp)
    {
      load(_configFile);
    }
  }

  public void load(File configFile)
  {
    _configFile = configFile;

    if (_configFile.exists())
    {
      if (_reloadConfigTask != null)
      {
        _reloadConfigTask.cancel(true);
        _reloadConfigTask = null;
      }
      logger.debug("loading config from {}", configFile.getCanonicalPath());
      loadFromXmlImpl(getConfigFile().readText(), getConfigFile().getCanonicalPath());

      _configFileTimestamp = _configFile.getLastModified().inMillis();
    }
    else
    {
      logger.info("config file {} not found creating a default config file", configFile.getCanonicalPath());
      // No file yet, so the current in-memory values become the default config on disk.
      save();
    }
  }

  public void loadFromXml(String xml)
  {
    loadFromXmlImpl(xml, "raw-xml");
  }

  protected void loadFromXmlImpl(String xml, String context)
  {
    M3XStreamer.setContext(context);
    // Fills the existing instance rather than building a new one; readResolve below returns this
    // so that object is kept.
    createXStreamer().fromXML(xml, this);
    logger.trace("config loaded from = {}  using xml=\n{}", context, xml);
  }

  Object readResolve()
  {
    return this;
  }

  protected XStream createXStreamer()
  {
    M3XStreamer streamer = new M3XStreamer(new ForgivingReflectionProvider(), new DomDriver());

    streamer.processAnnotations(getClass());

    return streamer;
  }
}
