/*
 * Contract for registering type converters and finding one for a class, either optionally or
 * failing when none fits, with a per-class override and a priority for each converter; Guice binds
 * it to ConverterFactoryImpl by default.
 */
package net.jalmetor.bean;

import com.google.inject.ImplementedBy;

import java.util.List;

import net.jalmetor.bean.converters.Converter;

@ImplementedBy(ConverterFactoryImpl.class)
public interface ConverterFactory {
    public List<Converter> getConverters();
    public void addConverter(Class<? extends Converter> converterClass);
    public void addConverter(Converter converter);
    public <T> Converter<T> getConverter(Class<?> type, boolean required);
    public <T> Converter<T> getConverter(Class<?> type);
    public int getConverterPriority(Converter<?> converter);
    public void setConverter(Class<?> type, Converter<?> converter);
}
