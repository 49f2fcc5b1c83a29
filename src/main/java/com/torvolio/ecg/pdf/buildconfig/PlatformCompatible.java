/*
 * Marker annotation for types and methods, kept in class files but not readable through runtime
 * reflection, with emulated and serializable flags defaulting to false; it also annotates itself.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD})
@PlatformCompatible()
public @interface PlatformCompatible {
    boolean emulated() default false;

    boolean serializable() default false;
}
