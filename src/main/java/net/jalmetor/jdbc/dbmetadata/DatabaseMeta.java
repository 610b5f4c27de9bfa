/*
 * Loads JDBC table and column metadata on demand and keeps it per table name. A lookup through
 * getTable goes to the tables map, whose generator calls createTableMeta; that finds the table
 * name, reads primary keys and columns, and builds a TableMeta. Connections come from a
 * ConnectionProvider chosen by the constructor: a data source connection is opened and closed
 * around each load, while a supplied connection is reused and left open. resolveColumn and
 * resolveTableMeta are hooks that subclasses can override to adjust results.
 */
package net.jalmetor.jdbc.dbmetadata;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import net.jalmetor.collections.CaseInsensitiveMapWrapper;
import net.jalmetor.collections.GeneratedMap;
import net.jalmetor.collections.ListX;
import net.jalmetor.collections.MapX;
import net.jalmetor.collections.SetX;
import net.jalmetor.io.IOHelper;
import net.jalmetor.lang.ExceptionPropagator;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

/** Represents all database tables and their columns.
 * Responsible for obtaining jdbc metadata of the database and its tables, and returning
 * table metadata to users.
 */

@Singleton
public class DatabaseMeta {
    static final Logger logger = LoggerHelper.getLogger();

    public final DataTypes dataTypes;

    /**
     * Lookups pass through a case-insensitive wrapper inside a synchronized map, so concurrent
     * getTable calls share one lock.
     */
    protected final Map <String,TableMeta> tables = Collections.synchronizedMap(new CaseInsensitiveMapWrapper<>(new GeneratedMap<String, TableMeta>() {
        public TableMeta generate(String tableName) {
            return createTableMeta(tableName);
        }}));

    protected ConnectionProvider _connectionProvider;

    /** Creates a DatabaseMeta that obtains connections from the given data source
     */

    @Inject
    public DatabaseMeta(final DataSource ds, DataTypes dataTypes) {
    	this.dataTypes = dataTypes;
        _connectionProvider = new ConnectionProvider() {
            public Connection get() throws SQLException {return ds.getConnection();}
            public boolean externallyManaged() {return false;}
            // Opens a separate connection just to read the URL, and closes it again.
            public String jdbcUrl() {
                Connection c = null;
                try {
                    c = ds.getConnection();
                    return c.getMetaData().getURL();
                }
                catch (Exception e) { throw ExceptionPropagator.throwUnchecked(e); }
                finally { IOHelper.close(c); }
            }
        };
    }

    public DatabaseMeta(final Connection conn, DataTypes dataTypes) {
    	this.dataTypes = dataTypes;
        _connectionProvider = new ConnectionProvider() {
            // Returns the same connection every time; externallyManaged returning true tells
            // createTableMeta not to close it.
            public Connection get() throws SQLException {return conn;}
            public boolean externallyManaged() {return true; }
            public String jdbcUrl() {
                try {
                    return conn.getMetaData().getURL();
                } catch (Exception e) {throw ExceptionPropagator.throwUnchecked(e);}
            }
        };
    }

    protected TableMeta createTableMeta(String tableName)  {
        Connection c = null;
        try {
            c = _connectionProvider.get();
            DatabaseMetaData dbMeta = c.getMetaData();
            logger.debug("createTableMeta({})  url = {}",tableName,dbMeta.getURL());
            boolean tableExists = false;
            String actualTableName = tableName;
            // The name is tried as given, then lower case, then upper case; "Orders" is looked up
            // as "Orders", "orders" and "ORDERS", stopping at the first match.
            ResultSet rs = dbMeta.getTables(null, null, actualTableName, null);

            try {
                if (rs.next()) tableExists = true;
                else {
                    // Each result set is closed before rs is reassigned, and the finally block
                    // closes whichever one is current.
                    IOHelper.close(rs);
                    actualTableName = tableName.toLowerCase();
                    rs = dbMeta.getTables(null,null,actualTableName,null);
                    if (rs.next()) tableExists = true;
                    else {
                        IOHelper.close(rs);
                        actualTableName = actualTableName.toUpperCase();
                        rs = dbMeta.getTables(null,null,actualTableName,null);
                        if (rs.next()) tableExists = true;
                    }
                }
            }
            finally {
                IOHelper.close(rs);;
            }

            // actualTableName holds the casing that matched, and it is used both for the TableMeta
            // name and for reading the columns.
            if (tableExists) return resolveTableMeta(new TableMeta(actualTableName,createColumns(dbMeta,actualTableName)));
            else {
                logger.warn("unable to find table meta for {} - {}",actualTableName,dbMeta.getURL());
                // A missing table yields null here; getTable then decides whether to throw.
                return null;
            }
        } catch (Exception e) {
            throw ExceptionPropagator.throwUnchecked(e);
        }
        finally {
            // Only provider-opened connections are closed; a connection supplied by the caller
            // stays open.
            if (!_connectionProvider.externallyManaged()) IOHelper.close(c);
        }
    }

    protected List <ColumnMeta> createColumns(DatabaseMetaData db,String tableName) throws SQLException {

        Set <String> columnNames = SetX.create();
        List <ColumnMeta> columns = ListX.create();

        Map <String,Integer> primaryKeys = getPrimaryKeys(db, tableName);

        ResultSet rsColumns = db.getColumns(null, null, tableName, null);
        while (rsColumns.next()) {
            ColumnMeta cm = createColumn(tableName,rsColumns,primaryKeys);
            // If the driver reports a column name twice, the first entry is kept and later ones
            // only produce a warning.
            if (columnNames.contains(cm.getName())) {
                logger.warn("metadata retrieval error, duplicate column " + tableName + "." + cm.getName() + " found in database " + db.getURL());
            }
            else {
            	columns.add(cm);
            	columnNames.add(cm.getName());
            }
        }
        return columns;
    }

    protected ColumnMeta createColumn(String tableName, ResultSet rs, Map <String,Integer> primaryKeys) throws SQLException {
        // The column's primary key index is the KEY_SEQ found for its name, or null when the
        // column is not part of the key.
        return resolveColumn(new ColumnMeta(tableName,primaryKeys.get(rs.getString("COLUMN_NAME")), rs, dataTypes));
    }

    /** Overridable hook to adjust a column meta
     *
     * @param cm
     *
     * @return a possibly adjusted column meta
     */

    protected ColumnMeta resolveColumn(ColumnMeta cm) {
    	return cm;
    }

    protected TableMeta resolveTableMeta(TableMeta tableMeta) {
    	return tableMeta;
    }

    public Map<String,Integer> getPrimaryKeys(DatabaseMetaData db,String tableName) throws SQLException {
        Map <String,Integer> primaryKeys = getPrimaryKeys(db, tableName,null);

        // When the unqualified lookup returns no keys, the schema of the first table row matching
        // the name is used to query again; if no table row is found, the empty map is returned.
        if (primaryKeys.isEmpty()) { // try to find the schema
            String schema = getSchema(db, tableName);
            if (schema != null) primaryKeys = getPrimaryKeys(db, tableName, schema);
        }

        return primaryKeys;
    }

    String getSchema(DatabaseMetaData db,String tableName) throws SQLException {
        ResultSet rs = db.getTables(null,null,tableName,null);
        if (rs.next()) return rs.getString("TABLE_SCHEM");
        else return null;
    }

    Map<String, Integer> getPrimaryKeys(DatabaseMetaData db, String tableName,String schema) throws SQLException {
        Map <String,Integer> primaryKeys = MapX.create();;
        Connection c = db.getConnection();
        try {
            // Each row maps a trimmed column name to KEY_SEQ, its 1-based position within the
            // primary key; any failure is rethrown unchecked.
            ResultSet rsPrimaries = c.getMetaData().getPrimaryKeys(null, schema, tableName);

            while (rsPrimaries.next())
                primaryKeys.put(rsPrimaries.getString("COLUMN_NAME").trim(),rsPrimaries.getInt("KEY_SEQ"));
        }
        catch (Exception e) { throw ExceptionPropagator.throwUnchecked(e);}
        return primaryKeys;
    }

    public TableMeta getTable(String tableName) {
        return getTable(tableName,true);
    }

    // the lookup generates the table meta on first access
    public TableMeta getTable(String tableName, boolean failIfNotFound) {
    	TableMeta tableMeta=  tables.get(tableName);
    	// With failIfNotFound false a missing table returns null; otherwise the error names the
    	// table and the JDBC URL from the provider.
    	if (tableMeta == null && failIfNotFound)
    		throw new RuntimeException("Table " + tableName + " not found in database " + _connectionProvider.jdbcUrl());
    	return tableMeta;
    }

    /**
     * Abstracts where connections come from and whether createTableMeta may close them.
     */
    interface ConnectionProvider {
        Connection get() throws SQLException;
        boolean externallyManaged ();
        String jdbcUrl();
    }

}
