/*
 * Abstract Android service base that injects dependencies into each instance before the superclass
 * onCreate runs.
 */
package com.torvolio.ecg.pdf.buildconfig;

import dagger.android.AndroidInjection;
import android.app.Service;

public abstract class BaseService extends Service {
    @Override
    public void onCreate() {
        AndroidInjection.inject(this);
        super.onCreate();
    }
}
