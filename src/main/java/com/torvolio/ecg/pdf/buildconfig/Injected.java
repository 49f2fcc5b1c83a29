package com.torvolio.ecg.pdf.buildconfig;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Qualifier of what the EvdaBex SDK injects from its application scope.
 */
@Qualifier
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Injected {
}
