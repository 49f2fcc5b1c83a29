/*
 * Holds one reading as a measure time, meal kind, value string, fixed source tag and an int ua,
 * and turns them into a HashMap keyed by field name through toMap. The constructor rounds the
 * float value once to one decimal place, so bgValue is stored already formatted as text.
 */
package cn.com.elvodor.omronplus.model.methodChannel.dto.call.bg;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

public class NativeBgDTO {
    String measureTime;
    int mealKind;
    String bgValue;
    /**
     * No constructor sets this, so each instance starts with the source "1".
     */
    String bgSource = "1";
    int ua;

    // Rounds half-up to the given number of decimal places
    private static float roundFloat(float value, int places) {
        BigDecimal bigDecimal;
        // Going through Float.toString rounds the printed short digits; new BigDecimal(value)
        // would round the exact binary value, which can differ from those digits at the half-way
        // point.
        bigDecimal = new BigDecimal(Float.toString(value));
        bigDecimal = bigDecimal.setScale(places, RoundingMode.HALF_UP);
        return bigDecimal.floatValue();
    }

    public NativeBgDTO(String measureTime, int mealKind, float bgValue, int ua) {
        this.measureTime = measureTime;
        this.mealKind = mealKind;
        // For example, 7.25f is stored as "7.3", and a whole value like 6f becomes "6.0" because
        // String.valueOf(float) always prints a decimal part.
        this.bgValue = String.valueOf(NativeBgDTO.roundFloat(bgValue,1));
        this.ua = ua;
    }

    // 轉換至 HashMap<>
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("measureTime", this.measureTime);
        hashMap.put("mealKind", this.mealKind);
        hashMap.put("bgValue", this.bgValue);
        hashMap.put("bgSource", this.bgSource);
        hashMap.put("ua", this.ua);
        return hashMap;
    }

    @Override
    public String toString() {
        return "NativeBgDTO{" +
                "measureTime='" + measureTime + '\'' +
                ", mealKind=" + mealKind +
                ", bgValue='" + bgValue + '\'' +
                ", bgSource='" + bgSource + '\'' +
                ", ua=" + ua +
                '}';
    }
}
