/*
 * Memberless package-private interface annotated with Error Prone's CheckReturnValue.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.errorprone.annotations.CheckReturnValue;

@CheckReturnValue
interface ResultCheckMarker {}
