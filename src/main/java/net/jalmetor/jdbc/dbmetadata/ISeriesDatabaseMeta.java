/*
 * Extends the generic metadata loader with primary key positions read from the QADBKFLD catalog
 * table. At construction the library list is parsed from the URL's libraries property and turned
 * into a quoted SQL IN list; getPrimaryKeys then merges rows from that query into the keys found
 * by the generic JDBC lookup.
 */
package net.jalmetor.jdbc.dbmetadata;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import net.jalmetor.bean.converters.ConverterAdapter;
import net.jalmetor.collections.ListX;
import net.jalmetor.io.IOHelper;
import net.jalmetor.jdbc.QueryTemplate;
import net.jalmetor.lang.ExceptionPropagator;
import net.jalmetor.lang.StringX;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

public class ISeriesDatabaseMeta extends DatabaseMeta {

    Logger logger = LoggerHelper.getLogger();
    
    public static List <String> extractLibraryListFromURL(String url) {
        List<String> libList = ListX.create();
        // For a URL ending in ;libraries=LIB1,LIB2;naming=sql the text after the key runs to the
        // next semicolon, giving [LIB1, LIB2]; with no libraries property the list is empty.
        int i = url.indexOf(";libraries=");
        if (i >= 0) {
            String externalStr = url.substring(i + ";libraries=".length());
            String libStr;
            int e = externalStr.indexOf(";");
            if (e == -1) libStr = externalStr;
            else libStr = externalStr.substring(0,e);
            String [] l = libStr.split(",");
            for (String ll : l) libList.add(ll);             
        }
        return libList;
    }
    
    List <String> _libraryList;
    String _libraryListInClause;

    public ISeriesDatabaseMeta(final DataSource ds, DataTypes dataTypes) {
        super(ds, dataTypes);
        Connection c = null;
        try {
            c = ds.getConnection();
            init(c);
        } catch (SQLException e) {
            throw ExceptionPropagator.throwUnchecked(e);
        }
        finally {
            IOHelper.close(c);
        }
    }
    
    public ISeriesDatabaseMeta(Connection conn,DataTypes dataTypes) {
        super(conn,dataTypes);      
        try {
            init(conn);
        } catch (SQLException e) {
            throw ExceptionPropagator.throwUnchecked(e);
        }
    }
        
    void init(Connection conn) throws SQLException {
        _libraryList = ISeriesDatabaseMeta.extractLibraryListFromURL(conn.getMetaData().getURL());
        // Each name is trimmed, has single quotes doubled and is wrapped in quotes, so [LIB1,
        // LIB2] becomes ('LIB1','LIB2').
        _libraryListInClause = "(" + StringX.join(_libraryList, ",",new ConverterAdapter<String>() {
			public String valueToString(String val) {
				return "'" + val.trim().replace("'", "''") + "'";
			}}) + ")";
    }
    

    @Override
    public Map<String,Integer> getPrimaryKeys(DatabaseMetaData db, final String tableName) throws SQLException{
        Map <String,Integer> keys = super.getPrimaryKeys(db, tableName);
        
        // key positions are read from QADBKFLD for the library list and merged into the map from super
        try {
            // Built with a Connection, the QueryTemplate does not close it, so the connection used
            // for metadata stays open.
            new QueryTemplate <Void> (db.getConnection(),"select DBKFLD, DBKPOS from QADBKFLD where DBKLIB in " + _libraryListInClause + " and DBKFIL = ?") {
                public void prepareQuery(PreparedStatement ps) throws SQLException  {                 
                    ps.setString(1, tableName.toUpperCase());
                }
                public Void processRow(ResultSet rs) throws SQLException {
                    // A column found here replaces any position the generic lookup gave for the
                    // same trimmed name.
                    keys.put(rs.getString(1).trim(),rs.getInt(2));
                    return null;
                }}.execute();            
        } catch (Exception e) {
            // If the query fails, the keys from the generic lookup are returned unchanged.
            logger.warn("unable to get primary key metadata for {} no espaccpth table found",tableName);
        }
        
        return keys;    
    }
    
}
