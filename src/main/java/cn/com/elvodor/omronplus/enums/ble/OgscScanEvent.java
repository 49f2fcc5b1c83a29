package cn.com.elvodor.omronplus.enums.ble;

/**
 * [CLASS]:OGSC 服务执行的指定操作
 * [功能]:
 * 1. BIND：绑定设备
 * 2. SEARCH：搜索指定的设备
 * 3. SEARCH_ALL：搜索所有设备
 * 4. SYNC：连接已绑定的设备
 * 5. RESTART_SYNC：错误后重试连接已绑定的设备
 */
public enum OgscScanEvent {
    /**
     * Plain constants with no codes attached.
     */
    BIND,
    SEARCH,
    SEARCH_ALL,
    SYNC,
    RESTART_SYNC,
    STOP,
    CANCEL_PREVENT_SYNC
}
