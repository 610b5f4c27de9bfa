/*
 * Builds the converter factory by adding each injected converter to the injected implementation
 * and returning that same instance.
 */
package net.jalmetor.guice;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Set;

import net.jalmetor.bean.ConverterFactory;
import net.jalmetor.bean.ConverterFactoryImpl;
import net.jalmetor.bean.converters.Converter;

public class ProviderConverterFactory implements Provider<ConverterFactory> {
    @Inject Set<Converter> _converters;
    @Inject ConverterFactoryImpl _impl;

    @Override
    public ConverterFactory get() {
        // Each call to get adds the whole set again to the same injected instance held in this
        // field.
        for(Converter c : _converters) {
            _impl.addConverter(c);
        }
        return _impl;
    }
}
