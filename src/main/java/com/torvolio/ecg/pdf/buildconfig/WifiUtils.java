/*
 * Static helpers around Android Wi-Fi and connectivity state, each taking system services from the
 * context AppContextProvider returns. They read the current SSID, BSSID, IPv4 address and band,
 * and check whether a network, Wi-Fi or LTE link is up. They also look up a scanned SSID's raw
 * bytes, open the wireless settings screen and format MAC strings. No state is kept between calls.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public class WifiUtils {

    /**
     * Throwing here means even a reflective constructor call cannot produce an instance.
     */
    private WifiUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 获取当前连接的wifi的ssid（去掉首尾的引号）
     */
    public static String getCurrentSsid() {
        // Cuts off the first and last character, which strips the quotes around a quoted SSID:
        // "Home" in quotes becomes Home. A value shorter than two characters makes substring
        // throw.
        String ssid = getWifiManager().getConnectionInfo().getSSID();
        return ssid.substring(1, ssid.length() - 1);
    }

    /**
     * 获取连接的wifi的mac地址(BSSID)，如果获取失败返回null
     */
    public static String getCurrentBssid() {
        WifiInfo wifiInfo = getWifiManager().getConnectionInfo();
        // Returns null when there is no connection info or when isWifiNetworkConnected reports
        // false.
        return (wifiInfo == null || !WifiUtils.isWifiNetworkConnected()) ? null : wifiInfo.getBSSID();
    }

    /**
     * 扫描周边wifi，找到与ssid相同的扫描结果，通过反射读取其原始字节(ISO-8859-1)作为ssid返回，
     * 100毫秒内没有找到则返回传入的ssid
     *
     * @param ssid 要查找的ssid
     * @return 扫描结果中的原始ssid，未找到时为传入的ssid
     */
    public static String findScanSsid(String ssid) {
        WifiManager wifiManager = getWifiManager();
        //主动更新 周边的ssid列表并获取扫描结果
        wifiManager.startScan();

        // Sleeps 20 ms before each read of the scan results and stops at a match or once 100 ms
        // have passed, so there are about five reads at most.
        long begin2TimeMillis = System.currentTimeMillis();
        boolean find = false;
        do {
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and returns ssid as it currently stands.
                break;
            }
            List<ScanResult> scanResultList = wifiManager.getScanResults();
            for (ScanResult sr : scanResultList) {
                if (sr.SSID != null && sr.SSID.equals(ssid)) {
                    try {
                        //系统api中隐藏了 wifiSsid成员变量 所以在这里 通过反射直接获取其原始字节
                        Field field = ScanResult.class.getDeclaredField("wifiSsid");
                        field.setAccessible(true);
                        Class cla = field.getType();
                        Object mWifiSsid = field.get(sr);
                        Method method = cla.getDeclaredMethod("getOctets");
                        byte[] bsl1 = (byte[]) method.invoke(mWifiSsid);
                        // ISO-8859-1 maps each byte to exactly one char, so the octets survive
                        // one-to-one: byte 0xE4 becomes char U+00E4.
                        ssid = new String(bsl1, "ISO-8859-1");
                    } catch (Exception e) {
                        // If any reflection step fails, find is still set, so the loop stops and
                        // the passed ssid is returned.
                        e.printStackTrace();
                    }
                    find = true;
                    break;
                }
            }
        }
        while (System.currentTimeMillis() - begin2TimeMillis < 100 && !find);
        return ssid;
    }

    /**
     * 获取IP地址字符串
     */
    public static String getIpAddressString() {
        try {
            // The address is packed with the low byte first, so the lowest byte is the first
            // octet: 0x0101A8C0 gives 192.168.1.1. Masking with 0xff also drops the sign bits that
            // >> carries in.
            int ipAddress = getWifiManager().getConnectionInfo().getIpAddress();
            return InetAddress
                    .getByName(
                            // 强制小端模式
                            String.format("%d.%d.%d.%d", (ipAddress & 0xff),
                                    (ipAddress >> 8 & 0xff),
                                    (ipAddress >> 16 & 0xff),
                                    (ipAddress >> 24 & 0xff))
                    ).getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        // Null is returned only when getByName throws UnknownHostException.
        return null;
    }

    /**
     * 是否连接5GHZWiFi
     */
    public static boolean is5GHzConnected() {
        WifiManager wifiManager = getWifiManager();
        if (wifiManager == null) return false;
        // Frequency is in MHz, and only values strictly between 4900 and 5900 count: 5180 gives
        // true, 2412 gives false.
        int frequency = wifiManager.getConnectionInfo().getFrequency();
        return frequency > 4900 && frequency < 5900;
    }

    /**
     * Checks whether the network is connected.
     *
     * @return TRUE if connected, FALSE otherwise.
     */
    public static boolean isNetworkConnected() {
        boolean result = false;
        ConnectivityManager connectivityManager
                = (ConnectivityManager) AppContextProvider.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                // Requires both isConnected and the CONNECTED state. A missing service or no
                // active network gives false.
                result = (networkInfo.getState() == NetworkInfo.State.CONNECTED);
            }
        }
        return result;
    }

    /**
     * Checks whether the network is connected via WiFi.
     *
     * @return TRUE if connected via WiFi, FALSE otherwise.
     */
    public static boolean isWifiConnected() {
        boolean result = false;
        if (isNetworkConnected()) {
            ConnectivityManager connectivityManager = (ConnectivityManager) AppContextProvider.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return result;
            }
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // The type is checked on the active network, so Wi-Fi counts only when it is that
            // network.
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Checks whether the network is connected via WiFi.
     *
     * @return TRUE if connected via WiFi, FALSE otherwise.
     */
    public static boolean isWifiNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContextProvider.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Unlike isWifiConnected, this asks for the Wi-Fi network directly, whether or not it is
        // the active one.
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo.isConnected();
    }

    public static void openWifiSettings(Activity activity) {
        // Targets the settings app's WirelessSettings component explicitly, with request code 0
        // for onActivityResult.
        Intent intent = new Intent("/");
        ComponentName cm = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
        intent.setComponent(cm);
        intent.setAction("android.intent.action.VIEW");
        activity.startActivityForResult(intent, 0);
    }


    /**
     * 格式化mac地址，每两个字符加一个冒号
     */
    public static String formatMacAddress(String macAddress) {
        StringBuilder mac = new StringBuilder();
        // Takes the characters in pairs and appends a colon after each, then removes the trailing
        // colon: A1B2C3 becomes A1:B2:C3. An odd last character is dropped. An empty or
        // one-character input makes delete throw, because the start index is -1.
        for (int i = 0; i < macAddress.length() / 2; i++) {
            mac.append(macAddress, i * 2, i * 2 + 2).append(":");
        }
        mac.delete(mac.length() - 1, mac.length());

        return mac.toString();
    }

    /**
     * 4G是否可用
     */
    public static boolean is4GConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContextProvider.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // True only for an available active network whose subtype is LTE. No active network gives
        // false.
        return networkInfo != null && networkInfo.isAvailable() && networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE;
    }

    @SuppressLint("WifiManagerLeak")
    private static WifiManager getWifiManager() {
        return (WifiManager) AppContextProvider.getContext().getSystemService(Context.WIFI_SERVICE);
    }
}
