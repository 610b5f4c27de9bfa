/*
 * Opens a new connection from the injected DataSource on each get, rethrowing any failure as an
 * unchecked RuntimeException.
 */
package net.jalmetor.guice;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.sql.Connection;

import javax.sql.DataSource;

public class ProviderJdbcConnection implements Provider<Connection> {
    /**
     * Field-injected after construction, so it is still null inside the constructor.
     */
    @Inject
    private DataSource _dataSource;

    @Inject
    public ProviderJdbcConnection() {
    }

    @Override
    public Connection get() {
        try {
            return _dataSource.getConnection();
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    
}
