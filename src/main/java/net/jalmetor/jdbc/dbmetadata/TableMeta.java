/*
 * Holds a table's name, its column list and a free-form metadata map, and answers primary-key and
 * column-name lookups by scanning the columns.
 */
package net.jalmetor.jdbc.dbmetadata;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import net.jalmetor.collections.ListX;
import net.jalmetor.collections.MapX;

/** Represents table meta data
 * 
 */
public class TableMeta implements Serializable {

	/** The table name */
	public final String name;
	
	/** The table's columns */
	public final List <ColumnMeta> columns;
	
	/**
	 * Per-table map that starts empty and is separate from each column's own metadata map.
	 */
	public final Map<String,Object> metadata = MapX.create();
	
    public TableMeta(String name, List<ColumnMeta> columns) {
        this.name = name;
        this.columns = columns;
    }

	
    /** Returns a list of the primary key columns contained by this table
     */
    public List<ColumnMeta> getPrimaryKeys() {
		// Keys come back in column-list order, not sorted by primary key index.
		List <ColumnMeta> pks = ListX.create();
		for (ColumnMeta cm : columns) if (cm.getPrimaryKeyIndex() != null) pks.add(cm);
		return pks;
    }

	private String findCDLColumnName(String ... names) {
		for (ColumnMeta cm : columns)
			if (cm.getSize() == 4)
				for (String name : names)
					if (cm.getName().endsWith(name)) return cm.getName();
        return null;
	}
	
    @Override
    public String toString() { return name; }
    
    public ColumnMeta getColumn(String name) {
    	// Name match ignores case and returns the first matching column, or null when none
    	// matches.
    	for (ColumnMeta cm : columns)
    		if (cm.getName().equalsIgnoreCase(name)) return cm;
    	return null;
    }
}
