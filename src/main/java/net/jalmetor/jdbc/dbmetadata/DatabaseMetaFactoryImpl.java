/*
 * Picks the DatabaseMeta implementation from the JDBC URL: a URL containing ":as400:" gets an
 * ISeriesDatabaseMeta, any other the generic DatabaseMeta, both sharing the injected DataTypes.
 */
package net.jalmetor.jdbc.dbmetadata;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import net.jalmetor.io.IOHelper;
import net.jalmetor.lang.ExceptionPropagator;

@Singleton
public class DatabaseMetaFactoryImpl implements DatabaseMetaFactory {

	@Inject
	DataTypes _dataTypes;
	
	@Override
	public DatabaseMeta createDatabaseMeta(Connection conn) {
		try {
			if (conn.getMetaData().getURL().contains(":as400:")) return new ISeriesDatabaseMeta(conn,_dataTypes);
			else return new DatabaseMeta(conn,_dataTypes);
		} catch (SQLException e) {
			throw ExceptionPropagator.throwUnchecked(e);
		}
	}

	@Override
	public DatabaseMeta createDatabaseMeta(DataSource ds) {
		Connection conn = null;
		try {
			// The connection is opened only to read the URL and is closed in finally; the chosen
			// DatabaseMeta keeps the data source, not this connection.
			conn = ds.getConnection();
			if (conn.getMetaData().getURL().contains(":as400:")) return new ISeriesDatabaseMeta(ds,_dataTypes);
			else return new DatabaseMeta(ds,_dataTypes);
		} catch (SQLException e) {
			throw ExceptionPropagator.throwUnchecked(e);
		}
		finally { IOHelper.close(conn); }
	}

}
