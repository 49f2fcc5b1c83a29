/*
 * Holds two floats, gainK and gainB, which are fixed at construction because no setters exist;
 * toString prints both values.
 */
package com.torvolio.ecgpatch.connector.bean;

public class Gain {

   private float gainK;

   private float gainB;

    public Gain(float gainK, float gainB) {
        this.gainK = gainK;
        this.gainB = gainB;
    }

    public float getGainB() {
        return gainB;
    }

    public float getGainK() {
        return gainK;
    }

    @Override
    public String toString() {
        return "Gain{" +
                "gainK=" + gainK +
                ", gainB=" + gainB +
                '}';
    }
}
