/*
 * A documented marker annotation that is kept only in source and dropped at compilation.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(value = RetentionPolicy.SOURCE)
public @interface NoRuntimeMarker {
}
