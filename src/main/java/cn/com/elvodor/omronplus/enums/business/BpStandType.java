/*
 * Grades a blood-pressure reading as normal, slightly high or high, exposing codes 0, 1 and 2
 * through getType.
 */
package cn.com.elvodor.omronplus.enums.business;

public enum BpStandType {
    NORMAL(0),//正常 标准血压数据
    LITTLE_HIGH(1),//血压数据稍高
    HIGH(2),//血压数据很高
    ;

    private final int type;

    private BpStandType(int type){
        this.type = type;
    }

    public int getType(){
        return this.type;
    }
}
