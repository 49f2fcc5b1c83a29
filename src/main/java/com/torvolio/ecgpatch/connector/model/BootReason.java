/*
 * Maps integer boot-reason codes 0 to 5 to enum constants that carry a Chinese description;
 * fromCode does the reverse lookup.
 */
package com.torvolio.ecgpatch.connector.model;

/**
 * 开机原因枚举
 */
public enum BootReason {
    /**
     * 00正常开机
     */
    NORMAL(0, "正常开机"),
    
    /**
     * 01深度休眠唤醒
     */
    DEEP_SLEEP_WAKE(1, "深度休眠唤醒"),
    
    /**
     * 02ISP
     */
    ISP(2, "ISP"),
    
    /**
     * 03用户重启
     */
    USER_REBOOT(3, "用户重启"),
    
    /**
     * 04看门狗
     */
    WATCHDOG(4, "看门狗"),
    
    /**
     * 05内部flash低电压
     */
    FLASH_LOW_VOLTAGE(5, "内部flash低电压");
    
    private final int code;
    private final String description;
    
    BootReason(int code, String description) {
        this.code = code;
        this.description = description;
    }
    
    public int getCode() {
        return code;
    }
    
    public String getDescription() {
        return description;
    }
    
    /**
     * 根据code获取对应的开机原因
     * @param code 开机原因代码
     * @return 开机原因枚举
     */
    public static BootReason fromCode(int code) {
        // Linear scan over values(); with six constants the cost is trivial.
        for (BootReason reason : BootReason.values()) {
            if (reason.getCode() == code) {
                return reason;
            }
        }
        // Unknown codes, for example 9 or -1, return NORMAL rather than null, so callers cannot
        // tell an unknown code from a real 0.
        return NORMAL; // 默认返回正常开机
    }
}
