package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.wlp;

import android.os.Bundle;
import com.torvolio.ecg.pdf.buildconfig.OgscDevice;
import com.torvolio.ecg.pdf.buildconfig.OhqSysCommand;
import com.torvolio.ecg.pdf.buildconfig.ResultFactory;
import com.torvolio.ecg.pdf.buildconfig.SendCommand;
import com.torvolio.ecg.pdf.buildconfig.FirmwareInfo;
import com.torvolio.ecg.pdf.buildconfig.MessageSink;
import com.torvolio.ecg.pdf.buildconfig.OgscConnectCallback;
import com.torvolio.ecg.pdf.buildconfig.SettingResultCallback;
import com.torvolio.ecg.pdf.buildconfig.CommandCallback;
import com.torvolio.ecg.pdf.buildconfig.ByteArrayCallback;
import com.torvolio.ecg.pdf.buildconfig.DeviceRequestHandler;
import java.util.ArrayList;
import java.util.Calendar;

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
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Device state lives in public mutable fields. clear() restores the per-session fields and
 * resetAll() restores the configuration fields. Neither one resets connectCallback or logger.
 */
public final class OGSCWlpDevice implements OgscDevice {
    public MessageSink logger = new MessageSink();

    public Bundle deviceSettings = createDefaultDeviceSettings();
    public Bundle commandConfig = createCommandConfig();
    public Bundle extras = new Bundle();
    public final ArrayList<SendCommand> commandList = new ArrayList();
    public final ArrayList<OhqSysCommand> commandQueue = new ArrayList();
    public boolean busy = false;
    public int state = 1;
    public int connectionState = 1;
    public byte[] pendingData = null;
    public String deviceId = null;
    public boolean autoReconnect = true;
    public boolean busy2 = false;
    /**
     * sendBuffer, deviceBundle, checkMask and settingBundle start as null, but clear() sets them
     * to an empty array or a new Bundle. Code that reads them must handle both null and empty.
     */
    public byte[] sendBuffer = null;
    public Bundle deviceBundle = null;
    public byte[] checkMask = null;
    public Bundle settingBundle = null;
    public OCLTimeSetting timeSetting = null;
    public Calendar calendar = null;
    public long startNanos = 0L;
    public SendCommand currentCommand = null;
    /**
     * This field is final, so clear() empties it in place and any holder of the reference sees it
     * emptied.
     */
    public final Bundle resultBundle = new Bundle();
    public ArrayList<Integer> blockIndexes = new ArrayList();
    public ArrayList<Integer> pendingIds = null;
    public Bundle pendingBundle = null;
    public final ArrayList<Integer> pendingIndexes = new ArrayList();
    public Calendar endTime = null;
    public ArrayList<OGSCResume> resumeList = new ArrayList();
    public boolean ready = false;
    public ArrayList<FirmwareInfo> firmwareList = null;
    public ArrayList<OhqSysCommand> sysCommandList = new ArrayList<>();
    public int sequenceNumber2 = 0;
    public byte[] keyBuffer = null;
    public OGSCOnGetProductIndexCallback productIndexCallback = null;
    public OGSCOnGetDeviceSettingCallback deviceSettingCallback = null;
    public OGSCOnGetVitalDataCallback vitalDataCallback = null;
    public OGSCOnGetVitalDataCompletedCallback vitalDataCompletedCallback = null;
    public CommandCallback commandCallback = null;
    public DeviceRequestHandler connectStateCallback = null;
    public ByteArrayCallback taskCallback = null;
    public OGSCOnGetVitalDataResumeCallback vitalDataResumeCallback = null;
    public OGSCOnSetDeviceSettingCallback setDeviceSettingCallback = null;
    public OGSCEquipmentParameterSet1 equipmentParameterSet = OGSCEquipmentParameterSet1.PATTERN_0;
    public OGSCEquipmentParameterSet2 parameterSet = OGSCEquipmentParameterSet2.PATTERN_0;
    public String definitionFolderName = null;
    public int[] indexList = null;
    public int[] blockSizes = null;
    public String extraInfo = "";
    public ErrorCode lastResult = ResultFactory.create(0);
    public int connectionType = 0;
    public int dciMode = 0;
    public int pendingAccessCount = 0;
    public OgscConnectCallback connectCallback;

    /** Restores the configuration state to its defaults. */
    public final void resetAll() {
        DebugLog.eLogKind startKind = DebugLog.eLogKind.S;
        // Only the configuration fields are reset here. dciMode and pendingAccessCount are reset
        // only by this method and not by clear(). Session state and callbacks are left as they
        // are.
        this.deviceSettings = createDefaultDeviceSettings();
        this.commandConfig = createCommandConfig();
        this.extras = new Bundle();
        this.taskCallback = null;
        this.equipmentParameterSet = OGSCEquipmentParameterSet1.PATTERN_0;
        this.parameterSet = OGSCEquipmentParameterSet2.PATTERN_0;
        this.definitionFolderName = null;
        this.indexList = null;
        this.blockSizes = null;
        this.extraInfo = "";
        this.dciMode = 0;
        this.pendingAccessCount = 0;
        DebugLog.eLogKind endKind = DebugLog.eLogKind.E;
    }

    /** Clears the per-session communication state and callbacks. */
    public final void clear() {
        DebugLog.eLogKind startKind = DebugLog.eLogKind.S;
        // Only commandList and commandQueue are cleared under their own locks. Every other field
        // below is written without synchronization.
        synchronized(this.commandList) {
            this.commandList.clear();
        }

        synchronized(this.commandQueue) {
            this.commandQueue.clear();
        }

        this.busy = false;
        this.state = 1;
        this.connectionState = 1;
        this.pendingData = null;
        this.deviceId = null;
        this.autoReconnect = true;
        this.busy2 = false;
        // clear() leaves these as empty instances, not the null the fields start with.
        this.sendBuffer = new byte[0];
        this.deviceBundle = new Bundle();
        this.checkMask = new byte[0];
        this.settingBundle = new Bundle();
        this.timeSetting = null;
        this.calendar = null;
        this.startNanos = 0L;
        // resultBundle and pendingIndexes are final, so they are emptied in place rather than
        // replaced.
        this.resultBundle.clear();
        this.currentCommand = null;
        // blockIndexes, resumeList and sysCommandList get new lists, so a list handed out earlier
        // keeps its old entries.
        this.blockIndexes = new ArrayList();
        this.pendingIds = null;
        this.pendingBundle = null;
        this.pendingIndexes.clear();
        this.endTime = null;
        this.resumeList = new ArrayList();
        this.ready = false;
        this.firmwareList = null;
        this.sysCommandList = new ArrayList<>();
        this.sequenceNumber2 = 0;
        this.keyBuffer = null;
        this.productIndexCallback = null;
        this.deviceSettingCallback = null;
        this.vitalDataCallback = null;
        this.vitalDataCompletedCallback = null;
        this.commandCallback = null;
        this.connectStateCallback = null;
        this.vitalDataResumeCallback = null;
        this.setDeviceSettingCallback = null;
        this.lastResult = ResultFactory.create(0);
        this.connectionType = 0;
        DebugLog.eLogKind endKind = DebugLog.eLogKind.E;
    }

    @Override
    public final ErrorCode requestVitalData(ArrayList<Integer> indexes, Bundle options, OGSCOnGetVitalDataCallback dataCallback, OGSCOnGetVitalDataCompletedCallback completedCallback) {
        // Calls getVitalData with its last flag fixed to true.
        return this.getVitalData(indexes, options, dataCallback, completedCallback, Boolean.valueOf(true));
    }

    @Override
    public final ErrorCode requestDeviceSetting(int command, int option, OgscConnectCallback callback, SettingResultCallback resultCallback) {
        // Passes null data. Of the two setting entry points, only this one forwards a
        // SettingResultCallback.
        return this.accessDeviceSetting(command, null, option, callback, resultCallback);
    }

    @Override
    public final ErrorCode setDeviceSetting(int command, byte[] data, int option, OgscConnectCallback callback, OGSCEquipmentParameterSet1 set1, OGSCEquipmentParameterSet2 set2) {
        // The parameter sets are stored before accessDeviceSetting runs, so they are already in
        // place for that call. No result callback is passed.
        this.setEquipmentParameters(set1, set2);
        return this.accessDeviceSetting(command, data, option, callback, null);
    }

    @Override
    public final ErrorCode resumeVitalData(int command, OGSCResume resume, OGSCOnGetVitalDataResumeCallback callback) {
        // A single resume is wrapped in a one-element list. A null resume becomes one null
        // element.
        ArrayList resumes = new ArrayList();
        resumes.add(resume);
        return this.getVitalDataResume(command, resumes, callback);
    }

    @Override
    public final ErrorCode requestVitalDataSince(Bundle options, OCLTimeSetting setting) {
        // Calls requestTimeSetting with its last flag fixed to true.
        return this.requestTimeSetting(options, setting, true);
    }
}
