/*
 * Mutable pair of public ints; the no-argument constructor leaves both at zero.
 */
package com.torvolio.ecg.pdf.buildconfig;

public class IntPair {
    public int first ;
    public int second ;
    public IntPair(){}
    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
