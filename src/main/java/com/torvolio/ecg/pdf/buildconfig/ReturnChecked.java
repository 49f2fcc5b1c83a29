/*
 * Marker interface whose annotations flag ignored return values and default parameters to
 * non-null.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.errorprone.annotations.CheckReturnValue;

import javax.annotation.ParametersAreNonnullByDefault;

@CheckReturnValue
@ParametersAreNonnullByDefault
interface ReturnChecked {
}
