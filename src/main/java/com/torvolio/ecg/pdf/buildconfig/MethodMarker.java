/*
 * Marker annotation for methods, with no attributes. It is retained at runtime for reflection and
 * included in generated Javadoc.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface MethodMarker {
}
