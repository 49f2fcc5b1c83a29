package com.torvolio.ecg.pdf.buildconfig;

import cn.com.elvodor.omronplus.R;

/**
 * The styleables of the real-time ECG views (res/values/attrs_ecg_views.xml). Both hold the same
 * attributes, so the index constants serve both.
 */
public class EcgViewResources {
    public static class Styleable {
        public static final int[] ECG_REAL_TIME_VIEW = R.styleable.EcgRealTimeView;
        public static final int[] ECG_VIEW = R.styleable.EcgCalibrationRealTimeView;
        public static final int WAVE_COLOR = R.styleable.EcgRealTimeView_ecgWaveColor;
        public static final int MINOR_GRID_COLOR = R.styleable.EcgRealTimeView_ecgMinorGridColor;
        public static final int MAJOR_GRID_COLOR = R.styleable.EcgRealTimeView_ecgMajorGridColor;
        public static final int WAVE_WIDTH = R.styleable.EcgRealTimeView_ecgWaveWidth;
        public static final int MINOR_GRID_WIDTH = R.styleable.EcgRealTimeView_ecgMinorGridWidth;
        public static final int MAJOR_GRID_WIDTH = R.styleable.EcgRealTimeView_ecgMajorGridWidth;
    }
}
