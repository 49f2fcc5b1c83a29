/*
 * Lists the requests an OGSC device takes: connecting and cancelling, device parameters and
 * settings, the product index, vital-data reading, notification settings, raw task commands and
 * streaming. Reading vital data comes in two forms: by user ids with a per-record callback and a
 * completion callback, or by one or more OGSCResume entries with a resume callback. Separate
 * getVitalDataCompleted overloads take settings with an optional time setting and split-blocks
 * flag.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.os.Bundle;

import java.util.ArrayList;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OCLTimeSetting;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCResume;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCEquipmentParameterSet1;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCEquipmentParameterSet2;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetDeviceSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetProductIndexCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataCompletedCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataResumeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnSetDeviceSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * A device of the OGSC library as OgscDeviceCreator hands it out: the WLP device (OGSCWlpDevice)
 * and the STP devices (BaseDevice and its subclasses). Every call returns at once with whether the
 * request was taken; results arrive through the callbacks.
 */
public interface OgscDevice {
    /**
     * The seven connect overloads all take productId, timeout and an OgscConnectCallback. They
     * differ only in which optional inputs they add: a link key, a RawDataCallback, and the two
     * equipment parameter sets, which always come as a pair.
     */
    ErrorCode connect(int productId, byte[] linkKey, int timeout, OgscConnectCallback callback);

    ErrorCode connect(int productId, int timeout, OgscConnectCallback callback);

    ErrorCode connect(int productId, byte[] linkKey, int timeout, OgscConnectCallback callback, RawDataCallback rawDataCallback);

    ErrorCode connect(int productId, int timeout, OgscConnectCallback callback, RawDataCallback rawDataCallback);

    ErrorCode connect(int productId, byte[] linkKey, int timeout, OgscConnectCallback callback,
                      OGSCEquipmentParameterSet1 set1, OGSCEquipmentParameterSet2 set2);

    ErrorCode connect(int productId, byte[] linkKey, int timeout, OgscConnectCallback callback, RawDataCallback rawDataCallback,
                      OGSCEquipmentParameterSet1 set1, OGSCEquipmentParameterSet2 set2);

    ErrorCode connect(int productId, int timeout, OgscConnectCallback callback, RawDataCallback rawDataCallback,
                      OGSCEquipmentParameterSet1 set1, OGSCEquipmentParameterSet2 set2);

    ErrorCode connectCancel();

    /**
     * The overload with a force flag; the one above takes no flag.
     */
    ErrorCode connectCancel(boolean force);

    int getDeviceState();

    ErrorCode setDeviceParameter(Bundle parameter);

    ErrorCode getProductIndex(OGSCOnGetProductIndexCallback callback);

    ErrorCode getDeviceSetting(OGSCOnGetDeviceSettingCallback callback);

    /**
     * Takes the user ids whose settings are read, where the overload above takes none.
     */
    ErrorCode getDeviceSetting(ArrayList<Integer> userIds, OGSCOnGetDeviceSettingCallback callback);

    ErrorCode setDeviceSetting(ArrayList<Integer> userIds, Bundle settings, OGSCOnSetDeviceSettingCallback callback);

    ErrorCode getVitalData(ArrayList<Integer> userIds, Bundle options, OGSCOnGetVitalDataCallback callback,
                           OGSCOnGetVitalDataCompletedCallback completedCallback);

    /**
     * fromOldestData is a boxed Boolean, so by type a caller may pass null.
     */
    ErrorCode getVitalData(ArrayList<Integer> userIds, Bundle options, OGSCOnGetVitalDataCallback callback,
                           OGSCOnGetVitalDataCompletedCallback completedCallback, Boolean fromOldestData);

    /**
     * The resume forms take a mode and report through OGSCOnGetVitalDataResumeCallback rather than
     * the per-record and completion pair.
     */
    ErrorCode getVitalData(int mode, ArrayList<OGSCResume> resumes, OGSCOnGetVitalDataResumeCallback callback);

    ErrorCode getVitalData(int mode, OGSCResume resume, OGSCOnGetVitalDataResumeCallback callback);

    ErrorCode getVitalDataCompleted(Bundle settings);

    ErrorCode getVitalDataCompleted(Bundle settings, boolean splitBlocks);

    ErrorCode getVitalDataCompleted(Bundle settings, OCLTimeSetting timeSetting);

    ErrorCode getVitalDataCompleted(Bundle settings, OCLTimeSetting timeSetting, boolean splitBlocks);

    /**
     * The result of writing the list arrives through NotificationSettingCallback.
     */
    ErrorCode setNotificationSetting(ArrayList<NotificationSettingItem> settingList, NotificationSettingCallback callback);

    /**
     * Sends raw command bytes as they are given; the answer comes to the DeviceRequestHandler.
     */
    ErrorCode sendTaskCommand(byte[] command, DeviceRequestHandler callback);

    ErrorCode setStreamingCallback(ByteArrayCallback callback);

    /**
     * Returns a boxed Boolean, so by type the answer may be null, and unboxing it could throw.
     */
    Boolean isKeepConnectionSupported();
}
