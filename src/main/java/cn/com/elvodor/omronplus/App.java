package cn.com.elvodor.omronplus;

import android.app.Application;
import android.content.Context;

import com.ixlevia.baseapp.manager.WmsInitManager;
import com.torvolio.ecg.pdf.buildconfig.ActivityTracker;

public class App extends Application {
    public static App instance;
    /** The app's id and distribution channel, answered by the device channel's uuidInfo. */
    public static String appId;
    public static String channel;
    /** What a system notice opened from PopupPushActivity left for the notice channel. */
    public static String flavorName;
    public static String buildName;
    public static String buildChannel;
    public static boolean inForeground;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appId = getPackageName();
        channel = getString(R.string.app_channel);
        registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
        WmsInitManager.init(this, new WmsInitManager.Builder().enableArouter(true).enableDataBinding(true).enableBluetoothStateReceiver(true));
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }
}
