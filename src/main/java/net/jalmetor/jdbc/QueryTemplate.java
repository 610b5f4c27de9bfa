package net.jalmetor.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import net.jalmetor.collections.ListX;
import net.jalmetor.io.IOHelper;
import net.jalmetor.lang.ExceptionPropagator;

/** Manages a SQL statement with parameters, creates a list of results
 *
 * @param <T>
 */

public abstract class QueryTemplate<T> {
    
    DataSource _dataSource;
    Connection _connection;

    String _sql;
    /**
     * True when connections come from a data source; only then does execute close the connection.
     */
    boolean _manageConnection = true;
    
    /** Create a new QueryTemplate with the specified parameters
     * 
     * @param sql
     */
    public QueryTemplate(DataSource ds,String sql) {
        _dataSource = ds;
        _sql = sql;
        _manageConnection = true;
    }
    
    /**
     * The caller owns this connection, and execute never closes it.
     */
    public QueryTemplate(Connection connection,String sql) {
        _connection = connection;
        _sql = sql;
        _manageConnection = false;
    }

    /** Callback method, provided to allow parameters to be entered in a prepared statement
     * 
     * @param psStatement
     * 
     * @throws SQLException
     */
    public void prepareQuery(PreparedStatement psStatement) throws SQLException {
        // ignore
    }
    
    /** Callback method - implement to parse a row of a result set
     * 
     * 
     * @return an object of type T corresponding to the row
     * 
     * @throws SQLException
     */
    public abstract T processRow(ResultSet resultSet) throws SQLException;
    
    /** Executes the SQL in the query template, returns a list of processed result rows
     * 
     */
    public List <T> execute() {
        
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // With a data source, the connection is fetched only when _connection is still unset.
            if (_connection == null) _connection = _dataSource.getConnection();
            List <T> results = ListX.create();
            
            ps = _connection.prepareStatement(_sql);
            
            // Parameters are bound after preparing and before executing. The default binds none.
            prepareQuery(ps);
            
            rs = ps.executeQuery();
            
            while (rs.next()) results.add(processRow(rs));

            return results;
        }
        
        catch(Exception e) {
            // Every failure, including one from processRow, leaves as an unchecked exception.
            throw ExceptionPropagator.throwUnchecked(e);   
        }
        
        finally {
            // Result set and statement are always closed, in reverse order of opening.
            IOHelper.close(rs);
            IOHelper.close(ps);
            if (_manageConnection) {
                IOHelper.close(_connection);
                _connection = null;
            }
        }
    }
    
}
