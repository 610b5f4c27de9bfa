/*
 * Supplies the application's JDBC DataSource. get first sets a log4jdbc system property, loads the
 * driver class named by the database config and registers log4jdbc's DriverSpy with DriverManager,
 * logging a warning and carrying on if either step fails. Only then does it ask the config for a
 * DataSource and wrap it. The wrapper forwards calls to its delegate, and setDelegate lets the
 * target be swapped while holders keep the same wrapper object.
 */
package net.jalmetor.guice;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

import net.jalmetor.lang.ClassX;
import net.jalmetor.logging.Log;
import net.jalmetor.logging.LogHelper;
import net.sf.log4jdbc.DriverSpy;

public class ProviderDataSource implements Provider<DataSource> {
    private static final Log logger = LogHelper.getLog();
    /**
     * Set only by the injecting constructor; with the no-argument constructor it stays null, and
     * get ends in a RuntimeException from the createDataSource step.
     */
    private DatabaseConfig _databaseConfig;
    
    public ProviderDataSource() {
    }

    @Inject
    public ProviderDataSource(DatabaseConfig databaseConfig) {
        _databaseConfig = databaseConfig;
    }

    @Override
    public DataSource get() {
        // Set for the whole JVM on every call, before the log4jdbc driver is registered.
        System.setProperty("log4jdbc.dump.sql.maxlinelength","0");
        // make sure drivers are always loaded
        try {
            ClassX.load(_databaseConfig.getDriver());
        } catch(Exception e) {
            logger.warn("errors loading postgres jdbc drivers",e);
        }
        try {
            DriverManager.registerDriver(new DriverSpy());
        } catch(Exception e) {
            logger.warn("errors loading log4jdbc jdbc drivers",e);
        }
        try {
            // Any failure creating the source is rethrown unchecked, since Provider.get cannot
            // throw checked exceptions.
            DataSource delegate = _databaseConfig.createDataSource();
            return new DataSourceWrapper(delegate);
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    public static class DataSourceWrapper implements DataSource {
        private DataSource _delegate;

        /**
         * Private, so instances come only from get in the enclosing class.
         */
        private DataSourceWrapper(DataSource delegate) {
            _delegate = delegate;
        }

        @Override
        public Logger getParentLogger() throws SQLFeatureNotSupportedException {
            return _delegate.getParentLogger();
        }

        @Override
        public Connection getConnection() throws SQLException {
            return _delegate.getConnection();
        }

        @Override
        public Connection getConnection(String username, String password)
            throws SQLException {
            return _delegate.getConnection(username,password);
        }

        @Override
        public int getLoginTimeout() throws SQLException {
            return _delegate.getLoginTimeout();
        }

        @Override
        public PrintWriter getLogWriter() throws SQLException {
            return _delegate.getLogWriter();
        }

        @Override
        public boolean isWrapperFor(Class<?> iface) throws SQLException {
            // True only when the delegate's exact runtime class equals iface.
            return _delegate.getClass().equals(iface);
        }

        @Override
        public void setLoginTimeout(int seconds) throws SQLException {
            _delegate.setLoginTimeout(seconds);
        }

        @Override
        public void setLogWriter(PrintWriter out) throws SQLException {
            _delegate.setLogWriter(out);
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> T unwrap(Class<T> iface) throws SQLException {
            return (T)_delegate;
        }

        
        /**
         * Changes the target of every later forwarded call; callers already holding this wrapper
         * see the new source without being injected again.
         */
        public void setDelegate(DataSource delegate) {
            _delegate = delegate;
        }

        
        
    }
}
