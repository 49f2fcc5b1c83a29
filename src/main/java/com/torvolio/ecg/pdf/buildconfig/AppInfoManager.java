/*
 * Keeps one process-wide copy of values that arrive as Intent extras: clientId, pkg, openId and
 * the value read with an empty key. handleNewIntent stores them, then either resets SplashBridge
 * and LifecycleBridge or passes the same values on to BpChannelManager.notifyThirdAppGrantAuth.
 * The getters and setters read and overwrite the fields directly.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Intent;
import android.os.Bundle;

import cn.com.elvodor.omronplus.MainActivity;

import java.util.HashMap;
import java.util.Map;

public class AppInfoManager {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * clientId starts as null and the other strings start empty. handleNewIntent stores null for
     * any extra the bundle lacks, so callers should expect null from these getters after an
     * intent.
     */
    private String clientId, pkg = "", emptyKeyValue = "", secondaryValue = "";
    private static AppInfoManager instance;
    private String openId = "";
    private String tertiaryValue = "";

    private AppInfoManager() {
        clientId = null;
    }

    /**
     * A null intent or bundle only logs and returns, leaving every stored value as it was. When
     * restart is true the values are stored but no notification is sent.
     */
    public void handleNewIntent(Intent intent, boolean restart) {
        if (intent == null) {
            AppLogger.log(TAG, "getAppInfo", "onNewIntent intent is null");
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            AppLogger.log(TAG, "getAppInfo", "onNewIntent bundle is null");
            return;
        }
        AppLogger.log(TAG, "getAppInfo", "onNewIntent Bundle = " + bundle.toString());
        clientId = bundle.getString("clientId");
        pkg = bundle.getString("pkg");
        emptyKeyValue = bundle.getString("");
        openId = bundle.getString("openId");

        if (restart) {
            SplashBridge.getInstance().reset();
            LifecycleBridge.getInstance().reset();
        } else {
            // The map is filled from the bundle again rather than from the fields, so it holds the
            // same values just stored. A missing extra becomes a null entry.
            Map<String, Object> result = new HashMap<>();
            result.put("clientId", bundle.getString("clientId"));
            result.put("pkg", bundle.getString("pkg"));
            result.put("openId", bundle.getString("openId"));
            result.put("", bundle.getString(""));
            AppLogger.log(TAG, "getAppInfo", "result: " + JsonUtils.toJson(result));
            BpChannelManager.getInstance().notifyThirdAppGrantAuth(result);
        }
    }

    public void clearClientId() {
        this.clientId = null;
    }

    /**
     * Double-checked locking: the first check avoids the lock after creation, and the second stops
     * two threads from each creating an instance.
     */
    public static AppInfoManager getInstance() {
        if (instance == null) {
            synchronized (AppInfoManager.class) {
                if (instance == null) {
                    instance = new AppInfoManager();
                }
            }
        }
        return instance;
    }

    public String getClientId() {
        return this.clientId;
    }

    public String getEmptyKeyValue() {
        return this.emptyKeyValue;
    }

    public String getSecondaryValue() {
        return this.secondaryValue;
    }

    public String getOpenId() {
        return this.openId;
    }

    public String getPkg() {
        return this.pkg;
    }

    public String getTertiaryValue() {
        return this.tertiaryValue;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setEmptyKeyValue(String emptyKeyValue) {
        this.emptyKeyValue = emptyKeyValue;
    }

    public void setSecondaryValue(String secondaryValue) {
        this.secondaryValue = secondaryValue;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setTertiaryValue(String tertiaryValue) {
        this.tertiaryValue = tertiaryValue;
    }
}
