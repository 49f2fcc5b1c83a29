/*
 * Deprecated, documented marker annotation with no members, applicable only to type declarations.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Deprecated
@Documented
@Target(ElementType.TYPE)
public @interface TypeMarker {
}
