/*
 * Encodes the fluctuation risk alert as an integer state, with -1 meaning unrecognised.
 */
package cn.com.elvodor.omronplus.enums.ble.bp;

/**
 * 血压风险提示 - 波动
 */
public enum BpRiskAlertFluctuation {
    /**
     * 波动风险提示 - 未识别
     */
    UN_KNOW(-1),

    /**
     * 波动风险提示 - 当无风险时
     */
    NONE(0),
    /**
     * 波动风险提示 - 存在风险
     */
    PRESENT(1),

    ;

    private final int state;

    BpRiskAlertFluctuation(int state){
        this.state = state;
    }

    public int getState(){
        return this.state;
    }

    /**
     * Scans values() in order for a matching state; an unmatched code such as 7 returns UN_KNOW,
     * and so does -1.
     */
    public static BpRiskAlertFluctuation getState(int type){
        for (BpRiskAlertFluctuation value : values()) {
            if(value.state == type)return value;
        }

        return UN_KNOW;
    }
}
