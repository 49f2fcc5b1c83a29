package cn.com.elvodor.omronplus.enums.business;

/**
 * 血糖测量的餐前/餐后标记；type is the meal kind sent to Flutter.
 */
public enum Meal {
    NOT_PRESENT(0),
    BEFORE_MEAL(1),
    AFTER_MEAL(2),
    ;

    private final int type;

    Meal(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
