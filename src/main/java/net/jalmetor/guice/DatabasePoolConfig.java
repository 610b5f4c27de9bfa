/*
 * Holds the connection-pool settings nested inside the database configuration and converts them
 * into the Properties that DBCP's BasicDataSourceFactory reads. Each field is written under a key
 * of its own name. Durations are kept as TimeDuration and turned into numbers only in
 * asDbcpProperties.
 */
package net.jalmetor.guice;

import java.util.Properties;

import net.jalmetor.lang.StringX;
import net.jalmetor.lang.TimeDuration;

public class DatabasePoolConfig {
  private int maxActive = 20;

  private boolean testWhileIdle = true;

  private boolean testOnReturn = true;

  private boolean testOnBorrow = true;

  /**
   * Stored as a duration; the Millis in the name refers to the unit it is written out in.
   */
  private TimeDuration timeBetweenEvictionRunsMillis = new TimeDuration("10 minutes");

  private boolean poolPreparedStatements = true;

  private boolean defaultAutoCommit = true;

  private int initialSize = 1;

  private TimeDuration maxWait = new TimeDuration("3 seconds");

  /**
   * Empty by default, which leaves the key out of the properties so that DBCP applies its own
   * default.
   */
  private String validationQuery = "";

  private boolean logAbandoned = false;

  private boolean removeAbandoned = false;

  /**
   * Written out in whole seconds, unlike the other two durations, which go out in milliseconds.
   */
  private TimeDuration removeAbandonedTimeout = new TimeDuration("30 minutes");
  
  public int getMaxActive() {
    return maxActive;
  }

  public void setMaxActive(int maxActive) {
    this.maxActive = maxActive;
  }

  public boolean isTestWhileIdle() {
    return testWhileIdle;
  }

  public void setTestWhileIdle(boolean testWhileIdle) {
    this.testWhileIdle = testWhileIdle;
  }

  public boolean isTestOnReturn() {
    return testOnReturn;
  }

  public void setTestOnReturn(boolean testOnReturn) {
    this.testOnReturn = testOnReturn;
  }

  public boolean isTestOnBorrow() {
    return testOnBorrow;
  }

  public void setTestOnBorrow(boolean testOnBorrow) {
    this.testOnBorrow = testOnBorrow;
  }

  public TimeDuration getTimeBetweenEvictionRunsMillis() {
    return timeBetweenEvictionRunsMillis;
  }

  public void setTimeBetweenEvictionRunsMillis(TimeDuration timeBetweenEvictionRunsMillis) {
    this.timeBetweenEvictionRunsMillis = timeBetweenEvictionRunsMillis;
  }

  public boolean isPoolPreparedStatements() {
    return poolPreparedStatements;
  }

  public void setPoolPreparedStatements(boolean poolPreparedStatements) {
    this.poolPreparedStatements = poolPreparedStatements;
  }

  public boolean isDefaultAutoCommit() {
    return defaultAutoCommit;
  }

  public void setDefaultAutoCommit(boolean defaultAutoCommit) {
    this.defaultAutoCommit = defaultAutoCommit;
  }

  public int getInitialSize() {
    return initialSize;
  }

  public void setInitialSize(int initialSize) {
    this.initialSize = initialSize;
  }

  public TimeDuration getMaxWait() {
    return maxWait;
  }

  public void setMaxWait(TimeDuration maxWait) {
    this.maxWait = maxWait;
  }

  public String getValidationQuery() {
    return validationQuery;
  }

  public void setValidationQuery(String validationQuery) {
    this.validationQuery = validationQuery;
  }

  /**
   * Properties.getProperty ignores values that are not Strings, so each value is put as a string
   * built with "" + value; for example maxActive 20 becomes "20".
   */
  public Properties asDbcpProperties() {
    Properties result = new Properties();
    result.put("maxActive", "" + maxActive);
    result.put("testWhileIdle", "" + testWhileIdle);
    result.put("testOnReturn", "" + testOnReturn);
    result.put("testOnBorrow", "" + testOnBorrow);
    // The duration setters must not be given null, or this line throws NullPointerException.
    result.put("timeBetweenEvictionRunsMillis", "" + timeBetweenEvictionRunsMillis.inMilliseconds());
    result.put("poolPreparedStatements", "" + poolPreparedStatements);
    result.put("defaultAutoCommit","" + defaultAutoCommit);
    result.put("initialSize", "" + initialSize);
    result.put("maxWait", "" + maxWait.inMilliseconds());
    // isNotBlank leaves out whitespace-only text too, not only the empty default.
    if (StringX.isNotBlank(validationQuery)) {
      result.put("validationQuery", validationQuery);
    }
    result.put("logAbandoned", ""+logAbandoned);
    result.put("removeAbandoned", ""+removeAbandoned);
    // The int cast drops any fraction of a second.
    result.put("removeAbandonedTimeout", ""+(int)removeAbandonedTimeout.inSeconds());
    return result;
  }
}
