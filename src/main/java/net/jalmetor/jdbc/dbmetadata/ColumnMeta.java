package net.jalmetor.jdbc.dbmetadata;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import net.jalmetor.collections.MapX;

/** Represents a table column
 * 
 */
public class ColumnMeta {

	/** The table this column belongs to */
    String _tableName;

    /** The column Name */
    String _name;

    /** The column label */
    String _label;

    /** Column size, buffer length, decimal digits and ordinal position */
    int _size, _bufferSize, _decimalDigits, _ordinalPosition;

    /** This is the 1-based index of the primary key - null means it isn't one */
    Integer _primaryKeyIndex;

    /** Arbitrary metadata */
    Map<String, Object> _metadata = MapX.create();

    DataType _dataType;

    /** Creates a new ColumnMeta */
    public ColumnMeta(String tableName, Integer primaryKeyIndex, ResultSet rs, DataTypes dataTypes) throws SQLException {
        // rs must be positioned on a row from DatabaseMetaData.getColumns.
        _tableName = tableName;
        _name = rs.getString("COLUMN_NAME");
        _size = rs.getInt("COLUMN_SIZE");
        _bufferSize = rs.getInt("BUFFER_LENGTH");
        _decimalDigits = rs.getInt("DECIMAL_DIGITS");
        // The label is the column's REMARKS text.
        _label = rs.getString("REMARKS");
        _ordinalPosition = rs.getInt("ORDINAL_POSITION");
        _primaryKeyIndex = primaryKeyIndex;
        // Throws RuntimeException when the JDBC type code is not registered in dataTypes.
        _dataType = dataTypes.getType(rs.getInt("DATA_TYPE"));
    }
	/**
	 * Builds a column without JDBC metadata. scale is kept as the decimal digits, and buffer size
	 * and ordinal position are set to -1.
	 */
	public ColumnMeta(String table, Integer primaryKeyIndex, String name, String label,
			DataType dataType, int size, int scale) {
		_tableName = table;
		_primaryKeyIndex = primaryKeyIndex;
		_name= name;
		_label = label;
		_dataType = dataType;
		_size = size;
		_decimalDigits = scale;
		_bufferSize = -1;
		_ordinalPosition = -1;
	}
	
    public DataType getDataType() {
    	return _dataType;
    }
    
    /**
     * Follows the data type's numeric flag, so DATE, TIME and TIMESTAMP columns count as numeric
     * too.
     */
    public boolean isNumeric() {
    	return getDataType().numeric;
    }

    public String getName() {
        return _name;
    }
    
    public String getLabel() {
        return _label;
    }

    public String getTableName() {
        return _tableName;
    }

    public void setTableName(String tableName) {
		this._tableName = tableName;
	}
    
    public int getSize() {
        return _size;
    }

    
	public void setSize(int size) {
		this._size = size;
	}
    
    public int getBufferSize() {
        return _bufferSize;
    }
    
	public void setBufferSize(int bufferSize) {
		this._bufferSize = bufferSize;
	}
	
    public int getDecimalDigits() {
        return _decimalDigits;
    }
    
	public void setDecimalDigits(int _decimalDigits) {
		this._decimalDigits = _decimalDigits;
	}
	
    public int getOrdinalPosition() {
        return _ordinalPosition;
    }
    
	public void setOrdinalPosition(int ordinalPosition) {
		this._ordinalPosition = ordinalPosition;
	}
    

    public Integer getPrimaryKeyIndex() {
        return _primaryKeyIndex;
    }
    
    public void setPrimaryKeyIndex(Integer primaryKeyIndex) {
		this._primaryKeyIndex = primaryKeyIndex;
	}
    
    /**
     * Returns the field itself, so callers can add entries in place.
     */
    public Map<String,Object> getMetadata() {
    	return _metadata;
    }
    
    public void setMetadata(Map<String,Object> md) {
    	_metadata = md;
    }
    
    public void setName(String name) {
    	this._name = name;
    }
    
    public void setLabel(String label) {
    	this._label = label;
    }
    
    @Override
    public String toString() { return _name; }

   
}
