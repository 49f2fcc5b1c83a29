package com.torvolio.ecg.pdf.buildconfig;

import android.app.Service;

public abstract class BaseService extends Service {
    @Override
    public void onCreate() {
        // ServiceHelper is attached before super.onCreate() runs; keep that order.
        ServiceHelper.attach(this);
        super.onCreate();
    }
}
