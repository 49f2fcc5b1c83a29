package cn.com.elvodor.omronplus.enums.business;

/**
 * 血糖测量的餐前/餐后标记
 */
public enum Meal {
    NOT_PRESENT,
    BEFORE_MEAL,
    AFTER_MEAL,
}
