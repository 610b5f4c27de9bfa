/*
 * Builds a registry of JDBC types when the object is constructed: each public field initializer
 * calls create, which stores the new DataType in typesToValues keyed by its java.sql.Types code.
 * Lookups then go either by that code or by Java class. The three date and time types share an
 * inner converter that parses and formats with a fixed pattern and turns the parsed date into the
 * matching java.sql subclass.
 */
package net.jalmetor.jdbc.dbmetadata;

import com.google.inject.Singleton;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.util.Map;

import net.jalmetor.bean.converters.BigDecimalConverter;
import net.jalmetor.bean.converters.BigIntegerConverter;
import net.jalmetor.bean.converters.Converter;
import net.jalmetor.bean.converters.IntegerConverter;
import net.jalmetor.bean.converters.ShortConverter;
import net.jalmetor.bean.converters.StringConverter;
import net.jalmetor.collections.MapX;
import net.jalmetor.lang.ExceptionPropagator;
import net.jalmetor.text.ThreadSafeSimpleDateFormat;

/** Holds JDBC datatypes, and maps them to java classes
 * 
 * 
 */

@Singleton
public class DataTypes {

	/**
	 * Must stay declared above the type fields: instance initializers run in textual order, so
	 * create would find this map null if it came later.
	 */
	final Map<Integer, DataType> typesToValues = MapX.create();

	/**
	 * The raw cast lets a converter of any element type be stored in the DataType's
	 * Converter<Object> field.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private DataType create(int dataType, String dataTypeName,
			Class <?> javaClass, boolean numeric, Converter<?> converter) {
		DataType type = new DataType(dataType, dataTypeName, javaClass,
				numeric, (Converter) converter);
		// Registering a second type with the same code would replace the earlier entry in this
		// map.
		typesToValues.put(type.dataType, type);
		return type;
	}

	public final DataType BINARY = create(Types.BINARY, "BINARY", byte[].class, false, new StringConverter());
	public final DataType CHAR = create(Types.CHAR, "CHAR", String.class, false, new StringConverter());
	public final DataType SMALLINT = create(Types.SMALLINT, "SMALLINT", Short.class, true,new ShortConverter());
	public final DataType BIGINT = create(Types.BIGINT, "BIGINT", BigInteger.class,true, new BigIntegerConverter());
	public final DataType NUMERIC = create(Types.NUMERIC, "NUMERIC", BigDecimal.class,true, new BigDecimalConverter());
	public final DataType DECIMAL = create(Types.DECIMAL, "DECIMAL", BigDecimal.class,true, new BigDecimalConverter());
	public final DataType INTEGER = create(Types.INTEGER, "INTEGER", Integer.class, true,new IntegerConverter());
	public final DataType VARCHAR = create(Types.VARCHAR, "VARCHAR", String.class, false,new StringConverter());
	public final DataType LONGVARCHAR = create(Types.LONGVARCHAR, "LONGVARCHAR", String.class,false, new StringConverter());

	/** Converts between strings and java.util.Date subclasses using a fixed format */
	abstract class DateFormatConverter<T extends java.util.Date> implements Converter<T> {
		final DateFormat formatter;

		DateFormatConverter(String dateFormat) {
			formatter = new ThreadSafeSimpleDateFormat(dateFormat);
		}

		@Override
		public boolean canConvertType(Class<?> javaClass) {
			return false;
		}

		abstract T create(java.util.Date date);

		public T stringToValue(Class<?> javaClass, String s) {
			try {
				// The parsed java.util.Date is turned into the java.sql subclass through create; a
				// parse failure surfaces as an unchecked exception.
				return create(formatter.parse(s));
			} catch (Exception e) {
				throw ExceptionPropagator.throwUnchecked(e);
			}
		}

		public String valueToString(T value) {
			return formatter.format(value);
		}
	}

	public final DataType DATE = create(Types.DATE, "DATE", Date.class, true,new DateFormatConverter<Date>("yyyy-MM-dd") {
				@Override
				Date create(java.util.Date d) { return new Date(d.getTime());}
			});
	/**
	 * The pattern separates hours, minutes and seconds with hyphens, so text must look like
	 * 13-45-00.
	 */
	public final DataType TIME = create(Types.TIME, "TIME", Time.class, true,new DateFormatConverter<Time>("HH-mm-ss") {
				@Override
				Time create(java.util.Date d) {
					return new Time(d.getTime());
				}
			});
	public final DataType TIMESTAMP = create(Types.TIMESTAMP, "TIMESTAMP",Timestamp.class, true, new DateFormatConverter<Timestamp>("yyyy-MM-dd-HH-mm-ss") {
						@Override
						Timestamp create(java.util.Date d) {
							return new Timestamp(d.getTime());
						}
					});

	public DataType getType(int dataType) {
		DataType type = typesToValues.get(dataType);
		if (type == null)
			throw new RuntimeException("unable to find data type " + dataType);
		return type;
	}

	public DataType getType(Class<?> javaClass) {
		// Several types share a Java class (String for CHAR, VARCHAR and LONGVARCHAR; BigDecimal
		// for NUMERIC and DECIMAL), so the one returned is whichever the map iterates first.
		for (DataType type : typesToValues.values())
			if (type.javaClass.equals(javaClass))
				return type;
		throw new RuntimeException("unable to find data type for java type "
				+ javaClass);
	}

}
