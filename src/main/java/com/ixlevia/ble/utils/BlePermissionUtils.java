package com.ixlevia.ble.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 蓝牙权限工具类
 */
public final class BlePermissionUtils {
    
    /**
     * 检查扫描所需的蓝牙权限
     *
     * @param context 应用上下文
     * @return 如果扫描所需权限都已授予，返回true；否则返回false
     */
    public static boolean hasScanPermissions(Context context) {
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT exist only from API 31. Older releases grant
        // Bluetooth access from the manifest, but scanning on Android 6 to 11 needs location.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // Android 6 之前不需要运行时权限检查
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return true;
            }
            // Android 6 至 11 扫描需要定位权限
            boolean fine = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return fine;
            }
            return fine || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;
        }

        // Android 12+ 需要检查这两个权限
        return context.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) 
                    == PackageManager.PERMISSION_GRANTED &&
               context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) 
                    == PackageManager.PERMISSION_GRANTED;
    }

    private BlePermissionUtils() {
    }
}
