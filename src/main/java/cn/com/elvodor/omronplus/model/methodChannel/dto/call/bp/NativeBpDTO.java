/*
 * Holds one blood-pressure reading with its device flags, acknowledgement id, sn, risk-alert
 * values and averages, and converts it to and from a String-keyed HashMap. Three constructors
 * chain into the 17-argument one, and the shorter ones fill the later fields with defaults.
 * fromMap reads the same keys that toMap writes, so toMap output can be passed back to fromMap.
 * Instances sort by measureTime through compareTo.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.bp;

import cn.com.elvodor.omronplus.enums.ble.bp.BpRiskAlertFluctuation;
import cn.com.elvodor.omronplus.enums.ble.bp.BpRiskAlertLevel;

import java.util.HashMap;

public class NativeBpDTO implements Comparable<NativeBpDTO> {
    /**
     * Every instance keeps the value 1, because no constructor or method assigns this field. toMap
     * and toString emit it, but fromMap never reads a "bpSource" key.
     */
    int bpSource = 1;

    String measureTime;
    int systolic;
    int diastolic;
    int pulse;
    int ihbFlg;
    int bmFlg;
    int cwsFlg;
    int afibFlg;
    int battery;
    int measureMode;
    String ackUuid;
    int consecutiveMeasurementCount;
    String sn;
    int riskAlertLevel;
    int riskAlertFluctuation;
    int avgSystolic;
    int avgDiastolic;
    /**
     * Short form for readings with no acknowledgement data. ackUuid and sn become "", while
     * consecutiveMeasurementCount, avgSystolic and avgDiastolic become 0. Both risk fields take
     * the UN_KNOW values of their enums. measureMode comes before battery here, the reverse of the
     * field order.
     */
    public NativeBpDTO(String measureTime, int systolic, int diastolic, int pulse, int ihbFlg, int bmFlg, int cwsFlg,
                       int afibFlg, int measureMode, int battery) {
        this(measureTime, systolic, diastolic, pulse, ihbFlg, bmFlg, cwsFlg, afibFlg, measureMode, battery, "",
                0, "", BpRiskAlertLevel.UN_KNOW.getLevel(), BpRiskAlertFluctuation.UN_KNOW.getState(),
                0, 0);
    }
    /**
     * Every int key must be present. Each (int) cast unboxes an Integer, so a missing key throws
     * NullPointerException and a Long or other boxed type throws ClassCastException. A missing
     * String key just gives null. Arguments follow the 17-argument constructor's order, with
     * measureMode before battery.
     */
    public static NativeBpDTO fromMap(HashMap<String, Object> data) {
        return new NativeBpDTO(
                (String) data.get("measureTime"),
                (int) data.get("systolic"),
                (int) data.get("diastolic"),
                (int) data.get("pulse"),
                (int) data.get("ihbFlg"),
                (int) data.get("bmFlg"),
                (int) data.get("cwsFlg"),
                (int) data.get("afibFlg"),
                (int) data.get("measureMode"),
                (int) data.get("battery"),
                (String) data.get("ackUuid"),
                (int) data.get("consecutiveMeasurementCount"),
                (String) data.get("sn"),
                (int) data.get("riskAlertLevel"),
                (int) data.get("riskAlertFluctuation"),
                (int) data.get("avgSystolic"),
                (int) data.get("avgDiastolic"));
    }

    /**
     * Builds a new map on each call with all 18 fields, bpSource included. The ints are boxed to
     * Integer, which is the type fromMap's casts expect.
     */
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("measureTime", measureTime);
        data.put("systolic", systolic);
        data.put("diastolic", diastolic);
        data.put("pulse", pulse);
        data.put("ihbFlg", ihbFlg);
        data.put("bmFlg", bmFlg);
        data.put("cwsFlg", cwsFlg);
        data.put("afibFlg", afibFlg);
        data.put("measureMode", measureMode);
        data.put("battery", battery);
        data.put("bpSource", bpSource);
        data.put("ackUuid", ackUuid);
        data.put("consecutiveMeasurementCount", consecutiveMeasurementCount);
        data.put("sn", sn);
        data.put("riskAlertLevel", riskAlertLevel);
        data.put("riskAlertFluctuation", riskAlertFluctuation);
        data.put("avgSystolic", avgSystolic);
        data.put("avgDiastolic", avgDiastolic);
        return data;
    }

    @Override
    public int compareTo(NativeBpDTO nativeBpDTO) {
        // Orders by plain String comparison, so chronological order holds only when every
        // measureTime uses one fixed-width format. For example, "9:05" sorts after "10:00" because
        // '9' is greater than '1'. A null measureTime on either side throws NullPointerException.
        return measureTime.compareTo(nativeBpDTO.measureTime);
    }

    /**
     * Keeps the acknowledgement fields but leaves the risk fields at their UN_KNOW enum values and
     * both averages at 0.
     */
    public NativeBpDTO(String measureTime, int sbp, int dbp, int pul, int ihbFlg, int bmFlg,
                       int cwsFlg, int afibFlg, int measureMode, int battery, String ackUuid,
                       int consecutiveMeasurementCount, String sn
    ) {
        this(measureTime, sbp, dbp, pul, ihbFlg, bmFlg, cwsFlg, afibFlg, measureMode, battery, ackUuid,
                consecutiveMeasurementCount,sn,BpRiskAlertLevel.UN_KNOW.getLevel(), BpRiskAlertFluctuation.UN_KNOW.getState(),
                0, 0);
    }

    /**
     * This is the only constructor that assigns fields; the parameters sbp, dbp and pul go to
     * systolic, diastolic and pulse.
     */
    public NativeBpDTO(String measureTime, int sbp, int dbp, int pul, int ihbFlg, int bmFlg,
                       int cwsFlg, int afibFlg, int measureMode, int battery, String ackUuid,
                       int consecutiveMeasurementCount, String sn, int riskAlertLevel,
                       int riskAlertFluctuation, int avgSystolic, int avgDiastolic) {
        this.measureTime = measureTime;
        this.systolic = sbp;
        this.diastolic = dbp;
        this.pulse = pul;
        this.ihbFlg = ihbFlg;
        this.bmFlg = bmFlg;
        this.cwsFlg = cwsFlg;
        this.afibFlg = afibFlg;
        this.battery = battery;
        this.measureMode = measureMode;
        this.ackUuid = ackUuid;
        this.consecutiveMeasurementCount = consecutiveMeasurementCount;
        this.sn = sn;
        this.riskAlertLevel = riskAlertLevel;
        this.riskAlertFluctuation = riskAlertFluctuation;
        this.avgSystolic = avgSystolic;
        this.avgDiastolic = avgDiastolic;
    }

    public int getDiastolic() {
        return diastolic;
    }

    public String getMeasureTime() {
        return measureTime;
    }

    public int getPulse() {
        return pulse;
    }

    public int getSystolic() {
        return systolic;
    }

    @Override
    public String toString() {
        return "NativeBpDTO{" +
                "measureTime='" + measureTime + '\'' +
                ", systolic=" + systolic +
                ", diastolic=" + diastolic +
                ", pulse=" + pulse +
                ", ihbFlg=" + ihbFlg +
                ", bmFlg=" + bmFlg +
                ", cwsFlg=" + cwsFlg +
                ", afibFlg=" + afibFlg +
                ", measureMode=" + measureMode +
                ", battery=" + battery +
                ", bpSource=" + bpSource +
                ", ackUuid='" + ackUuid + '\'' +
                ", consecutiveMeasurementCount=" + consecutiveMeasurementCount +
                ", sn='" + sn +
                ", riskAlertLevel=" + riskAlertLevel +
                ", riskAlertFluctuation=" + riskAlertFluctuation +
                ", avgSystolic=" + avgSystolic +
                ", avgDiastolic=" + avgDiastolic +
                '}';
    }
}
