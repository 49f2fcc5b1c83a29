/*
 * Maps posture type codes 0 to 9 to constants with Chinese labels; getSixAxisPostureShow uses
 * valuesOf to collapse them into a smaller display set.
 */
package com.torvolio.ecgpatch.connector.utils;

public enum SixAxisPosture {

    WALK(0, "走"),
    UPSTAIRS(1, "上楼"),
    DOWNSTAIRS(2, "下楼"),
    JUMP(3, "跑跳"),
    RUNNING(4, "跑跳"),
    SITTING(5, "坐"),
    STANDING(6, "站"),
    ELEVATOR_UP_DOWN(7, "电梯上下"),
    LYING(8, "躺"),
    OTHER(9, "其他姿势");
    private int type;
    private String postureDes;



    SixAxisPosture(int type, String postureDes) {
        this.type = type;
        this.postureDes = postureDes;
    }

    public String getPostureDes() {
        return postureDes;
    }

    public int getType() {
        return type;
    }

    public static String getSixAxisPostureShow(int type) {
        // valuesOf never returns null, so this switch cannot throw; UPSTAIRS, DOWNSTAIRS,
        // ELEVATOR_UP_DOWN and OTHER match no case and reach the OTHER label.
        switch (valuesOf(type)) {
            case WALK :
                return WALK.getPostureDes();
            case RUNNING :
            // RUNNING and JUMP share one label; for example, type 4 returns JUMP's description.
            case JUMP:
                return JUMP.getPostureDes();
            case SITTING:
                return SITTING.getPostureDes();
            case STANDING:
                return STANDING.getPostureDes();
            case LYING:
                return LYING.getPostureDes();
        }
        return OTHER.getPostureDes();
    }

    public static SixAxisPosture valuesOf(int type) {
        SixAxisPosture[] values = SixAxisPosture.values();
        int length = values.length;
        for (int i = 0; i < length; i++) {
            SixAxisPosture sensorStatus = values[i];
            if (type == sensorStatus.type) {
                return sensorStatus;
            }
        }
        // Codes outside 0 to 9, such as 12, resolve to OTHER.
        return OTHER;
    }
}
