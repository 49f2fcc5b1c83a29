package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Stand-in for the BLE library's BigQuery REST client (the tracking upload service can't be had).
 * It keeps each inserted row in memory, in order, instead of sending it, and answers the insert
 * callback at once. The hash salt is a random value kept in the app's preferences.
 */
public final class BigQueryClient {
    /** One inserted row: where it was meant to go and what it held. */
    public static final class Row {
        public final String project;
        public final String dataset;
        public final String table;
        public final BleRequest record;

        Row(final String project, final String dataset, final String table, final BleRequest record) {
            this.project = project;
            this.dataset = dataset;
            this.table = table;
            this.record = record;
        }
    }

    public static final ArrayList<Row> rows = new ArrayList<>();
    public static String projectName = null;

    private BigQueryClient() {
    }

    public static synchronized void init(final Context context, final String project) {
        projectName = project;
    }

    public static synchronized String getHashSalt(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("ble_tracking", Context.MODE_PRIVATE);
        String salt = prefs.getString("hashSalt", null);
        if (salt == null) {
            salt = UUID.randomUUID().toString();
            prefs.edit().putString("hashSalt", salt).apply();
        }
        return salt;
    }

    public static synchronized void insert(final Context context, final String module, final String clazz, final String info,
                                           final BleRequest record, final InsertCallback callback, final String dataset, final String table) {
        if (record == null) {
            if (callback != null) {
                callback.onError(-1);
            }
            return;
        }
        rows.add(new Row(projectName, dataset, table, record));
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** Checks the row target; true when a project is set. */
    public static synchronized boolean validate(final Context context, final String module, final String clazz, final String fileLocate, final int line) {
        return projectName != null;
    }
}
