package net.jalmetor.servlet;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Parameter which should be excluded from a url
 */
@Documented @Retention(RetentionPolicy.RUNTIME) @Inherited @Target({ElementType.METHOD})
public @interface ParmExcludeFromUrl {

}
