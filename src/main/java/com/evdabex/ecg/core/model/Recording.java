/*
 * Declares read access to a stored recording's identity, timing, annotations, file, status flags,
 * heart rate and Signal.
 */
package com.evdabex.ecg.core.model;

import android.content.ContentValues;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import org.joda.time.DateTime;

public interface Recording {
  @NonNull
  String getId();

  @NonNull
  DateTime getRecordedAt();

  Map<String, String> getMetadata();

  @Nullable
  String getLabel();

  @Nullable
  String getNote();

  String getFilePath();

  @Nullable
  String getDeviceName();

  boolean isSent();

  boolean isValid();

  float getHeartRate();

  Signal getSignal();

  /**
   * Builds a column-to-value map, the form Android database inserts and updates take.
   */
  ContentValues toContentValues();

}
