/*
 * Writes string input into bean properties. It prefers a property's own String or String[] setter,
 * offered through AlternateSetters, and otherwise converts the text to the property's type with
 * the ReflectionTool's ConverterFactory and calls the main setter. For array properties each
 * element is converted, and the result is copied into a primitive array when the component type is
 * primitive. Annotations are read only from properties that implement AnnotationProvider.
 */
package net.jalmetor.bean;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;

import net.jalmetor.bean.converters.Converter;
import net.jalmetor.bean.converters.PrimitiveConverter;
import net.jalmetor.lang.ClassX;

public class PropertyHelper
{
    public static <T extends Annotation> T getAnnotation(Property property, Class<T> annotationType)
    {
        Annotation annotation = null;

        // Properties that are not AnnotationProvider yield null.
        if ((property instanceof AnnotationProvider) == true)
        {
            annotation = ((AnnotationProvider) property).getAnnotation(annotationType);
        }

        return (T) annotation;
    }

    public static void setPropertyFromString( ReflectionTool tool, Property property, Object bean, String value)
    {
        // A String setter is tried before a String[] one; for the String[] setter the value is
        // wrapped in a one-element array.
        if( property instanceof AlternateSetters)
        {
            Setter<Object, String> stringSetter = ((AlternateSetters)property).getAlternateSetter(String.class);
            if( stringSetter != null )
            {
                stringSetter.set(bean, value);
                return;
            }
            Setter<Object, String[]> stringArraySetter= ((AlternateSetters)property).getAlternateSetter(String[].class);
            if( stringArraySetter != null )
            {
                stringArraySetter.set(bean, new String[] { value });
                return;
            }
        }

        // Reached only when no alternate setter took the string.
        if( property.setter() == null )
        {
            throw new RuntimeException("property " + property + " does not have a setter");
        }

        Converter<?> converter = tool.getConverterFactory().getConverter(property.type());
        Object converted;
        // A null value skips conversion and is set as null.
        if (value == null) {
            converted = null;
        } else {
            converted = converter.stringToValue(property.type(), value);
        }
        property.setter().set(bean, converted);
    }

    public static void setPropertyFromStringArray( ReflectionTool tool, Property property, Object bean, String[] values)
    {
        // A String[] setter receives the values unchanged. A String setter is used only for zero
        // or one values, where zero values become null.
        if( property instanceof AlternateSetters)
        {
            Setter<Object, String[]> arraySetter= ((AlternateSetters)property).getAlternateSetter(String[].class);
            if( arraySetter != null )
            {
                arraySetter.set(bean, values);
                return;
            }

            if( values.length <=1 )
            {
                Setter<Object, String> stringSetter = ((AlternateSetters)property).getAlternateSetter(String.class);
                if( stringSetter != null )
                {
                    stringSetter.set(bean, (values.length == 0) ? null : values[0]);
                    return;
                }
            }
        }
        Object value = null;
        // Each element is converted through the tool with the component converter and stored in an
        // array built with ClassX.getReferenceClass. For example, {"1","2"} for an int[] property
        // is converted element by element and then copied into a new int[2].
        if( property.type().isArray() )
        {
            Converter<?> converter = tool.getConverterFactory().getConverter(property.type().getComponentType());

            if( converter == null )
            {
                throw new ConversionException("no element converter for " + bean.getClass() + " property " + property + " type " + property.type().getComponentType());
            }

            value = Array.newInstance(ClassX.getReferenceClass(property.type().getComponentType()), values.length);

            Object[] elements = (Object[])value;
            for (int i = 0; i < elements.length; i++) {
                elements[i] = tool.convertStringToValue(values[i], converter, property.type().getComponentType(), bean, property.name());
            }
            // A primitive component type requires its converter to be a PrimitiveConverter;
            // otherwise the cast fails.
            if( property.type().getComponentType().isPrimitive() )
            {
                // copy the boxed values into an array of the primitive component type
                Object array = Array.newInstance(property.type().getComponentType(), values.length);
                ((PrimitiveConverter) converter).arrayAssignment(array, (Object[]) value);
                value = array;
            }
        }
        else
        {
            // A non-array property takes at most one value; zero values leave value null, so the
            // setter receives null.
            if( values.length > 1 )
            {
                throw new PropertyNotFoundException("no setter found that takes an array for "+property);
            }
            Converter<?> converter = tool.getConverterFactory().getConverter(property.type());
            if (values.length == 1) {
                value = converter.stringToValue(property.type(), values[0]);
            }
        }
        property.setter().set(bean, value);
    }
}
