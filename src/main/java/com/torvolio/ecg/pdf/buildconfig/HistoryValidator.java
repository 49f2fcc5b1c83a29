package com.torvolio.ecg.pdf.buildconfig;

import com.torvolio.ecgpatch.connector.model.ValidationStrategy;
import com.torvolio.ecgpatch.connector.validation.ValidationDecision;
import com.ixlevia.logger.Logger;

/**
 * Decides what a history sync does after a segment's page check, by the S5 strategy (retry, then
 * let it pass): a segment whose pages all check out passes; a failing one makes the whole sync start
 * again while the patch has retries left, and once they are used up it is uploaded without its bad
 * pages.
 */
public class HistoryValidator {

    /** No segment has been checked since the last reset. */
    public static final int QUALITY_UNCHECKED = 0;
    /** Every checked page was valid. */
    public static final int QUALITY_INTACT = 1;
    /** Bad pages were dropped before uploading. */
    public static final int QUALITY_PAGES_REMOVED = 2;

    private static final String TAG = "PATCH_P01M01 History Validator";

    private final RetryManager retryManager;
    private final ValidationStrategy strategy = ValidationStrategy.S5_RETRY_THEN_PASS;
    private String macAddress;
    private int dataQualityLevel = QUALITY_UNCHECKED;

    public HistoryValidator(RetryManager retryManager) {
        this.retryManager = retryManager;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * @param segment      the segment's name, for the log
     * @param pagesValid   whether every full page of the segment passed its checksum
     * @param repullTried  whether the bad pages were already asked for again
     */
    public ValidationDecision validate(String segment, boolean pagesValid, boolean repullTried) {
        if (pagesValid) {
            if (dataQualityLevel == QUALITY_UNCHECKED) {
                dataQualityLevel = QUALITY_INTACT;
            }
            return ValidationDecision.pass();
        }
        int retries = retryManager.getRetryCount(macAddress);
        if (strategy.isSupportRetry() && retries < retryManager.getMaxRetryCount()) {
            retryManager.incrementRetryCount(macAddress);
            Logger.R(TAG, segment + " invalid pages, re-pulled: " + repullTried + ", retry " + (retries + 1));
            return ValidationDecision.retry();
        }
        Logger.R(TAG, segment + " invalid pages after " + retries + " retries, uploading without them");
        dataQualityLevel = QUALITY_PAGES_REMOVED;
        return ValidationDecision.allowUploadWithPageCleanup();
    }

    /** Called once a sync's result is delivered: the next sync starts with no retries used. */
    public void resetValidation() {
        retryManager.resetRetryCount(macAddress);
        dataQualityLevel = QUALITY_UNCHECKED;
    }

    public int getDataQualityLevel() {
        return dataQualityLevel;
    }
}
