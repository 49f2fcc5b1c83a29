/*
 * Holds the mutable settings for one ECG recording: device, lead layout, filter, duration limits,
 * mains frequency, trace visibility, raw PDF type, Y-axis scale and a device name override. The
 * constructor sets only the device and leads. Every other field starts at its declared default and
 * changes through setters that store values without checks. The sample rate is not stored and
 * always reads as 300 Hz.
 */
package com.evdabex.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdabex.ecg.core.model.YAxisScaleTypes;
import com.evdabex.ecg.record.ReportRawPDFType;
import com.torvolio.ecg.pdf.buildconfig.PublicApi;

import java.io.Serializable;

/**
 * This class defines configuration parameters for ECG recording with KardiaKit.
 */
@PublicApi
public class RecordingConfiguration implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 3L;

    /**
     * The default duration, in seconds, of a single ECG recording from KardiaKit.
     */
    @PublicApi
    public static final int DEFAULT_MAX_DURATION_SECONDS = 30;

    /**
     * The default duration, in seconds, of a reset event.
     */
    @PublicApi
    public static final int DEFAULT_RESET_DURATION_SECONDS = 10;

    /**
     * Backs getSampleRate, and there is no setter, so every instance reports 300 Hz.
     */
    private static final int DEFAULT_SAMPLE_RATE_Hz = 300;
    /**
     * These constants are offered as values for setMainsFrequency, which accepts any int and does
     * not check it against them.
     */
    @PublicApi
    public static final int MAINS_FREQUENCY_50Hz = 50;
    @PublicApi
    public static final int MAINS_FREQUENCY_60Hz = 60;

    /**
     * The default filter type.
     *
     * @see RecordingConfiguration#setFilterType(FilterType)
     */
    @PublicApi
    public static final FilterType DEFAULT_FILTER_TYPE = FilterType.ENHANCED;

    /**
     * Contains the {@link EvdaBexDevice} to use for this recording.
     */
    private EvdaBexDevice device;

    /**
     * May be null, since the constructor accepts a null lead configuration.
     */
    private LeadConfiguration leads;

    private FilterType filterType = DEFAULT_FILTER_TYPE;

    private int maxDurationSeconds = DEFAULT_MAX_DURATION_SECONDS;

    private int resetDurationSeconds = DEFAULT_RESET_DURATION_SECONDS;

    /**
     * Defaults to 0 until setMainsFrequency is called, so it is neither 50 nor 60 unless set.
     */
    private int mainsFrequency;

    private boolean hideTrace;

    private ReportRawPDFType reportRawPDF = ReportRawPDFType.ORIGINAL;

    private YAxisScaleTypes yAxisScaleTypes = YAxisScaleTypes.Y_AXIS_SCALE_10;

    /**
     * Null until set, and not included in the toString output.
     */
    private String overrideDeviceName;

    /**
     * Only device and leads are assigned here; all other fields keep their declared defaults, and
     * mainsFrequency stays 0.
     */
    @PublicApi
    public RecordingConfiguration(@NonNull EvdaBexDevice device, @Nullable LeadConfiguration leadConfiguration) {

        this.device = device;
        this.leads = leadConfiguration;
    }

    @PublicApi
    public EvdaBexDevice getDevice() {
        return device;
    }

    @PublicApi
    public FilterType getFilterType() {
        return filterType;
    }

    @PublicApi
    public LeadConfiguration getLeads() {
        return leads;
    }

    @PublicApi
    public int getMainsFrequency() {
        return mainsFrequency;
    }

    @PublicApi
    public int getMaxDurationSeconds() {
        return maxDurationSeconds;
    }

    @PublicApi
    public String getOverrideDeviceName() {
        return overrideDeviceName;
    }

    @PublicApi
    public int getResetDurationSeconds() {
        return resetDurationSeconds;
    }

    /**
     * This property is not configurable; the sample rate is fixed.
     *
     * @return The sample rate in Hz.
     */
    @PublicApi
    public int getSampleRate() {
        return DEFAULT_SAMPLE_RATE_Hz;
    }

    @PublicApi
    public boolean isHideTrace() {
        return hideTrace;
    }

    /**
     * Despite the is prefix, this returns the ReportRawPDFType enum, which defaults to ORIGINAL,
     * not a boolean.
     */
    @PublicApi
    public ReportRawPDFType isReportRawPDF() {
        return reportRawPDF;
    }

    @PublicApi
    public void setDevice(EvdaBexDevice device) {
        this.device = device;
    }

    @PublicApi
    public void setFilterType(FilterType filterType) {
        this.filterType = filterType;
    }

    @PublicApi
    public void setHideTrace(boolean hideTrace) {
        this.hideTrace = hideTrace;
    }

    @PublicApi
    public void setLeads(LeadConfiguration leads) {
        this.leads = leads;
    }

    @PublicApi
    public void setMainsFrequency(int mainsFrequency) {
        this.mainsFrequency = mainsFrequency;
    }

    @PublicApi
    public void setMaxDurationSeconds(int maxDurationSeconds) {
        // Stored as given with no bound, so 0 or a negative value is kept.
        this.maxDurationSeconds = maxDurationSeconds;
    }

    @PublicApi
    public void setOverrideDeviceName(String overrideDeviceName) {
        this.overrideDeviceName = overrideDeviceName;
    }

    @PublicApi
    public void setReportRawPDF(ReportRawPDFType reportRawPDF) {
        this.reportRawPDF = reportRawPDF;
    }

    @PublicApi
    public void setResetDurationSeconds(int resetDurationSeconds) {
        // Like the maximum duration, any int is kept, including values above maxDurationSeconds.
        this.resetDurationSeconds = resetDurationSeconds;
    }

    @PublicApi
    public YAxisScaleTypes getyAxisScaleTypes() {
        return yAxisScaleTypes;
    }

    @PublicApi
    public void setyAxisScaleTypes(YAxisScaleTypes yAxisScaleTypes) {
        this.yAxisScaleTypes = yAxisScaleTypes;
    }

    @Override
    public String toString() {
        // Prints reportRawPDF under the label previewRawPDF and leaves out hideTrace and
        // overrideDeviceName, so those two never appear in this text.
        return "RecordingConfiguration{" +
                "device=" + device +
                ", leads=" + leads +
                ", filterType=" + filterType +
                ", maxDurationSeconds=" + maxDurationSeconds +
                ", resetDurationSeconds=" + resetDurationSeconds +
                ", mainsFrequency=" + mainsFrequency +
                ", previewRawPDF=" + reportRawPDF +
                ", yAxisScaleTypes=" + yAxisScaleTypes +
                '}';
    }
}
