package net.jalmetor.jdbc.dbmetadata;

import com.google.inject.ImplementedBy;

import java.sql.Connection;

import javax.sql.DataSource;

/**
 * Guice binds this interface to DatabaseMetaFactoryImpl unless a binding says otherwise.
 */
@ImplementedBy(DatabaseMetaFactoryImpl.class)
public interface DatabaseMetaFactory {

	/** Will return an appropriate extension of DatabaseMeta (that might be specialized
	 * for specific databases)
	 */

	public DatabaseMeta createDatabaseMeta(Connection conn);
	public DatabaseMeta createDatabaseMeta(DataSource ds);
	
}
