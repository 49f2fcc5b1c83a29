/*
 * Mutable bean for one blood-glucose record reported by a device, filled through setters and read
 * through getters, with no validation or conversion between them.
 */
package cn.com.elvodor.omronplus.model.business;

import cn.com.elvodor.omronplus.enums.business.Meal;
import cn.com.elvodor.omronplus.enums.business.Unit;

import java.util.Calendar;

public class BGData {
    /**
     * 设备上报的 毛细血管血糖指数
     * */
    private float glucoseConcentration;

    /**
     * 设备上报的 备注 - 默认未获取
     * */
    private Meal meal;

    /**
     * 设备上报的 序列号
     * */
    private int sequenceNumber;

    /**
     * 设备上报的测量时间
     * */
    private Calendar time;

    /**
     * 设备上报的尿酸值 - 默认未获取
     * */
    private int ua = -1;

    /**
     * 设备上报的血糖单位
     * */
    private Unit unit;

    /**
     * Returns 0.0 until setGlucoseConcentration is called, since the field has no initializer.
     */
    public float getGlucoseConcentration() {
        return glucoseConcentration;
    }

    /**
     * Returns null until setMeal is called; getTime and getUnit behave the same way.
     */
    public Meal getMeal() {
        return meal;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * Returns the stored Calendar object itself, so altering it alters this record's time.
     */
    public Calendar getTime() {
        return time;
    }

    public int getUa() {
        return ua;
    }

    public Unit getUnit() {
        return unit;
    }

    public void setGlucoseConcentration(float glucoseConcentration) {
        this.glucoseConcentration = glucoseConcentration;
    }

    public void setMeal(Meal meal) {
        this.meal = meal;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public void setTime(Calendar time) {
        this.time = time;
    }

    public void setUa(int ua) {
        this.ua = ua;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }
}
