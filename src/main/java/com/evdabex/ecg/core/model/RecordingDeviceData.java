/*
 * Holds optional hardware, firmware and battery details of a recording device, mapped to
 * snake_case JSON keys through Gson's SerializedName annotations. Every field may be null, so JSON
 * lacking any key still yields a usable instance.
 */
package com.evdabex.ecg.core.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Recording device model for JSON
 *
 */
public class RecordingDeviceData implements Serializable {

  /**
   * Gson reads and writes each constant as its lowercase annotation string rather than the
   * constant name; an unrecognised string deserializes to null.
   */
  public enum HardwareType {
    @SerializedName("kardia_mobile")
    KARDIA_MOBILE,
    @SerializedName("kardia_band")
    KARDIA_BAND,
    @SerializedName("triangle")
    TRIANGLE,
    @SerializedName("ixdadex_complete")
    IXDADEX_COMPLETE,
    @SerializedName("unspecified")
    UNSPECIFIED
  }

  /**
   * Leaves all fields null; Gson can populate instances through it.
   */
  public RecordingDeviceData() {
  }

  /**
   * Field values are shared, which exposes no mutable state since strings, the enum and Float are
   * immutable; a null argument throws NullPointerException.
   */
  public RecordingDeviceData(RecordingDeviceData device) {
    this.hardwareType = device.hardwareType;
    this.hardwareRevision = device.hardwareRevision;
    this.firmwareRevision = device.firmwareRevision;
    this.serialNumber = device.serialNumber;
    this.batteryLevel = device.batteryLevel;
  }

  @SerializedName("hardware_type")
  @Nullable
  private HardwareType hardwareType;

  @SerializedName("hardware_revision")
  @Nullable
  private String hardwareRevision;

  @SerializedName("firmware_revision")
  @Nullable
  private String firmwareRevision;

  @SerializedName("serial_number")
  @Nullable
  private String serialNumber;

  /**
   * Boxed so an absent reading stays null instead of 0.0.
   */
  @SerializedName("battery_level")
  @Nullable
  private Float batteryLevel;

  @Nullable
  public Float getBatteryLevel() {
    return batteryLevel;
  }

  public void setHardwareType(@Nullable HardwareType hardwareType) {
    this.hardwareType = hardwareType;
  }

  public void setBatteryLevel(@Nullable Float batteryLevel) {
    this.batteryLevel = batteryLevel;
  }

  public void setFirmwareRevision(@Nullable String firmwareRevision) {
    this.firmwareRevision = firmwareRevision;
  }

  public @Nullable
  String getFirmwareRevision() {
    return firmwareRevision;
  }

  public void setHardwareRevision(@Nullable String hardwareRevision) {
    this.hardwareRevision = hardwareRevision;
  }

  public @Nullable
  String getHardwareRevision() {
    return hardwareRevision;
  }

  public void setSerialNumber(@Nullable String serialNumber) {
    this.serialNumber = serialNumber;
  }

  public @Nullable
  HardwareType getHardwareType() {
    return hardwareType;
  }

  public @Nullable
  String getSerialNumber() {
    return serialNumber;
  }

  /**
   * Strings are wrapped in single quotes; null values print as null.
   */
  @Override
  public String toString() {
    return "RecordingDeviceData{" +
        "hardwareType=" + hardwareType +
        ", hardwareRevision='" + hardwareRevision + '\'' +
        ", firmwareRevision='" + firmwareRevision + '\'' +
        ", serialNumber='" + serialNumber + '\'' +
        ", batteryLevel=" + batteryLevel +
        '}';
  }
}
