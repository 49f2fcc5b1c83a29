/*
 * Runtime-retained, documented annotation for types that carries two class arrays, subcomponents
 * and includes, each empty by default.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ComponentDefinition {

    Class<?>[] subcomponents() default {};

    Class<?>[] includes() default {};
}
