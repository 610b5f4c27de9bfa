/*
 * Describes one JDBC type: its java.sql.Types code, name, mapped Java class, numeric flag and
 * string converter.
 */
package net.jalmetor.jdbc.dbmetadata;

import java.io.Serializable;

import net.jalmetor.bean.converters.Converter;

public class DataType implements Serializable {

	public final int dataType;
	public final String dataTypeName;
	public final Class<?> javaClass;
	public final boolean numeric;
	
	/**
	 * The only field that is not final; it can be replaced after construction.
	 */
	public Converter<Object> converter;

	public DataType(int dataType, String dataTypeName, Class<?> javaClass,
			boolean numeric, Converter<Object> converter) {
		this.dataType = dataType;
		this.dataTypeName = dataTypeName;
		this.javaClass = javaClass;
		this.numeric = numeric;
		this.converter = converter;
	}
}
