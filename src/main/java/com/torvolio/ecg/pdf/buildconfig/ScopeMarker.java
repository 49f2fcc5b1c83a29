/*
 * Package-private marker interface with no members, annotated as experimental.
 */
package com.torvolio.ecg.pdf.buildconfig;

@ExperimentalAnnotation
interface ScopeMarker {
}
