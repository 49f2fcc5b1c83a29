/*
 * Marker annotation with no members for methods, kept at runtime so reflection can see it, and
 * itself marked with TrackedAnnotation.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@TrackedAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MethodAnnotation2 {
}
