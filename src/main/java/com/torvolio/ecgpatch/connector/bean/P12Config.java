/*
 * Mutable holder for three integer settings with plain getters and setters; each field stays 0
 * until it is set, and toString prints all three.
 */
package com.torvolio.ecgpatch.connector.bean;

public class P12Config {
    /**
     * The setters store values without validation, so any int is accepted.
     */
    private int sixAxisSwitch;
    private int pacingDetectionSwitch;
    private int p12WorkMode;


    public int getP12WorkMode() {
        return p12WorkMode;
    }

    public int getPacingDetectionSwitch() {
        return pacingDetectionSwitch;
    }

    public int getSixAxisSwitch() {
        return sixAxisSwitch;
    }


    public void setP12WorkMode(int p12WorkMode) {
        this.p12WorkMode = p12WorkMode;
    }

    public void setPacingDetectionSwitch(int pacingDetectionSwitch) {
        this.pacingDetectionSwitch = pacingDetectionSwitch;
    }

    public void setSixAxisSwitch(int sixAxisSwitch) {
        this.sixAxisSwitch = sixAxisSwitch;
    }


    /**
     * The output lists sixAxisSwitch, pacingDetectionSwitch and p12WorkMode in that order, each as
     * its raw int.
     */
    @Override
    public String toString() {
        return "P12Config{" +
                "sixAxisSwitch=" + sixAxisSwitch +
                ", pacingDetectionSwitch=" + pacingDetectionSwitch +
                ", p12WorkMode=" + p12WorkMode +
                '}';
    }
}
