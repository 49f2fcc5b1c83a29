package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.wlp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.torvolio.ecg.pdf.buildconfig.BundleUtil;
import com.torvolio.ecg.pdf.buildconfig.ByteArrayCallback;
import com.torvolio.ecg.pdf.buildconfig.DeviceManagerApi;
import com.torvolio.ecg.pdf.buildconfig.DeviceNotificationSetting;
import com.torvolio.ecg.pdf.buildconfig.EventListener;
import com.torvolio.ecg.pdf.buildconfig.MemoryMapAnalyzer;
import com.torvolio.ecg.pdf.buildconfig.MessageSink;
import com.torvolio.ecg.pdf.buildconfig.NotificationSettingCallback;
import com.torvolio.ecg.pdf.buildconfig.NotificationSettingItem;
import com.torvolio.ecg.pdf.buildconfig.OgscConnectCallback;
import com.torvolio.ecg.pdf.buildconfig.OgscDevice;
import com.torvolio.ecg.pdf.buildconfig.OgscManager;
import com.torvolio.ecg.pdf.buildconfig.OhqSysCommand;
import com.torvolio.ecg.pdf.buildconfig.RawDataCallback;
import com.torvolio.ecg.pdf.buildconfig.RawDataResult;
import com.torvolio.ecg.pdf.buildconfig.ResultFactory;
import com.torvolio.ecg.pdf.buildconfig.ScanDevice;
import com.torvolio.ecg.pdf.buildconfig.SendCommand;
import com.torvolio.ecg.pdf.buildconfig.StreamingEventListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OCLTimeSetting;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCEquipmentParameterSet1;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCEquipmentParameterSet2;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetDeviceSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataCompletedCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnSetDeviceSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Define.EIssueEventResult;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * @class internal class. <br>
 * @brief This class is internal class. <br>
 */
public final class OGSCWlpDevice implements OgscDevice {

	private static final String				METHOD_CONNECT							= "connect";
	private static final String				METHOD_GET_DEVICE_SETTING				= "getDeviceSetting";
	private static final String				METHOD_GET_VITALDATA_COMPLETED			= "getVitalDataCompleted";
	private static final String				METHOD_SET_DEVICE_SETTING				= "setDeviceSetting";
	private static final String				METHOD_SET_NOTIFICATION_SETTING			= "setNotificationSetting";
	private static final String				METHOD_SET_STREAMING_CALLBACK			= "setStreamingCallback";

	private static final String KEY_OGSCEquipmentDefinitionInfo  =  "ogscEquipmentDefinitionInfo";
	private static final String	KEY_OGSCGACustomDimensionInfo	=	"ogscGACustomDimensionInfo";
	private static final String	KEY_OGSCForcedAllTransferForDebug	=	"ogscForcedAllTransferForDebug";
	private static final String	KEY_OGSCAuthenticationTimeout	=	"ogscAuthenticationTimeout";
	/**
	 * 30 * 1000 = 30000, stored as the default under KEY_OGSCAuthenticationTimeout.
	 */
	private static final int	DEFAULT_OGSCAUTHENTICATIONTIMEOUT	=	30 * 1000;

	/** Link key used when connect is called without one. */
	public static final byte[]				blockBuffer								= new byte[16];
	public Bundle deviceBundle = null;

	public ArrayList<Integer> blockIndexes = new ArrayList<>();

	public final ScanDevice										scanDevice;
    /** @brief Log TAG */
	public final String							logTag;
	public int retryLimit;
    /** @brief callback of connect */
	public OgscConnectCallback								connectStateCallback;
	public RawDataCallback								callback;
	/**
	 * These initializers run before the constructor body. They use only constants and new Bundles,
	 * so scanDevice being unassigned at that point does not affect them.
	 */
	public Bundle											deviceSettings = createDefaultDeviceSettings();
	public Bundle											commandConfig = createCommandConfig();
	public final Object									lock									= new Object();
	public final ArrayList<OhqSysCommand>		commandQueue							= new ArrayList<>();

	public boolean											busy									= false;
	public int												connectionState							= 1;
	public byte[]											pendingData								= null;
	public String											deviceId								= null;
	public boolean											autoReconnect							= true;
	public boolean											busy2									= false;
	public final SharedPreferences										preferences;
	public byte[]													sendBuffer								= null;
	public OCLTimeSetting											timeSetting								= null;
	public long													startNanos								= 0;
	public SendCommand currentCommand = null;
	public Bundle pendingBundle = null;
	public Calendar endTime = null;
	public int currentIndex = -1;
	public int currentTransferIndex = 0;
	public int retryCount = 0;
	public VitalDataRequest pendingCallback = null;
	public final MemoryMapAnalyzer												memoryMapAnalyzer;
	public boolean											ready = false;
	public ArrayList<NotificationSettingItem>							firmwareList = null;
	public ArrayList<OhqSysCommand>					pendingSysCommands = new ArrayList<>();
	public int												sequenceNumber2 = 0;
	public ArrayList<Integer>									pendingIds	= null;
	public byte[]									keyBuffer	= null;
	public OGSCOnGetDeviceSettingCallback								deviceSettingCallback	= null;
	public OGSCOnGetVitalDataCompletedCallback				vitalDataCompletedCallback	= null;

	public NotificationSettingCallback								commandCallback								= null;
	public ByteArrayCallback									errorListener								= null;
	public OGSCOnSetDeviceSettingCallback								setDeviceSettingCallback						= null;
	public OGSCEquipmentParameterSet1	equipmentParameterSet					= OGSCEquipmentParameterSet1.PATTERN_0;
	public OGSCEquipmentParameterSet2	parameterSet							= OGSCEquipmentParameterSet2.PATTERN_0;
	public MessageSink					guard									= new MessageSink();
	public String							definitionFolderName		= null;
	public int[]						indexList					= null;
	public String extraInfo									= "";
	public ErrorCode														lastResult								= ResultFactory.createResult(0);

	public final EventListener							issueEventListener						= new EventListener() {
		@Override
		public final void onIssueEventResult(Object eventId, EIssueEventResult result) {
			guard.getClass();
		}

	};
	public Handler											handler;
	public long pendingTimestamp 							= 0;
	public final ArrayList<String>							hexEntries								= new ArrayList<>();

	// region --- Helper methods ---

	private void invokeResultCallback(RawDataCallback callback, RawDataResult result) {
		// With no callback the result is dropped without an error.
		if (callback != null) {
			callback.onDataReceived(result);
		} else {
			DebugLog.eLogKind logLevel = DebugLog.eLogKind.M;
		}
	}

	/**
	 * Unlike sendEvent, this posts with a null listener, so issueEventListener is not told about
	 * the outcome.
	 */
	public static void sendEventSilently(OGSCWlpDevice device, Object eventId, Object[] args) {
		DebugLog.eLogKind lvl = DebugLog.eLogKind.S;
		device.getStateMachine().postEvent(eventId, null, args);
		MessageSink msink2 = device.guard;
		msink2.getClass();
		DebugLog.eLogKind lvl2 = DebugLog.eLogKind.E;
	}

	/**
	 * With no handler the task is never run and the caller is not told.
	 */
	public static void postToHandler(OGSCWlpDevice device, Runnable task) {
		DebugLog.eLogKind lvl = DebugLog.eLogKind.S;
		if (device.handler != null) {
			device.handler.post(task);
		}
		DebugLog.eLogKind lvl2 = DebugLog.eLogKind.E;
	}

	public static boolean isCommandPending(OGSCWlpDevice device) {
		DebugLog.eLogKind lvl = DebugLog.eLogKind.S;
		SendCommand cmd = device.currentCommand;
		// No current command counts as not pending. Any status other than 1 counts as pending.
		boolean pending = (cmd != null) && (cmd.getStatus() != 1);
		DebugLog.eLogKind lvl2 = DebugLog.eLogKind.E;
		return pending;
	}

	public static boolean setReadyFlag(OGSCWlpDevice device, boolean isReady){
		device.ready = isReady;
		return isReady;
	}

	public static boolean hasPendingData(OGSCWlpDevice device) {
		return device.pendingData != null;
	}

	public static boolean setBusy(OGSCWlpDevice device, boolean b) {
		device.busy = b;
		return b;
	}

	/**
	 * When blockIndexes is non-null, only the listed block keys plus "0" are kept. Key "0" is
	 * always carried over if present, so an empty index list leaves just that entry. When
	 * blockIndexes is null, the whole converted bundle passes through.
	 */
	public static Bundle filterBlockBundle(OGSCWlpDevice device, Bundle bundleIn) {
		DebugLog.eLogKind lvl = DebugLog.eLogKind.S;

		Bundle inner = BundleUtil.convert(bundleIn);

		Bundle concat = new Bundle();
		ArrayList<Integer> indexes = device.blockIndexes;
		if (indexes != null) {
			for (Integer idx : indexes) {
				DebugLog.eLogKind lvl3 = DebugLog.eLogKind.M;
				String key = idx.toString();
				Bundle sub = inner.getBundle(key);
				if (sub != null) {
					concat.putBundle(key, sub);
				}
			}
			Bundle zeroEntry = inner.getBundle("0");
			if (zeroEntry != null) {
				concat.putBundle("0", zeroEntry);
			}
			inner = concat;
		}

		Bundle result = device.addDeviceInfoWithDictionary(inner);
		DebugLog.eLogKind lvl2 = DebugLog.eLogKind.E;
		return result;
	}

	public static boolean setAutoReconnect(OGSCWlpDevice device, boolean b) {
		device.autoReconnect = b;
		return b;
	}

	/**
	 * A key that is present but not a numeric string yields -1, not defaultValue. Only a missing
	 * key or a null bundle returns defaultValue.
	 */
	public final int getIntOrDefault(Bundle bundle, String key, int defaultValue) {
		if (bundle != null && bundle.containsKey(key)) {
			Object val = bundle.get(key);
			if (isNumericString(val)) {
				defaultValue = Integer.parseInt(bundle.getString(key));
			} else {
				defaultValue = -1;
			}
		}
		return defaultValue;
	}

	public final int getMaxPayloadSize(boolean isVariable, Bundle desc) {
		DebugLog.eLogKind lvl = DebugLog.eLogKind.S;

		// The frame length is the smaller of the link's maximum and the configured read or write
		// length from commandConfig.
		int mtu = scanDevice.getDevice().getMaxFrameLength();

		int configurable;
		if (isVariable) {
			configurable = Math.min(mtu, commandConfig.getInt("single_access_read_frame_length"));
		} else {
			configurable = Math.min(mtu, commandConfig.getInt("single_access_write_frame_length"));
		}
		int header = desc.getInt("data_response_header_size");
		int footer = desc.getInt("data_response_check_size");
		// Header and check bytes come out of the frame, then an odd result is rounded down to
		// even. With the default 64-byte cap, an MTU of at least 64, a 5-byte header and a 2-byte
		// check: 64 - 7 = 57, so the payload is 56. A negative odd result moves toward zero (-3 %
		// 2 is -1, giving -2).
		int payload = configurable - (header + footer);
		int remainder = payload % 2;
		payload = (remainder == 0) ? payload : payload - remainder;

		DebugLog.eLogKind lvl3 = DebugLog.eLogKind.M;
		DebugLog.eLogKind lvl2 = DebugLog.eLogKind.E;
		return payload;
	}

	public final OhqSysCommand createSetBleValueCommand(int id, byte[] data) {
		String cls = logTag;
		DebugLog.eLogKind lvl = DebugLog.eLogKind.S;
		// The address must fit in one unsigned byte (0 to 255), so the cast below keeps its value.
		// On bad input this returns null, and callers must check for it.
		if ((id < 0) || data == null || 255 < id) {
			DebugLog.eLogKind lvl2 = DebugLog.eLogKind.M;
			DebugLog.logError("[OGSC]", cls, "createSetBleValueCommand", lvl2, "illegal argument.",
					" address:", id, " ,writeData:", data);
			return null;
		}
		int timeout = getWaitTime("func_SET_BLE_VALUE_command", 10);
		// The retry count comes from commandConfig (3 by default), so changing that key changes
		// every command built here.
		OhqSysCommand cmd = new OhqSysCommand(timeout, commandConfig.getInt("ogscWlCommandSendRetryCount"));
		cmd.setPayload(OhqSysCommand.buildSetBleValueData((byte) (id & 0xFF), data));
		DebugLog.eLogKind lvl3 = DebugLog.eLogKind.E;
		return cmd;
	}

	public final SendCommand createProductIndexCommand() {
		DebugLog.eLogKind lvl = DebugLog.eLogKind.S;
		int timeout = getWaitTime("func_GETPRODUCTINDEX_command", 5);
		SendCommand cmd = new SendCommand(timeout, commandConfig.getInt("ogscWlCommandSendRetryCount"));
		cmd.setPayload(SendCommand.buildProductIndexRequest(true));
		DebugLog.eLogKind lvl3 = DebugLog.eLogKind.E;
		return cmd;
	}

	public final void sendEvent(Object eventId, Object... args) {
		DebugLog.eLogKind lvl = DebugLog.eLogKind.S;
		getStateMachine().postEvent(eventId, issueEventListener, args);
		MessageSink msink = guard;
		msink.getClass();
		DebugLog.eLogKind lvl2 = DebugLog.eLogKind.E;
	}

	/**
	 * Each field changes only when its setParameter call accepts the value. A rejected set keeps
	 * the previous one, initially PATTERN_0.
	 */
	public final void setEquipmentParameterSets(OGSCEquipmentParameterSet1 set1, OGSCEquipmentParameterSet2 set2) {
		DebugLog.eLogKind lvl = DebugLog.eLogKind.S;

		if (OGSCEquipmentParameterSet1.setParameter(set1, scanDevice)) {
			equipmentParameterSet = set1;
		}
		if (OGSCEquipmentParameterSet2.setParameter(set2, scanDevice)) {
			parameterSet = set2;
		}
		DebugLog.eLogKind lvl2 = DebugLog.eLogKind.E;
	}

	public final void addHexEntry(byte[] raw, String label) {
		DebugLog.eLogKind lvl = DebugLog.eLogKind.S;
		String hex = DataConvert.toHexString(raw);
		if (hex != null) {
			hexEntries.add(label + hex);
		}
		// The counter advances on every call, even when the bytes convert to null and nothing is
		// added.
		pendingTimestamp = pendingTimestamp + 1;
		DebugLog.eLogKind lvl2 = DebugLog.eLogKind.E;
	}

	/** Whether the value is a non-empty string holding a (possibly signed, decimal) number. */
	public final boolean isNumericString(Object value) {
		boolean isString = value instanceof String;
		boolean matches = false;
		if (!isString) {
			return false;
		}
		String text = (String) value;
		if (text.length() != 0) {
			// Accepts text like "-5", ".5" and "1.5". Rejects "5.", "+5" and text with spaces. The
			// anchors make find() match the whole string.
			matches = Pattern.compile("^\\-?[0-9]*\\.?[0-9]+$").matcher(text).find();
			DebugLog.eLogKind lvl = DebugLog.eLogKind.E;
		}
		return matches;
	}
	// endregion

	public final Bundle createCommandConfig() {
		DebugLog.eLogKind lvl = DebugLog.eLogKind.S;

		Bundle cfg = new Bundle();
		cfg.putBoolean("wl_id_support", true);
		cfg.putBoolean("firmware_update_support", false);
		cfg.putBoolean("split_vital_block_support", true);
		cfg.putBoolean("keep_connection_support", false);
		cfg.putBoolean("adjust_updateTime_support", false);
		// These caps bound the payload size computed in getMaxPayloadSize, whatever the link
		// allows.
		cfg.putInt("single_access_read_frame_length", 64);
		cfg.putInt("single_access_write_frame_length", 64);
		cfg.putInt("ogscWlCommandSendRetryCount", 3);
		cfg.putInt("ogscConnectionCancelDelayTime", 0);

		DebugLog.eLogKind lvl2 = DebugLog.eLogKind.E;
		return cfg;
	}

	/** Returns the keep_connection_support setting. */
	@Override
	public final Boolean isKeepConnectionSupported() {
		DebugLog.eLogKind lvl = DebugLog.eLogKind.S;

		// Read under lock. The default config sets this to false.
		synchronized (lock) {
			Boolean supported = commandConfig.getBoolean("keep_connection_support");
			DebugLog.eLogKind lvl2 = DebugLog.eLogKind.E;
			return supported;
		}
	}

	/**
	 * This issues the event synchronously; only SUCCESS counts as true. Every outcome, failure
	 * included, is reported to issueEventListener.
	 */
	public final Boolean issueCommand(Object eventId, Object... args) {
		DebugLog.eLogKind lvl = DebugLog.eLogKind.S;
		EIssueEventResult res = getStateMachine().issueEvent(eventId, args);
		boolean success = (res == EIssueEventResult.SUCCESS);
		issueEventListener.onIssueEventResult(eventId, res);
		DebugLog.eLogKind lvl2 = DebugLog.eLogKind.E;
		return success;
	}



	/**
	 * The parameter sets are applied before connect validates anything. They stay applied even if
	 * the connect below returns an error.
	 */
	@Override
	public final ErrorCode connect(int productId, byte[] linkKey, int timeout, OgscConnectCallback callback2, RawDataCallback callback,
									  OGSCEquipmentParameterSet1 set1, OGSCEquipmentParameterSet2 set2) {
		setEquipmentParameterSets(set1, set2);
		ErrorCode result = connect(productId, linkKey, timeout, callback2, callback);
		return result;
	}

	@Override
	public final ErrorCode connect(int productId, int timeout, OgscConnectCallback callback2, RawDataCallback callback,
									  OGSCEquipmentParameterSet1 set1, OGSCEquipmentParameterSet2 set2) {
		setEquipmentParameterSets(set1, set2);
		return connect(productId, null, timeout, callback2, callback);
	}

	public final void notifyDataReceived(byte[] data) {
		DebugLog.eLogKind lvl = DebugLog.eLogKind.S;
		if (data == null) {
			DebugLog.eLogKind lvl2 = DebugLog.eLogKind.M;
			return;
		}
		// endTime may still be null here; it is passed through unchanged.
		RawDataResult result = new RawDataResult(0, data, endTime, Calendar.getInstance());
		RawDataCallback currentCallback = callback;
		// The callback is captured now, so a later change to the callback field does not redirect
		// a result that is already queued. With no handler the result is dropped.
		Runnable callbackTask = () -> invokeResultCallback(currentCallback, result);
		if (handler != null) {
			handler.post(callbackTask);
		}
		DebugLog.eLogKind lvl2 = DebugLog.eLogKind.E;
	}

	public OGSCWlpDevice(ScanDevice device) {
		DebugLog.eLogKind lvl = DebugLog.eLogKind.S;
		scanDevice = device;
		logTag = "OGSCWlpDevice";
		preferences = device.getDevice().getSharedPreferences("OGSCWlpDevice");
		memoryMapAnalyzer = new MemoryMapAnalyzer();
		retryLimit = 1;
		connectStateCallback = null;
		this.callback = null;
		// The final fields and callbacks are assigned above, so they already hold their values
		// when resetAll and resetSession run.
		resetAll();
		resetSession();
		DebugLog.eLogKind lvl2 = DebugLog.eLogKind.E;
	}

	@Override
	public final ErrorCode connectCancel() {
		return connectCancel(false);
	}

	public final Bundle createDefaultDeviceSettings() {
		DebugLog.eLogKind lvl = DebugLog.eLogKind.S;

		Bundle settings = new Bundle();
		Bundle equipDef = new Bundle();
		settings.putBundle(KEY_OGSCEquipmentDefinitionInfo, equipDef);
		settings.putStringArrayList(KEY_OGSCGACustomDimensionInfo, new ArrayList<>());
		settings.putBoolean(KEY_OGSCForcedAllTransferForDebug, false);
		settings.putInt(KEY_OGSCAuthenticationTimeout, DEFAULT_OGSCAUTHENTICATIONTIMEOUT);

		DebugLog.eLogKind lvl2 = DebugLog.eLogKind.E;
		return settings;
	}

	@Override
	public final ErrorCode getDeviceSetting(OGSCOnGetDeviceSettingCallback callback) {
		DebugLog.eLogKind lvl = DebugLog.eLogKind.S;
		ErrorCode result = getDeviceSetting(null, callback);
		DebugLog.logInfo("[OGSC]", logTag, METHOD_GET_DEVICE_SETTING, DebugLog.eLogKind.E, result);

		return result;
	}

	@Override
	public final ErrorCode setNotificationSetting(ArrayList<NotificationSettingItem> settingList, NotificationSettingCallback callback) {
		DebugLog.eLogKind lvl = DebugLog.eLogKind.S;
		DebugLog.logInfo("[OGSC]", logTag, METHOD_SET_NOTIFICATION_SETTING, lvl, settingList, ",", callback);

		if (scanDevice.getDevice() == null) {
			DebugLog.logError("[OGSC]", logTag, METHOD_SET_NOTIFICATION_SETTING, DebugLog.eLogKind.M, "OHQDevice is null.");
			return ResultFactory.createError(16, "OHQDeviceIsNull OGSCWlpDevice.setNotificationSetting");
		}
		// At most 10 items are accepted. An 11th is rejected with error 2, the same code as for a
		// null argument.
		if ((callback == null) || (settingList == null) || (10 < settingList.size())) {
			DebugLog.logError("[OGSC]", logTag, METHOD_SET_NOTIFICATION_SETTING, DebugLog.eLogKind.M, "argument is null.");
			return ResultFactory.createError(2, "CallbackOrNotificationSettingIsNULL OGSCWlpDevice.setNotificationSetting");
		}

		// The copy is taken before the padding below so the device manager never sees the filler
		// items.
		ArrayList<DeviceNotificationSetting> ohqList = new ArrayList<>();
		ohqList.addAll(settingList);

		scanDevice.getDevice().setNotificationSettings(ohqList);

		// The device manager already got its copy of only the caller's entries. The caller's own
		// list is then padded in place with empty items up to exactly 10, so the list passed in
		// grows.
		for (int diff = settingList.size(); diff < 10; ++diff) {
			settingList.add(new NotificationSettingItem());
		}

		if (!issueCommand("CMD_SET_NOTIFY_SETTING", settingList, callback).booleanValue()) {
			DebugLog.eLogKind lvl2 = DebugLog.eLogKind.M;
			DebugLog.logWarn("[OGSC]", logTag, METHOD_SET_NOTIFICATION_SETTING, lvl2, "can not call");
			return ResultFactory.createError(16, "CannotCallEvent OGSCWlpDevice.setNotificationSetting");
		}

		ErrorCode result = ResultFactory.createResult(0);
		DebugLog.logInfo("[OGSC]", logTag, METHOD_SET_NOTIFICATION_SETTING, DebugLog.eLogKind.E, result);
		return result;
	}

	@Override
	public final ErrorCode connect(int productId, byte[] linkKey, int timeout, OgscConnectCallback callback, RawDataCallback callback2) {
		DebugLog.eLogKind lvl = DebugLog.eLogKind.S;

		DebugLog.logInfo("[OGSC]", logTag, METHOD_CONNECT, lvl, productId, ",", timeout);
		// Checks run in this order: Bluetooth permission (35), device present (16), callback
		// present (2). The first failure decides the error code.
		if (!OgscManager.hasBluetoothPermission() ) {
			String tag = logTag;
			DebugLog.logWarnAuto("[OGSC]", tag, DebugLog.eLogKind.M, "BluetoothPermission is insufficient.");
			return ResultFactory.createError(35,
					"InsufficientBTPermission OGSCWlpDevice.connect");
		}

		if (scanDevice.getDevice() == null) {
			DebugLog.logError("[OGSC]", logTag, METHOD_CONNECT, DebugLog.eLogKind.M, "OHQDevice is null.");
			return ResultFactory.createError(16, "OHQDeviceIsNull OGSCWlpDevice.connect");
		}

		if (callback == null) {
			DebugLog.logError("[OGSC]", logTag, METHOD_CONNECT, DebugLog.eLogKind.M, "argument is null.");
			return ResultFactory.createError(2, "CallbackIsNULL OGSCWlpDevice.connect");
		}

		// A null link key is replaced by the shared blockBuffer, so CMD_CONNECT always receives a
		// key array.
		byte[] blockBytes = (linkKey == null) ? blockBuffer : linkKey;
		// The raw-data callback may be null; the shorter overloads pass null for it.
		if (!issueCommand("CMD_CONNECT", productId, blockBytes, timeout, callback, callback2).booleanValue()) {
			DebugLog.eLogKind lvl2 = DebugLog.eLogKind.M;
			DebugLog.logWarn("[OGSC]", logTag, METHOD_CONNECT, lvl2, "can not call.");
			return ResultFactory.createError(16, "CannotCallEvent OGSCWlpDevice.connect");
		}

		ErrorCode result = ResultFactory.createResult(0);
		DebugLog.eLogKind lvl3 = DebugLog.eLogKind.E;
		DebugLog.logInfo("[OGSC]", logTag, METHOD_CONNECT, lvl3, result);
		return result;
	}

	@Override
	public final ErrorCode connect(int productId, byte[] linkKey, int timeout, OgscConnectCallback callback) {
		return connect(productId, linkKey, timeout, callback, null);
	}

	@Override
	public final ErrorCode connect(int productId, int timeout, OgscConnectCallback callback) {
		return connect(productId, null, timeout, callback, null);
	}

	@Override
	public final ErrorCode getVitalDataCompleted(Bundle productIdBundle, boolean splitBlocks) {
		return getVitalDataCompleted(productIdBundle, new OCLTimeSetting(), splitBlocks);
	}

	@Override
	public final ErrorCode getVitalDataCompleted(Bundle productIdBundle) {
		return getVitalDataCompleted(productIdBundle, new OCLTimeSetting(), true);
	}

	@Override
	public final ErrorCode getVitalDataCompleted(Bundle productIdBundle, OCLTimeSetting timeSetting, boolean splitBlocks) {
		DebugLog.eLogKind lvl = DebugLog.eLogKind.S;
		DebugLog.logInfo("[OGSC]", logTag, METHOD_GET_VITALDATA_COMPLETED, lvl, timeSetting, ",", splitBlocks);

		if (scanDevice.getDevice() == null) {
			DebugLog.logError("[OGSC]", logTag, METHOD_GET_VITALDATA_COMPLETED, DebugLog.eLogKind.M, "OHQDevice is null.");
			return ResultFactory.createError(16, "OHQDeviceIsNull OGSCWlpDevice.getVitalDataCompleted");
		}
		// A null bundle or time setting is replaced with a new empty one before the event is
		// issued.
		Bundle targetBundle = (productIdBundle == null) ? new Bundle() : productIdBundle;
		// This goes through the CMD_SET_DEVICE_SETTING event with a null setting list and a null
		// callback.
		Boolean commandResult = issueCommand("CMD_SET_DEVICE_SETTING",
				null, targetBundle, (timeSetting == null) ? new OCLTimeSetting() : timeSetting, null);
		if (!commandResult.booleanValue()) {
			DebugLog.eLogKind lvl2 = DebugLog.eLogKind.M;
			DebugLog.logWarn("[OGSC]", logTag, METHOD_GET_VITALDATA_COMPLETED, lvl2, "can not call");
			return ResultFactory.createError(16, "CannotCallEvent OGSCWlpDevice.getVitalDataCompleted");
		}

		ErrorCode result = ResultFactory.createResult(0);
		DebugLog.logInfo("[OGSC]", logTag, METHOD_GET_VITALDATA_COMPLETED, DebugLog.eLogKind.E, result);
		return result;
	}

	@Override
	public final ErrorCode setDeviceSetting(ArrayList<Integer> settingList, Bundle optData,
											   OGSCOnSetDeviceSettingCallback callback) {
		DebugLog.eLogKind lvl = DebugLog.eLogKind.S;
		DebugLog.logInfo("[OGSC]", logTag, METHOD_SET_DEVICE_SETTING, lvl, settingList, ",", callback);

		if (scanDevice.getDevice() == null) {
			DebugLog.logError("[OGSC]", logTag, METHOD_SET_DEVICE_SETTING, DebugLog.eLogKind.M, "OHQDevice is null.");
			return ResultFactory.createError(16, "OHQDeviceIsNull OGSCWlpDevice.setDeviceSetting");
		}
		if (callback == null) {
			DebugLog.logError("[OGSC]", logTag, METHOD_SET_DEVICE_SETTING, DebugLog.eLogKind.M, "argument is null.");
			return ResultFactory.createError(2, "CallbackIsNULL OGSCWlpDevice.setDeviceSetting");
		}
		// A null optData becomes an empty Bundle, and a fresh OCLTimeSetting is always passed.
		Bundle finalBundle = (optData == null) ? new Bundle() : optData;
		if (!issueCommand("CMD_SET_DEVICE_SETTING", settingList, finalBundle, new OCLTimeSetting(),
				callback).booleanValue()) {
			DebugLog.eLogKind lvl2 = DebugLog.eLogKind.M;
			DebugLog.logWarn("[OGSC]", logTag, METHOD_SET_DEVICE_SETTING, lvl2, "can not call");
			return ResultFactory.createError(16, "CannotCallEvent OGSCWlpDevice.setDeviceSetting");
		}

		ErrorCode result = ResultFactory.createResult(0);
		DebugLog.eLogKind lvl3 = DebugLog.eLogKind.E;
		DebugLog.logInfo("[OGSC]", logTag, METHOD_SET_DEVICE_SETTING, lvl3, result);
		return result;
	}

	@Override
	public final ErrorCode setStreamingCallback(ByteArrayCallback callback) {
		DebugLog.eLogKind lvl = DebugLog.eLogKind.S;
		DebugLog.logInfo("[OGSC]", logTag, METHOD_SET_STREAMING_CALLBACK, lvl, callback);

		if (scanDevice.getDevice() == null) {
			DebugLog.logError("[OGSC]", logTag, METHOD_SET_STREAMING_CALLBACK, DebugLog.eLogKind.M, "OHQDevice is null.");
			return ResultFactory.createError(16, "OHQDeviceIsNull OGSCWlpDevice.setStreamingCallback");
		}

		// The callback is stored before the manager is updated, so it stays stored even if
		// setStreamingListener returns an error.
		errorListener = callback;
		DeviceManagerApi manager = scanDevice.getDevice();
		// A null callback clears the streaming listener on the device manager.
		StreamingEventListener listener = (callback == null) ? null : streamingListener;
		ErrorCode result = manager.setStreamingListener(listener);

		DebugLog.logInfo("[OGSC]", logTag, METHOD_SET_STREAMING_CALLBACK, DebugLog.eLogKind.E, result);
		return result;
	}



}
