package com.torvolio.ecg.pdf.buildconfig;

import android.widget.Button;

/**
 * One symptom tag of TagSelectDialog: its index in the tag list, its label and its button.
 */
public class TagButton {
    public final int tagId;
    public final String label;
    public final Button button;

    public TagButton(int tagId, String label, Button button) {
        this.tagId = tagId;
        this.label = label;
        this.button = button;
    }
}
