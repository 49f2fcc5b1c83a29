package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;

/**
 * Ten IDs go into pendingIds as boxed Longs because normalizeCode looks them up with an autoboxed long. Their
 * order in the list does not change any lookup.
 */
public class BigQueryLogger extends jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode
{

    // IDs that normalizeCode passes through unchanged
    static {
        pendingIds.add(Long.valueOf(BigQueryErrorInfo.SECOND_SUPPORTED_ID));
        pendingIds.add(Long.valueOf(BigQueryErrorInfo.THIRD_SUPPORTED_ID));
        pendingIds.add(Long.valueOf(BigQueryErrorInfo.FOURTH_SUPPORTED_ID));
        pendingIds.add(Long.valueOf(BigQueryErrorInfo.FIFTH_SUPPORTED_ID));
        pendingIds.add(Long.valueOf(BigQueryErrorInfo.SIXTH_SUPPORTED_ID));
        pendingIds.add(Long.valueOf(BigQueryErrorInfo.SEVENTH_SUPPORTED_ID));
        pendingIds.add(Long.valueOf(BigQueryErrorInfo.EIGHTH_SUPPORTED_ID));
        pendingIds.add(Long.valueOf(BigQueryErrorInfo.NINTH_SUPPORTED_ID));
        pendingIds.add(Long.valueOf(BigQueryErrorInfo.FIRST_SUPPORTED_ID));
        pendingIds.add(Long.valueOf(BigQueryErrorInfo.TENTH_SUPPORTED_ID));
    }

    /**
     * Flag that indicates the BigQuery insert feature is enabled or not.
     */
    public static Boolean enabled = true;

    public MessageSink stateHolder = new MessageSink();

    /**
     * Callback function of the insert operation when it is completed.
     **/
    public final InsertCallback insertCallback = new InsertCallback() {
        // Both callbacks only log. A failed insert is neither retried nor reported back to whoever
        // called sendBigQuery.
        @Override
        public final void onError(final int errorCode) {
            DebugLog
                    .logDebug("[BLE]", jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode.TAG,
                            "insertCallback:onError", DebugLog.eLogKind.M,
                            "onError in bigQueryCallback is Called with Error:" + errorCode);
        }

        @Override
        public final void onSuccess() {
            DebugLog
                    .logVerbose("[BLE]", jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode.TAG,
                            "insertCallback:onSuccess", DebugLog.eLogKind.M,
                            "onSuccess in bigQueryCallback is Called");
        }
    };

    /**
     * sendBigQuery unboxes this flag on every send with a context set, so null must not be passed here.
     */
    public static synchronized void setEnabled(Boolean enable) {

        BigQueryLogger.enabled = enable;
    }

    /**
     * Initializes the BigQuery client.
     */
    public static synchronized void initialize(Context context, String projectName) {
        BigQueryClient.init(context, projectName);
    }


    /**
     * BigQuery's dataset ID and table ID that, when both are set, are used instead of the ones passed to sendBigQuery(...).
     */
    public static String datasetId = "", tableId = "";

    /**
     * Setting of BigQuery's dataset ID and table ID that are constantly set.
     */
    public static synchronized void setDatasetIds(String setDatasetId, String setTableId) {

        // Neither may be null, because sendBigQuery calls length() on both. The override applies only when
        // both are non-empty; setting just one leaves sendBigQuery using its own last two arguments.
        BigQueryLogger.datasetId = setDatasetId;
        BigQueryLogger.tableId = setTableId;
    }


    /**
     * Request passed along with the next insert.
     **/
    public BleRequest pendingRequest = new BleRequest();

    // =============================================================================================
    // Constructor
    // =============================================================================================


    public BigQueryLogger (final long gattId, final int errorNum) {

        super(gattId, errorNum, null);
    }

    public BigQueryLogger (final long gattId, final int errorNum, final String explanation) {
        super(gattId, errorNum, explanation);
    }

    /**
     * Maps an ID in the range 0x1000000000 to 0x1FFFFFFFFF that is not in the supported set to 0x10FFFFFFFF.
     * @param gattId ID to normalize
     * @return Normalized ID
     */
    @Override
    public final long normalizeCode(long gattId) {

        // Example: 0x1000000001, if not in pendingIds, becomes 0x10FFFFFFFF. 0x0FFFFFFFFF and 0x2000000000
        // lie outside the range and come back unchanged.
        long resultId = gattId;

        if (gattId >= 68719476736L &&
                gattId <= 137438953471L &&
                !pendingIds.contains(gattId)) {
            resultId = 73014444031L;
        }

        return resultId;
    }

    @Override
    public synchronized void setCallback(BleRequest bleRequest, String message) {

        // The class lock is taken as well as the instance lock. sendBigQuery guards pendingRequest with the
        // same class lock, so this update cannot interleave with a send.
        synchronized (BigQueryLogger.class) {
            this.pendingRequest.putRecord(bleRequest, message);
        }
    }

    /**
     * Sending of BigQueryREST's insert
     */
    @Override
    public void sendBigQuery(String bigQueryCol1, String bigQueryCol2,
                                      String bigQueryCol3, String bigQueryCol4,
                                      String bigQueryCol5) {

        // Without a context nothing is sent, and pendingRequest stays in place for a later call.
        if (context != null) {
            synchronized (BigQueryLogger.class) {
                if (enabled) {
                    DebugLog
                            .logVerbose("[BLE]", TAG, "sendBigQuery", DebugLog.eLogKind.M,
                                    "BigQueryREST insert is Called");

                    // Configured IDs win only when both are non-empty. Otherwise bigQueryCol4 and
                    // bigQueryCol5 take their place.
                    if (datasetId.length() > 0 && tableId.length() > 0) {
                        BigQueryClient.insert(context, bigQueryCol1, bigQueryCol2,
                                bigQueryCol3, pendingRequest, insertCallback, datasetId, tableId);
                    } else {
                        BigQueryClient.insert(context, bigQueryCol1, bigQueryCol2,
                                bigQueryCol3, pendingRequest, insertCallback,
                                bigQueryCol4, bigQueryCol5);
                    }
                } else {
                    DebugLog
                            .logVerbose("[BLE]", TAG, "sendBigQuery", DebugLog.eLogKind.M,
                                    "BigQueryREST insert isn't Called");
                }

                // This runs whether or not the insert was sent, so no request carries over to the
                // next call.
                pendingRequest = new BleRequest();
                setContext(null);
            }
        }
    }

    /**
     * Passes the given values to the BigQuery client when a context is set.
     *
     * @return whether a context was set
     */
    @Override
    public boolean validate(String bigQueryCol1, String bigQueryCol2,
                               String bigQueryCol3, int bigQueryCol4) {

        boolean result = false;

        Context context = this.context;
        if (context != null) {
            result = true;

            BigQueryClient.validate(context, bigQueryCol1, bigQueryCol2,
                    bigQueryCol3, bigQueryCol4);
        }

        return result;
    }
}
