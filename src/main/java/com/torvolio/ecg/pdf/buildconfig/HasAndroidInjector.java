/*
 * Implemented by objects that supply a Dagger AndroidInjector for injecting members into other
 * objects.
 */
package com.torvolio.ecg.pdf.buildconfig;

import dagger.android.AndroidInjector;

public interface HasAndroidInjector {
    AndroidInjector<Object> androidInjector();
}
