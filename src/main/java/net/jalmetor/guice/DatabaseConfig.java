/*
 * Holds database connection settings, PostgreSQL by default, read from database.xml in the
 * configuration directory, and turns them into a DBCP pooled DataSource. getJdbcUrl builds the
 * URL, asDbcpProperties merges it with the driver, the credentials and the nested pool settings,
 * and createDataSource hands those properties to DBCP. When sqlLogging is on, the URL gets a
 * jdbc:log4 prefix and the driver becomes the log4jdbc spy.
 */
package net.jalmetor.guice;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.Properties;

import javax.sql.DataSource;

import net.jalmetor.guice.bootstrap.ConfigurationDirectory;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.newfile.Directory;
import net.jalmetor.newfile.File;
import net.jalmetor.xstream.XmlSerializableConfig;
import net.sf.log4jdbc.DriverSpy;

import org.apache.commons.dbcp.BasicDataSourceFactory;

@Singleton
@XStreamAlias("database")
public class DatabaseConfig extends XmlSerializableConfig {
  /**
   * transient keeps the logger out of the serialized configuration.
   */
  private final transient Logger logger = LoggerHelper.getLogger();

  /**
   * When null, the URL is assembled from protocol, host, port and database; when set, it replaces
   * all four.
   */
  private String jdbcUrl = null;
  private String host = "localhost";
  private int port = 5432;
  private String protocol = "jdbc:postgresql:";
  private String driver = "org.postgresql.Driver";
  private String database = "mydb";
  private String user = "postgres";
  private String password = "CHANGE_ME";
  private DatabasePoolConfig poolConfig = new DatabasePoolConfig();
  private boolean sqlLogging = true;

  public DatabaseConfig() {
  }
 
  @Inject
  public DatabaseConfig(ConfigurationDirectory directory) {
  	this(directory.get());
  }
  
  /**
   * Hands database.xml in the given directory to the inherited load, then passes a fresh
   * default-valued instance to saveSample.
   */
  public DatabaseConfig(Directory directory) {
  	load(new File(directory, "database.xml"));
  	saveSample(new DatabaseConfig());
  }
  
  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public boolean getSqlLogging() {
    return sqlLogging;
  }

  public void setSqlLogging(boolean sqlLogging) {
    this.sqlLogging = sqlLogging;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public String getDatabase() {
    return database;
  }

  public void setDatabase(String database) {
    this.database = database;
  }

  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public DatabasePoolConfig getPoolConfig() {
    return poolConfig;
  }

  public void setPoolConfig(DatabasePoolConfig poolConfig) {
    this.poolConfig = poolConfig;
  }

  public String getJdbcUrl() {
    if (jdbcUrl == null) {
      String prot = getSqlLogging() ? "jdbc:log4" + protocol : protocol;
      return prot+"//" + host + ":" + port + "/" + database;
    }
    else {
      // A configured url gets the same prefix unless it already has it.
      return getSqlLogging() && !jdbcUrl.startsWith("jdbc:log4") ? "jdbc:log4" + jdbcUrl : jdbcUrl;
    }
  }
  
  public void setJdbcUrl(String jdbcUrl) {
    this.jdbcUrl = jdbcUrl;
  }

  public Properties asDbcpProperties() {
    Properties result = new Properties();
    result.put("url", getJdbcUrl());
    if (getSqlLogging()) {
      // The spy driver takes the place of the configured driver class, which is then not passed to
      // DBCP.
      result.put("driverClassName", DriverSpy.class.getName());
    }
    else {
      result.put("driverClassName", driver);
    }
    // Properties rejects null values, so a null user or password makes put throw
    // NullPointerException.
    result.put("username", getUser());
    result.put("password", getPassword());
        
    // Pool keys are added last; none of them shares a name with the four connection keys above.
    result.putAll(poolConfig.asDbcpProperties());
    logger.info("using jdbc url {}", getJdbcUrl());
    return result;
  }

  public String getDriver() {
    return driver;
  }
  
  /**
   * create a data source based on this config
   */
  public DataSource createDataSource() {
    try {
      logger.info("connecting to {}", getJdbcUrl());
      // Each call builds a new pool, and any checked failure from DBCP is rethrown wrapped in a
      // RuntimeException.
      return BasicDataSourceFactory.createDataSource(asDbcpProperties());
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
