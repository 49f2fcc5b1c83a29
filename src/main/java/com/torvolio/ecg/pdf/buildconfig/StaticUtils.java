/*
 * Declares no members besides its private constructor, which also blocks subclassing from outside
 * the class.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.android.gms.common.annotation.KeepForSdk;

/**
 * Non-instantiable class.
 */
@KeepForSdk
public class StaticUtils
{
    private StaticUtils() {}
}
