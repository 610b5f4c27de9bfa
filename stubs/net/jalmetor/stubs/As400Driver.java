package net.jalmetor.stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the IBM i (DB2 for i) JDBC driver, for tests only (on the test classpath, never in
 * the jar). It takes jdbc:as400://host;prop=value;... URLs and hands all the work to an in-memory
 * H2 database named after the host, which holds the tables and the QADBKFLD key-field catalog the
 * caller creates. Its connections and their metadata report the jdbc:as400: URL they were opened
 * with, so code that reads the URL (e.g. the ;libraries= list) sees what it would on IBM i.
 * Loading the class registers the driver, as Class.forName does with the real one.
 */
public class As400Driver implements Driver {
    static final String PREFIX = "jdbc:as400:";

    static {
        try {
            DriverManager.registerDriver(new As400Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) return null;
        // "//host;libraries=A,B" -> host; the IBM i properties mean nothing to H2 and are dropped
        String host = url.substring(PREFIX.length()).split(";")[0].replace("/", "");
        Connection h2 = DriverManager.getConnection("jdbc:h2:mem:as400-" + host + ";DB_CLOSE_DELAY=-1", info);
        return reportingUrl(h2, url);
    }

    /** Proxies the H2 connection so that getMetaData().getURL() gives the as400 URL. */
    static Connection reportingUrl(final Connection h2, final String url) {
        final Connection[] self = new Connection[1];
        self[0] = (Connection) Proxy.newProxyInstance(As400Driver.class.getClassLoader(), new Class<?>[] { Connection.class },
            new Forwarder(h2) {
                Object call(String name, Object result) {
                    if (!name.equals("getMetaData")) return result;
                    final DatabaseMetaData meta = (DatabaseMetaData) result;
                    return Proxy.newProxyInstance(As400Driver.class.getClassLoader(), new Class<?>[] { DatabaseMetaData.class },
                        new Forwarder(meta) {
                            Object call(String name, Object result) {
                                if (name.equals("getURL")) return url;
                                if (name.equals("getConnection")) return self[0];
                                return result;
                            }
                        });
                }
            });
        return self[0];
    }

    /** Forwards every call to the target, then lets call() replace the result. */
    abstract static class Forwarder implements InvocationHandler {
        final Object _target;

        Forwarder(Object target) {
            _target = target;
        }

        abstract Object call(String name, Object result);

        @Override
        public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) throws Throwable {
            try {
                return call(method.getName(), method.invoke(_target, args));
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() {
        return Logger.getGlobal();
    }
}
