/*
 * Keeps ECG reports in the SQLite database "ecg_report.db", one row per measurement start time.
 * saveResult writes a whole row from the user data and the AlgorithmOutput values. The update
 * methods then fill the file paths and the complaint into that same row. getReport reads a row
 * back into a ReportDbBean. Every call goes through one open helper that is created lazily from
 * AppConfig's context.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torvolio.common.bean.ReportDbBean;
import com.torvolio.ecgcard.deep.bean.AlgorithmOutput;

/**
 * The ECG reports kept on the phone: one row per measurement, keyed by its start time, with the
 * analysis result, who was measured and the paths of the report's files.
 */
public final class ReportQuery {
    private static final String TABLE = "report";
    /**
     * Created once by db() under the class lock and shared by every query afterwards.
     */
    private static Helper helper;

    private ReportQuery() {
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // Schema version 1; onCreate runs only when the database file does not exist yet.
            super(context, "ecg_report.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // start_time is the primary key, so each measurement has at most one row. The boolean
            // results are stored in INTEGER columns as 1 or 0.
            db.execSQL("CREATE TABLE " + TABLE + " (start_time INTEGER PRIMARY KEY, duration INTEGER,"
                    + " sample_rate INTEGER, user_name TEXT, user_gender INTEGER, user_age INTEGER,"
                    + " pdf_description TEXT, ave_hr INTEGER, max_hr INTEGER, min_hr INTEGER, total_hb INTEGER,"
                    + " bradycardia_time INTEGER, tachycardia_time INTEGER, error_code INTEGER, ns INTEGER,"
                    + " af INTEGER, other INTEGER, sinus_b INTEGER, sinus_t INTEGER, label TEXT, memo TEXT,"
                    + " pdf_path TEXT, thumbnail_path TEXT, json_path TEXT, json_filter_path TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * synchronized so that two threads cannot each build a Helper. The first getWritableDatabase
     * call creates the file and runs onCreate.
     */
    private static synchronized SQLiteDatabase db() {
        if (helper == null) {
            helper = new Helper(AppConfig.getInstance().getContext());
        }
        return helper.getWritableDatabase();
    }

    /**
     * output must not be null, because its getters are called for every result column.
     */
    public static void saveResult(long startTime, long duration, int sampleRate, String userName, int userGender,
            int userAge, String pdfDescription, AlgorithmOutput output) {
        ContentValues values = new ContentValues();
        values.put("start_time", startTime);
        values.put("duration", duration);
        values.put("sample_rate", sampleRate);
        values.put("user_name", userName);
        values.put("user_gender", userGender);
        values.put("user_age", userAge);
        values.put("pdf_description", pdfDescription);
        values.put("ave_hr", output.getAveHR());
        values.put("max_hr", output.getMaxHR());
        values.put("min_hr", output.getMinHR());
        values.put("total_hb", output.getTotalHB());
        values.put("bradycardia_time", output.getBradycardiaTime());
        values.put("tachycardia_time", output.getTachycardiaTime());
        values.put("error_code", output.getErrorCode());
        // ContentValues stores these booleans as 1 or 0; getReport turns them back with != 0.
        values.put("ns", output.isNs());
        values.put("af", output.isAf());
        values.put("other", output.isOther());
        values.put("sinus_b", output.isSinusB());
        values.put("sinus_t", output.isSinusT());
        // CONFLICT_REPLACE deletes any row with the same start_time and inserts this one. Saving a
        // measurement again therefore also clears its paths, label and memo, which become NULL.
        db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Sets the paths that are not null. */
    public static void updatePdfAndThumbnailPath(long startTime, String pdfPath, String thumbnailPath) {
        // A null argument keeps the stored path. With both paths null the values stay empty, and
        // update writes nothing.
        ContentValues values = new ContentValues();
        if (pdfPath != null) {
            values.put("pdf_path", pdfPath);
        }
        if (thumbnailPath != null) {
            values.put("thumbnail_path", thumbnailPath);
        }
        update(startTime, values);
    }

    public static void updateJsonPath(long startTime, String jsonPath, String jsonFilterPath) {
        ContentValues values = new ContentValues();
        // Unlike the pdf and thumbnail update, a null here is written as NULL and overwrites the
        // stored path.
        values.put("json_path", jsonPath);
        values.put("json_filter_path", jsonFilterPath);
        update(startTime, values);
    }

    public static void updateComplaint(long startTime, String label, String memo) {
        ContentValues values = new ContentValues();
        values.put("label", label);
        values.put("memo", memo);
        update(startTime, values);
    }

    /**
     * Changes only an existing row. If saveResult has not run for startTime, no row matches and
     * nothing is stored.
     */
    private static void update(long startTime, ContentValues values) {
        // SQLiteDatabase.update rejects empty ContentValues with IllegalArgumentException, so an
        // empty update is skipped here.
        if (values.size() > 0) {
            db().update(TABLE, values, "start_time = ?", new String[]{String.valueOf(startTime)});
        }
    }

    /** The report that started at startTime, or null. */
    public static ReportDbBean getReport(long startTime) {
        // try-with-resources closes the cursor on every return path. The primary key limits the
        // result to at most one row.
        try (Cursor c = db().query(TABLE, null, "start_time = ?", new String[]{String.valueOf(startTime)},
                null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            ReportDbBean bean = new ReportDbBean();
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing from
            // the table.
            bean.setStartTime(c.getLong(c.getColumnIndexOrThrow("start_time")));
            bean.setDuration(c.getLong(c.getColumnIndexOrThrow("duration")));
            bean.setSampleRate(c.getInt(c.getColumnIndexOrThrow("sample_rate")));
            bean.setUserName(c.getString(c.getColumnIndexOrThrow("user_name")));
            bean.setUserGender(c.getInt(c.getColumnIndexOrThrow("user_gender")));
            bean.setUserAge(c.getInt(c.getColumnIndexOrThrow("user_age")));
            bean.setPdfDescription(c.getString(c.getColumnIndexOrThrow("pdf_description")));
            bean.setAveHR(c.getInt(c.getColumnIndexOrThrow("ave_hr")));
            bean.setMaxHR(c.getInt(c.getColumnIndexOrThrow("max_hr")));
            bean.setMinHR(c.getInt(c.getColumnIndexOrThrow("min_hr")));
            bean.setTotalHB(c.getInt(c.getColumnIndexOrThrow("total_hb")));
            bean.setBradycardiaTime(c.getInt(c.getColumnIndexOrThrow("bradycardia_time")));
            bean.setTachycardiaTime(c.getInt(c.getColumnIndexOrThrow("tachycardia_time")));
            bean.setErrorCode(c.getInt(c.getColumnIndexOrThrow("error_code")));
            bean.setNs(c.getInt(c.getColumnIndexOrThrow("ns")) != 0);
            bean.setAf(c.getInt(c.getColumnIndexOrThrow("af")) != 0);
            bean.setOther(c.getInt(c.getColumnIndexOrThrow("other")) != 0);
            bean.setSinusB(c.getInt(c.getColumnIndexOrThrow("sinus_b")) != 0);
            bean.setSinusT(c.getInt(c.getColumnIndexOrThrow("sinus_t")) != 0);
            bean.setLabel(c.getString(c.getColumnIndexOrThrow("label")));
            bean.setMemo(c.getString(c.getColumnIndexOrThrow("memo")));
            // The path columns stay NULL until the update methods run, so these setters receive
            // null for a report that has no files yet.
            bean.setPdfFilePath(c.getString(c.getColumnIndexOrThrow("pdf_path")));
            bean.setThumbnailFilePath(c.getString(c.getColumnIndexOrThrow("thumbnail_path")));
            bean.setJsonFilePath(c.getString(c.getColumnIndexOrThrow("json_path")));
            bean.setJsonFilterFilePath(c.getString(c.getColumnIndexOrThrow("json_filter_path")));
            return bean;
        }
    }
}
