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
        // Bluetooth access from the manifest, so nothing is checked here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // Android 12 之前不需要运行时权限检查
            return true;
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
