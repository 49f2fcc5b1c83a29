/*
 * Numbers the risk alert levels from -1 for unknown through 2.
 */
package cn.com.elvodor.omronplus.enums.ble.bp;

//血压风险等级

public enum BpRiskAlertLevel {
    UN_KNOW(-1),
    SAFE(0),
    SECOND_LEVEL(1),
    THIRD_LEVEL(2),

    ;

    private final int level;


    BpRiskAlertLevel(int level) {
        this.level = level;
    }

    public int getLevel(){
        return this.level;
    }


    /**
     * 根据风险等级判断是否有风险, 只有等级为 1 时才有风险
     */
    public static boolean isRiskInvolved(int level){
        // Tests the raw int only: 1 returns true, while 2, which is THIRD_LEVEL's code, returns
        // false.
        return level == 1;
    }
}
