/*
 * Pairs numeric status codes with user-facing messages: 0 for normal, 10001 and 10002 for
 * Bluetooth being off or no card found, and 10101 to 10103 for a bad name, gender or age.
 */
package com.torvolio.common.bean;

public enum NSCode {
    SUCCESS(0, "正常"),
    BLUETOOTH_NOT_OPEN(10001, "请打开手机蓝牙"),
    CARD_NOT_FOUND(10002, "未找到心电卡"),
    NAME_NULL(10101, "姓名不能为空"),
    GENDER_NULL(10102, "性别参数错误"),
    AGE_NULL(10103, "年龄参数错误");

    private int code;
    private String description;

    NSCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * A linear search over values(). Any code not listed, such as 99, returns SUCCESS rather than
     * null.
     */
    public static NSCode valuesOf(int code) {
        for (NSCode change : values()) {
            if (code == change.getCode()) {
                return change;
            }
        }
        return SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
