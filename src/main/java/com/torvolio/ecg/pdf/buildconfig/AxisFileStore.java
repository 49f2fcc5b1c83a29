package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;

/**
 * The acceleration (axis) history file: the same paged format and checks as the ECG raw file
 * (EcgRawFile), in a file of its own per device.
 */
public class AxisFileStore extends EcgRawFile {

    public AxisFileStore(Context context, String macId) {
        super(context, "axis_" + macId);
    }
}
