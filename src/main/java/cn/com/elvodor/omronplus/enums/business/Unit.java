/*
 * The two units a glucose value can be given in; the constants carry no data.
 */
package cn.com.elvodor.omronplus.enums.business;

/**
 * 血糖单位
 */
public enum Unit {
    UNIT_MMOLPL,
    UNIT_MGPDL,
}
