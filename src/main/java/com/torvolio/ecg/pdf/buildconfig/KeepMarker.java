package com.torvolio.ecg.pdf.buildconfig;

/**
 * Annotated marker interface.
 */
@ExperimentalAnnotation
interface KeepMarker {}
