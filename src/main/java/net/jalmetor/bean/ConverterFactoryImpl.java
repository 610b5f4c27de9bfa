/*
 * Keeps converters in registration order. For a requested class it returns the first one whose
 * canConvertType accepts it, and caches that choice for the class. Every addConverter call clears
 * the cache, so later lookups scan the updated list. setConverter writes a choice straight into
 * that cache instead, and it lasts only until the next addConverter. Guice keeps a single instance
 * holding the default converters, while the boolean constructor can leave the factory empty.
 */
package net.jalmetor.bean;

import com.google.inject.Singleton;

import java.util.List;
import java.util.Map;

import net.jalmetor.bean.converters.BigDecimalConverter;
import net.jalmetor.bean.converters.BigIntegerConverter;
import net.jalmetor.bean.converters.BooleanConverter;
import net.jalmetor.bean.converters.ByteArrayConverter;
import net.jalmetor.bean.converters.ByteConverter;
import net.jalmetor.bean.converters.ByteSizeConverter;
import net.jalmetor.bean.converters.CharacterConverter;
import net.jalmetor.bean.converters.Converter;
import net.jalmetor.bean.converters.DateConverter;
import net.jalmetor.bean.converters.DirectoryConverter;
import net.jalmetor.bean.converters.DoubleConverter;
import net.jalmetor.bean.converters.EnumConverter;
import net.jalmetor.bean.converters.FloatConverter;
import net.jalmetor.bean.converters.IntegerConverter;
import net.jalmetor.bean.converters.LongConverter;
import net.jalmetor.bean.converters.MoneyConverter;
import net.jalmetor.bean.converters.NewFileConverter;
import net.jalmetor.bean.converters.ShortConverter;
import net.jalmetor.bean.converters.StringConverter;
import net.jalmetor.bean.converters.TimeDurationConverter;
import net.jalmetor.bean.converters.TimestampConverter;
import net.jalmetor.bean.converters.UUIDConverter;
import net.jalmetor.bean.converters.UploadedFileConverter;
import net.jalmetor.bean.converters.UrlConverter;
import net.jalmetor.chrono.DateTimeConverter;
import net.jalmetor.collections.ListX;
import net.jalmetor.collections.MapX;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

@Singleton
public class ConverterFactoryImpl implements ConverterFactory {
    private static final Logger logger = LoggerHelper.getLogger();

    /**
     * Order is priority: earlier entries win lookups, and getConverterPriority returns the index.
     */
    private List<Converter> _converterList = ListX.create();

    /**
     * Results of earlier lookups and setConverter overrides, per class. Misses are not stored.
     */
    private Map<Class<?>, Converter> _resolvedConverters = MapX.create();

    public ConverterFactoryImpl() {
        initializeDefaultConverters();
    }

    public ConverterFactoryImpl(boolean initializeDefaults) {
        // Passing false gives an empty factory to be filled with addConverter.
        if (initializeDefaults) {
            initializeDefaultConverters();
        }
    }

    @Override
    public List<Converter> getConverters() {
        return _converterList;
    }

    protected void initializeDefaultConverters() {
        // Order matters: for a class that several of these accept, the one added first is used.
        addConverter(new StringConverter());
        addConverter(new BooleanConverter());
        addConverter(new ByteConverter());
        addConverter(new ShortConverter());
        addConverter(new CharacterConverter());
        addConverter(new IntegerConverter());
        addConverter(new LongConverter());
        addConverter(new FloatConverter());
        addConverter(new DoubleConverter());
        addConverter(new DateConverter());
        addConverter(new BigIntegerConverter());
        addConverter(new ByteArrayConverter());
        addConverter(new BigDecimalConverter());
        addConverter(new MoneyConverter());
        addConverter(new NewFileConverter());
        addConverter(new DirectoryConverter());
        addConverter(new TimestampConverter());
        addConverter(new TimeDurationConverter());
        addConverter(new ByteSizeConverter());
        addConverter(new EnumConverter());
        addConverter(new UUIDConverter());
        addConverter(new UploadedFileConverter());
        addConverter(new UrlConverter());
        addConverter(new DateTimeConverter());
    }

    /**
     * A NoClassDefFoundError means the classes the converter depends on are missing, so it is
     * logged at trace level and skipped. Other failures, such as having no accessible no-argument
     * constructor, are logged as warnings and skipped, so neither case throws.
     */
    @Override
    public void addConverter(Class<? extends Converter> converterClass) {
        try {
            addConverter(converterClass.newInstance());
        } catch (NoClassDefFoundError e) {
            logger.trace("{} not loaded as a converter because the classes it converts are not found in the classpath",converterClass.getName());
        } catch (Exception e) {
            logger.warn("unable to load converter {}", converterClass.getName(), e);
        }
    }

    @Override
    public void addConverter(Converter converter) {
        _converterList.add(converter);
        // Clears every cached choice, including setConverter overrides, so lookups are recomputed
        // against the new list.
        _resolvedConverters.clear();
    }

    @Override
    public <T> Converter<T> getConverter(Class<?> type, boolean required) {
        // A cached match or a setConverter override is returned before any scan.
        if (_resolvedConverters.containsKey(type)) {
            return _resolvedConverters.get(type);
        }
        // Linear scan. For example, if converters A and B both accept a class, A is cached and
        // returned, and B is never asked about that class.
        for (Converter converter: _converterList) {
            if (converter.canConvertType(type)) {
                _resolvedConverters.put(type, converter);
                return converter;
            }
        }
        // Misses are not cached, so every lookup of an unsupported class scans the whole list
        // again.
        if (required) {
            throw new RuntimeException("cannot find converter for "+type);
        } else {
            return null;
        }
    }

    @Override
    public void setConverter(Class<?> type, Converter<?> converter) {
        // Affects only this exact class. The converter is not added to the list, so it has no
        // priority and is lost on the next addConverter.
        _resolvedConverters.put(type, converter);
    }

    @Override
    public <T> Converter<T> getConverter(Class<?> type) {
        return getConverter(type, false);
    }

    @Override
    public int getConverterPriority(Converter<?> converter) {
        // Returns the index in registration order, or -1 for a converter not in the list, such as
        // one only given through setConverter. A lower index is tried first.
        return _converterList.indexOf(converter);
    }
}
