/*
 * Sets up app-wide services from a static context and configuration: init stores the context and
 * builder, then the builder's build calls start, which runs initializeSdks. That step publishes
 * the context to AppContextProvider. Only in the main process, it then configures logging, screen
 * adaptation, optional ARouter, a connectivity receiver and an optional Bluetooth state receiver.
 * Builder is a fluent holder of flags and settings. The manager reads the static builder field
 * during setup, so that field must be stored before build runs.
 */
package com.ixlevia.baseapp.manager;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.torvolio.ecg.pdf.buildconfig.AppContextProvider;
import com.torvolio.ecg.pdf.buildconfig.ProcessUtils;
import com.ixlevia.baseapp.bluetooth.BluetoothStateChangedBroadcastReceiver;
import com.ixlevia.baseapp.network.NetChangeBroadcastReceiver;
import com.ixlevia.common.utils.ScreenAdaptationUtils;
import com.ixlevia.imageloader.ImageLoaderConfig;
import com.ixlevia.logger.Logger;

/**
 * Static fields hold a Context; the two-argument init stores the application context rather than
 * the one the caller passed.
 */
@SuppressLint("StaticFieldLeak")
public final class WmsInitManager {
    private static Context context;
    private static Builder builder;

    private WmsInitManager() {
    }

    /**
     * Precondition: context must already be set through init, otherwise setup fails fast before
     * touching any library.
     */
    private static void initializeSdks() {
        if (context == null) {
            throw new IllegalStateException("You should initialize WmsInitManager before using,You can initialize in your Application class");
        }

        AppContextProvider.setContext(context);

        // Only initialize in the main process
        String processName = ProcessUtils.getProcessName();
        // A null process name is treated as the main process; any other process skips every step
        // below.
        if (processName == null || processName.equals(context.getPackageName())) {

            // These steps run in this order each time build is called, and each run registers new
            // receiver instances.
            initLogger();
            initScreenAdaption();
            initArouter();
            registerNetReceiver();
            registerBluetoothReceiver();
        }
    }

    private static void initArouter() {
        // Requires the static builder to be set, which getBuilder or the two-argument init
        // ensures.
        if (builder.isEnableArouter()) {
            // Checks that the ARouter class is reachable through the context's class loader and
            // turns a missing library into an IllegalArgumentException.
            try {
                getClassLoader().loadClass("com.alibaba.android.arouter.launcher.ARouter");
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("you should add library on your module,please search arouter library on github`");
            }
            if (builder.isDebug()) {
                ARouter.openDebug();
                ARouter.openLog();
            }

            Logger.log("init arouter................");
            // The cast requires the stored context to be an Application, as getApplicationContext
            // in the two-argument init normally gives.
            ARouter.init((Application) context);
        }
    }

    private static void registerBluetoothReceiver() {
        // Off by default; the receiver is registered only after
        // enableBluetoothStateReceiver(true).
        if (builder.isEnableBluetoothStateReceiver()) {
            IntentFilter i = new IntentFilter();
            i.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.registerReceiver(new BluetoothStateChangedBroadcastReceiver(), i);
        }
    }

    /**
     * Adaption is on only when both design dimensions are positive: designSize(375, 667) gives
     * true, while designSize(375, 0) or the default of 0 gives false. With no builder the result
     * is false.
     */
    public static boolean enableScreenAdaption() {
        if (builder == null) {
            return false;
        }
        return !(builder.getDesignWidth() <= 0.0F) && !(builder.getDesignHeight() <= 0.0F);
    }

    private static void initScreenAdaption() {
        if (enableScreenAdaption()) {
            ScreenAdaptationUtils.init(context, builder.getDesignWidth(), builder.getDesignHeight());
        }
    }

    private static void initLogger() {
        // Logging is configured only when a LogBuilder was supplied through logBuilder.
        if (builder.getLogBuilder() != null) {
            builder.getLogBuilder().build();
        }
    }


    /**
     * Lazily creates a default Builder, so callers can chain settings and call build without
     * passing a builder to init.
     */
    public static Builder getBuilder() {
        if (builder == null) {
            builder = new Builder();
        }
        return builder;
    }

    private static ClassLoader getClassLoader() {
        return context.getClassLoader();
    }

    /**
     * Unlike the Bluetooth receiver, the connectivity receiver has no flag and is registered on
     * every main-process run.
     */
    private static void registerNetReceiver() {
        IntentFilter i = new IntentFilter();
        i.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(new NetChangeBroadcastReceiver(), i);
    }

    /**
     * Stores the context exactly as given and does not start setup; a later getBuilder().build()
     * triggers it.
     */
    public static void init(Context context) {
        WmsInitManager.context = context;
    }

    public static void init(Context context, Builder builder) {
        // A null context is ignored and nothing is started.
        if (context == null) return;
        WmsInitManager.context = context.getApplicationContext();
        WmsInitManager.builder = builder;
        // If builder was null, getBuilder substitutes a default one before setup starts.
        getBuilder().build();
    }

    static void start() {
        initializeSdks();
    }

    /**
     * Setters return this for chaining. Defaults are debug on, ARouter and the Bluetooth receiver
     * off, and a new ImageLoaderConfig.
     */
    public static class Builder {

        private String[] ossEndPoints;
        private boolean ossEnabled;
        private boolean databaseEnabled;
        private boolean arouterEnabled = false;
        private boolean qrCodeEnabled;
        private float designWidth;
        private float designHeight;
        private boolean dataBindingEnabled;
        private ImageLoaderConfig imageBuilder = new ImageLoaderConfig();

        private Logger.LogBuilder logBuilder;

        private boolean debug = true;
        private boolean bluetoothStateReceiverEnabled = false;

        public Builder() {
        }

        public Builder designSize(float designWidth, float designHeight) {
            this.designWidth = designWidth;
            this.designHeight = designHeight;
            return this;
        }

        public Builder isDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public boolean isDebug() {
            return debug;
        }

        private String baiduStatKey;
        private String baiduStatChannel;
        private boolean defaultEnableBaiduStatKey;

        public Builder baiduStatChannel(String baiduStatChannel) {
            this.baiduStatChannel = baiduStatChannel;
            return this;
        }

        public Builder baiduStatKey(String baiduStatKey) {
            this.baiduStatKey = baiduStatKey;
            return this;
        }

        /**
         * Starts setup from the static builder field, not from this instance, so settings on a
         * Builder that was neither stored by init nor obtained from getBuilder do not take effect.
         */
        public void build() {
            WmsInitManager.start();
        }

        public Builder defaultEnableBaiduStatKey(boolean defaultEnableBaiduStatKey) {
            this.defaultEnableBaiduStatKey = defaultEnableBaiduStatKey;
            return this;
        }

        public Builder enableArouter(boolean enableArouter) {
            arouterEnabled = enableArouter;
            return this;
        }

        /**
         * True when the stat key is non-null and non-empty.
         */
        public boolean enableBaiduStat() {
            return !TextUtils.isEmpty(baiduStatKey);
        }

        public Builder enableBluetoothStateReceiver(boolean enableBluetoothStateReceiver) {
            bluetoothStateReceiverEnabled = enableBluetoothStateReceiver;
            return this;
        }

        public Builder enableDataBinding(boolean enableDataBinding) {
            dataBindingEnabled = enableDataBinding;

            return this;
        }


        public Builder enableDatabase(boolean enableDatabase) {
            this.databaseEnabled = enableDatabase;
            return this;
        }

        public Builder enableOSS(boolean enableOSS) {
            this.ossEnabled = enableOSS;
            return this;
        }

        public Builder enableQRCode(boolean enableScannerQRCode) {
            this.qrCodeEnabled = enableScannerQRCode;
            return this;
        }


        public String getBaiduStatChannel() {
            return baiduStatChannel;
        }

        public String getBaiduStatKey() {
            return baiduStatKey;
        }

        public float getDesignHeight() {
            return designHeight;
        }

        public float getDesignWidth() {
            return designWidth;
        }

        public ImageLoaderConfig getImageBuilder() {
            return imageBuilder;
        }

        public Logger.LogBuilder getLogBuilder() {
            return logBuilder;
        }

        public String[] getOssEndPoints() {
            return ossEndPoints;
        }

        public Builder imageBuilder(ImageLoaderConfig imageBuilder) {
            this.imageBuilder = imageBuilder;
            return this;
        }

        public boolean isDefaultEnableBaiduStatKey() {
            return defaultEnableBaiduStatKey;
        }

        public boolean isEnableArouter() {
            return arouterEnabled;
        }

        public boolean isEnableBluetoothStateReceiver() {
            return bluetoothStateReceiverEnabled;
        }

        public boolean isEnableDatabase() {
            return databaseEnabled;
        }

        public boolean isEnableDatabinding() {
            return dataBindingEnabled;
        }


        public boolean isEnableOSS() {
            return ossEnabled;
        }

        public boolean isEnableQRCode() {
            return qrCodeEnabled;
        }


        public Builder logBuilder(Logger.LogBuilder logBuilder) {
            this.logBuilder = logBuilder;
            return this;
        }

        /**
         * Stores the varargs array itself; called with no arguments it holds an empty array, not
         * null.
         */
        public Builder ossEndPoints(String... ossEndPoints) {
            this.ossEndPoints = ossEndPoints;
            return this;
        }
    }

}
