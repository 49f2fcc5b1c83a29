package com.torvolio.ecg.pdf.buildconfig;

import cn.com.elvodor.omronplus.enums.business.BpStandType;

/**
 * Grades a blood-pressure reading against the member's goals (the standards): under the goal is
 * NORMAL, from the goal up to 20 mmHg over it LITTLE_HIGH, beyond that HIGH. Without a goal every
 * value is NORMAL.
 */
public class BpStandUtil {
    private static final int HIGH_MARGIN = 20;

    public static BpStandType getSbpStandType(int sbp, Integer sbpStandard) {
        return grade(sbp, sbpStandard);
    }

    public static BpStandType getDbpStandType(int dbp, Integer dbpStandard) {
        return grade(dbp, dbpStandard);
    }

    /** True when either value of the reading is over its goal. */
    public static boolean isBpWarning(int sbp, int dbp, Integer sbpStandard, Integer dbpStandard) {
        return grade(sbp, sbpStandard) != BpStandType.NORMAL || grade(dbp, dbpStandard) != BpStandType.NORMAL;
    }

    private static BpStandType grade(int value, Integer standard) {
        if (standard == null || value < standard) {
            return BpStandType.NORMAL;
        }
        return value < standard + HIGH_MARGIN ? BpStandType.LITTLE_HIGH : BpStandType.HIGH;
    }
}
