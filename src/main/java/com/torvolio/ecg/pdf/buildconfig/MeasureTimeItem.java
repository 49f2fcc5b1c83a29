package com.torvolio.ecg.pdf.buildconfig;

/**
 * One measuring time offered by MeasureTimeDialogFragment: its label and its length in ms.
 */
public class MeasureTimeItem {
    private final String label;
    private final int time;

    public MeasureTimeItem(String label, int time) {
        this.label = label;
        this.time = time;
    }

    public String getLabel() {
        return label;
    }

    public int getTime() {
        return time;
    }
}
