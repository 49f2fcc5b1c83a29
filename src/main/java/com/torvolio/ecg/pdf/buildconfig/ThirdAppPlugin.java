/*
 * Connects a Flutter method channel to Android intents that open another installed app at a
 * product detail page. setup has to run first: it creates the channel and registers a handler that
 * routes openThirdApp to openTaobao and openThirdAppJD to openJdApp. Each routed call answers
 * success(null) whether or not an app opened, and any other method gets notImplemented. Both paths
 * read their targets from the call's argument map; when the package openJdApp checks is not
 * installed, the map goes back to Dart as JSON under the same method name. getInstance lazily
 * creates one shared instance.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class ThirdAppPlugin {
    private static final String TAG = "yp1";
    private final String channelName = "com.elvodor.omronplus/thirdApp";
    MethodChannel channel;
    private static ThirdAppPlugin instance;

    public static ThirdAppPlugin getInstance() {
        if (instance == null) {
            synchronized (ThirdAppPlugin.class) {
                if (instance == null) {
                    instance = new ThirdAppPlugin();
                }
            }
        }
        return instance;
    }

    private ThirdAppPlugin() {
    }

    private Handler handler;

    /**
     * Any NameNotFoundException is printed and turns into false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * 引到第三方APP 商品页面
     */

    private void openTaobao(Context context, Map<String, Object> map) {
        PackageManager packageManager = context.getPackageManager();
        // Without a launch intent for this fixed package nothing happens and openAppDetail is
        // skipped; otherwise the app's launcher screen starts first and the detail screen right
        // after.
        Intent intent = packageManager.getLaunchIntentForPackage("com.taobao.taobao");
        if (intent != null) {
            context.startActivity(intent);
            openAppDetail(context, map);
        }
    }

    //打开制定app商品详情页
    private void openAppDetail(Context context, Map<String, Object> map) {
        String packageName = (String) map.get("packageName");
        String detailClassName = (String) map.get("detailClassName");
        String detailUrl = (String) map.get("detailUrl");
        String taobaoLink = detailUrl;
        PackageManager packageManager = context.getPackageManager();
        // The launch intent only serves as a base, since its action, component and data are all
        // replaced; a package with no launch intent still returns silently.
        Intent AliIntent = packageManager.getLaunchIntentForPackage(packageName);
        if (AliIntent == null) {
            return;
        }
        AliIntent.setAction("android.intent.action.VIEW");
        AliIntent.setComponent(new ComponentName(packageName, detailClassName));
        AliIntent.setData(Uri.parse(taobaoLink));
        context.startActivity(AliIntent);
    }

    //打开jd app
    private void openJdApp(Context context, Map<String, Object> map) {
        String detailUrl = (String) map.get("detailUrl");
        if(!isAppInstalled(context,"com.jingdong.app.mall")){
            channel.invokeMethod("openThirdAppJD",JsonUtils.toJson(map));
            return;
        }
        // No package or component is set, so the system picks which app handles detailUrl.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri uri = Uri.parse(detailUrl);
        intent.setData(uri);
        context.startActivity(intent);
    }

    public void setup(final Context context, BinaryMessenger messenger, Handler handler) {
        this.handler = handler;
        channel = new MethodChannel(messenger, channelName);
        channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
                // Handled calls reply with null once processed; unknown methods get notImplemented.
                switch (call.method) {
                    case "openThirdAppJD":
                        // call.arguments must be a map with String values for the keys read, or
                        // the casts throw.
                        openJdApp(context, (Map<String, Object>) call.arguments);
                        result.success(null);
                        break;
                    case "openThirdApp":
                        openTaobao(context, (Map<String, Object>) call.arguments);
                        result.success(null);
                        break;
                    default:
                        result.notImplemented();
                        break;
                }
            }
        });
    }
}
