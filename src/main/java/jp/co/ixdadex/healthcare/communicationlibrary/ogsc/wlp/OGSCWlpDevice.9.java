package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.wlp;

import android.os.Bundle;
import android.os.Handler;
import com.torvolio.ecg.pdf.buildconfig.ArgumentChecker;
import com.torvolio.ecg.pdf.buildconfig.ChecksumUtil;
import com.torvolio.ecg.pdf.buildconfig.CommandCallback;
import com.torvolio.ecg.pdf.buildconfig.DeviceContext;
import com.torvolio.ecg.pdf.buildconfig.DeviceRequestHandler;
import com.torvolio.ecg.pdf.buildconfig.EventHandler;
import com.torvolio.ecg.pdf.buildconfig.NotifyItem;
import com.torvolio.ecg.pdf.buildconfig.OgscDevice;
import com.torvolio.ecg.pdf.buildconfig.OhqSysCommand;
import com.torvolio.ecg.pdf.buildconfig.ResponseResultFactory;
import com.torvolio.ecg.pdf.buildconfig.ResultFactory;
import com.torvolio.ecg.pdf.buildconfig.SendCommand;
import com.torvolio.ecg.pdf.buildconfig.TimedEventHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OCLTimeSetting;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCResume;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

public final class OGSCWlpDevice implements OgscDevice {

    private static final String LOG_CLASS_NAME="[OGSC]";

    // 設定項目
    public Bundle deviceSettings = createDeviceSettings();
    public Bundle commandConfig = createCommandTimeSettings();

    public final Object lock = new Object();    //排他制御用

    public Bundle extras = new Bundle();
    /**
     * Guarded by synchronizing on the list itself, as the queue handlers do.
     */
    public final ArrayList<SendCommand> commandList = new ArrayList<SendCommand>();    //送信コマンドのキュー
    /**
     * Guarded by synchronizing on the list itself, as clearQueuesHandler does.
     */
    public final ArrayList<OhqSysCommand> commandQueue = new ArrayList<OhqSysCommand>();
    public byte[] p = null;

    public final DeviceContext transport;
    public final String logTag;
    public boolean busy2 = false;

    public String deviceId = null;
    public byte[] sendBuffer = null;
    public byte[] checkMask = null;

    public OCLTimeSetting timeSetting = null;

    public Calendar calendar = null;
    public final Bundle resultBundle = new Bundle();
    public Bundle pendingBundle = null;
    public int currentTransferIndex = 0;

    public WlpMeasurement pendingCallback = null;

    public ArrayList<OGSCResume> resumeList = new ArrayList<OGSCResume>();        //途中中断再開情報

    public Integer sequenceNumber = 0;
    public Handler handler;    //ハンドラ

    public boolean ready = false;

    public ArrayList<NotifyItem> firmwareList = null;        // お知らせで保持する情報
    public ArrayList<OhqSysCommand> notifyCommands = new ArrayList<OhqSysCommand>();    // お知らせ設定用のコマンドデータ
    public int sequenceNumber2 = 0;    //お知らせ設定コマンド列から算出した値
    public byte[] pendingData = null;    // 送信するタスクコマンドのバイナリ

    public CommandCallback commandCallback = null;            // お知らせ設定用コールバック情報
    public DeviceRequestHandler taskCallback = null;                // タスクコマンド用コールバック情報
    public ErrorCode lastResult = ResultFactory.create(0);     // お知らせ設定情報結果一時保存


    /*********************************************************************************
     * イベントハンドラ
     *********************************************************************************/

    // お知らせ設定

    public final EventHandler notifyCommandBuilder = new EventHandler() {
        //-----------------------------------------------
        // Overrides EventHandler
        //-----------------------------------------------
        @Override
        public void onEvent(Object sender, Object... args) {
            String methodName = "makeNotifyCommands";
            DebugLog.eLogKind eLoginfo = DebugLog.eLogKind.START;

            // Reset before building, so a failed build leaves no commands behind and
            // writeNotifySettingHandler reports NoNotifySettingCommands instead of sending an
            // older list.
            OGSCWlpDevice.this.notifyCommands = new ArrayList<>();
            boolean isSuccess = true;

            ArrayList<OhqSysCommand> commandList = this.makeNotificationSettingCommandList();
            if (commandList.isEmpty()) {
                DebugLog.error(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.MESSAGE,
                        "fail make notification command list.");
                isSuccess = false;
            } else {
                // From here on, the local commandList and notifyCommands refer to the same list,
                // so the loops below read identical contents.
                OGSCWlpDevice.this.notifyCommands = commandList;
            }

            if (isSuccess) {
                OGSCWlpDevice.this.sequenceNumber2 = 0;
                int commandParamLength = 0;
                // The checksum covers the bytes of every command, joined in the order they will be
                // sent. If the list fails to build, this block is skipped and sequenceNumber2
                // keeps its earlier value.
                for (OhqSysCommand command : commandList) {
                    commandParamLength += command.getCommandBytes().length;
                }
                byte[] param = new byte[commandParamLength];

                int index = 0;
                byte[] commandParam;
                for (OhqSysCommand command : OGSCWlpDevice.this.notifyCommands) {
                    commandParam = command.getCommandBytes();
                    System.arraycopy(commandParam, 0, param, index, commandParam.length);
                    index += commandParam.length;
                }
                OGSCWlpDevice.this.sequenceNumber2 = ChecksumUtil.calculate(param);
            }

            eLoginfo = DebugLog.eLogKind.END;
        }

        // firmwareList must be non-null, because it is read without a check. An empty list still
        // produces commands 129 and 130, with an enable mask of 0.
        private ArrayList<OhqSysCommand> makeNotificationSettingCommandList() {
            String methodName = "createNotificationSettingCommandList";
            DebugLog.eLogKind eLoginfo = DebugLog.eLogKind.START;
            ArrayList<OhqSysCommand> ret = new ArrayList<>();
            OhqSysCommand command;

            // Each notification item takes a block of five command IDs starting at i*5+131: item 0
            // uses 132 and 133 for the identifier, 134 for the category and 135 for the priority
            // text, and item 1 continues at 137. The base ID itself is never sent. Commands 129
            // and 130 are added after all items.
            for (int i = 0; i < OGSCWlpDevice.this.firmwareList.size(); ++i) {
                // 通知項目ごとに5つのコマンドIDを割り当てる（識別子は+1,+2、カテゴリーは+3、優先順位テキストは+4）
                int baseCmdId = i * 5 + 131;
                NotifyItem notifyItem = OGSCWlpDevice.this.firmwareList.get(i);

                // Identifierの作成
                ArrayList<OhqSysCommand> commandList = this.createSetIdentifierCommand(baseCmdId, notifyItem);
                // Any failed item returns an empty list, throwing away the commands already built,
                // so the caller gets either the whole set or nothing.
                if (commandList.isEmpty()) {
                    DebugLog.error(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.MESSAGE, "fail create command of identifier.");
                    return new ArrayList<OhqSysCommand>();
                } else {
                    ret.addAll(commandList);
                }

                // カテゴリーの作成
                command = this.createSetCategoryCommand(baseCmdId + 3, notifyItem);
                eLoginfo = DebugLog.eLogKind.END;

                if (command == null) {
                    DebugLog.error(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.MESSAGE,
                            "fail create command of category.");
                    return new ArrayList<>();
                } else {
                    ret.add(command);
                }

                // 優先順位テキストの作成
                command = this.createSetPriorityTextCommand(baseCmdId + 4, notifyItem);
                eLoginfo = DebugLog.eLogKind.END;

                if (command == null) {
                    DebugLog.error(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.MESSAGE,
                            "fail create command of priorityText.");
                    return new ArrayList<>();
                } else {
                    ret.add(command);
                }
            }

            //　機種情報の作成
            eLoginfo = DebugLog.eLogKind.START;
            // The machine-type entry (logged as tableInfo) is always sent as two zero bytes under
            // ID 129.
            command = OGSCWlpDevice.this.createBaseCommand(129, new byte[]{0x00, 0x00});
            eLoginfo = DebugLog.eLogKind.END;

            if (command == null) {
                DebugLog.error(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.MESSAGE,
                        "fail create command of tableInfo.");
                return new ArrayList<>();
            }
            ret.add(command);

            //　通知有効無効状態の作成
            int caluculatedData = 0;
            for (int i = 0; i < OGSCWlpDevice.this.firmwareList.size(); ++i) {
                NotifyItem notifyItem = OGSCWlpDevice.this.firmwareList.get(i);
                // Bit i is set when item i is enabled, e.g. items [on, off, on] give 1 + 4 = 5.
                // Java uses only the low five bits of a shift count, so item 32 lands on the same
                // bit as item 0.
                caluculatedData += (notifyItem.isEnabled() ? 1 : 0) << i;
            }
            // The mask is sent under ID 130 in little-endian byte order.
            command = OGSCWlpDevice.this.createBaseCommand(130,
                    DataConvert.intToBytes(caluculatedData, DataConvert.DataConvertByteOrder.LITTLE_ENDIAN));
            eLoginfo = DebugLog.eLogKind.END;

            if (command == null) {
                DebugLog.error(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.MESSAGE,
                        "fail create command of notifyEnable.");
                return new ArrayList<>();
            }
            ret.add(command);

            return ret;
        }


        private ArrayList<OhqSysCommand> createSetIdentifierCommand(int command, NotifyItem notifyItem) {
            String methodName = "createSetIdentifierCommand";
            DebugLog.eLogKind eLoginfo = DebugLog.eLogKind.START;
            ArrayList<OhqSysCommand> ret = new ArrayList<>();

            boolean validate = this.isValidateSetIdentifierParam(command, notifyItem);
            if (!validate) {
                DebugLog.error(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.MESSAGE,
                        "argument is illegal");
                return ret;
            }

            try {
                // The identifier goes into a zero-filled 32-byte buffer that is sent as two
                // 16-byte halves (command+1, command+2). A positive number is written as decimal
                // ASCII, e.g. 42 gives "42" followed by 30 zero bytes. -1 writes the identifier
                // text. Zero or any other negative value sends all zeros. Text longer than 32
                // bytes makes arraycopy throw IndexOutOfBoundsException, which this catch does not
                // handle.
                byte[] param = new byte[32];
                int identifierNumber = notifyItem.getIdentifierNumber();
                if (identifierNumber > 0) {
                    byte[] identifier = String.valueOf(identifierNumber).getBytes("US-ASCII");
                    System.arraycopy(identifier, 0, param, 0, identifier.length);
                } else if (identifierNumber == -1) {
                    byte[] identifier = notifyItem.getIdentifier().getBytes("US-ASCII");
                    System.arraycopy(identifier, 0, param, 0, identifier.length);
                }

                byte[] param1 = new byte[16];
                byte[] param2 = new byte[16];
                System.arraycopy(param, 0, param1, 0, 16);
                System.arraycopy(param, 16, param2, 0, 16);

                OhqSysCommand command1 = OGSCWlpDevice.this.createBaseCommand(command + 1, param1);
                OhqSysCommand command2 = OGSCWlpDevice.this.createBaseCommand(command + 2, param2);

                if (command1 == null || command2 == null) {
                    DebugLog.error(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.MESSAGE,
                            "fail create commend.");
                    return new ArrayList<>();
                }

                ret.add(command1);
                ret.add(command2);
            } catch (UnsupportedEncodingException e) {
                DebugLog.exception(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.MESSAGE, e, e.getMessage());
                ret.clear();
            }

            eLoginfo = DebugLog.eLogKind.END;

            return ret;
        }

        private boolean isValidateSetIdentifierParam(int command, NotifyItem notifyItem) {
            if (command < 0 || notifyItem == null) {
                return false;
            }
            return true;
        }


        private OhqSysCommand createSetCategoryCommand(int command, NotifyItem notifyItem) {
            String methodName = "createSetCategoryCommand";
            boolean validate = this.isValidateSetCategoryParam(command, notifyItem);
            if (!validate) {
                DebugLog.error(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.MESSAGE, "argument is illegal");
                return null;
            }

            // The category is sent as a single byte.
            byte[] param = new byte[]{notifyItem.getCategory()};

            return OGSCWlpDevice.this.createBaseCommand(command, param);
        }


        private boolean isValidateSetCategoryParam(int command, NotifyItem notifyItem) {
            if (command < 0 || notifyItem == null) {
                return false;
            }
            return true;
        }


        private OhqSysCommand createSetPriorityTextCommand(int command, NotifyItem notifyItem) {
            String methodName = "createSetPriorityTextCommand";
            boolean validate = this.isValidateSetPriorityTextParam(command, notifyItem);
            if (!validate) {
                DebugLog.error(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.MESSAGE,
                        "argument is illegal");
                return null;
            }

            byte[] priorityText;
            try {
                priorityText = notifyItem.getPriorityText().getBytes("US-ASCII");
            } catch (Exception e) {
                DebugLog.exception(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.MESSAGE, e, e.getMessage());
                return null;
            }
            // The priority text is zero-padded to 16 bytes. Text longer than 16 bytes makes
            // arraycopy throw outside the try. A null text is caught above and returns null.
            byte[] param = new byte[16];
            if (priorityText.length != 0) {
                System.arraycopy(priorityText, 0, param, 0, priorityText.length);
            }

            return OGSCWlpDevice.this.createBaseCommand(command, param);
        }

        private boolean isValidateSetPriorityTextParam(int command, NotifyItem notifyItem) {
            if (command < 0 || notifyItem == null) {
                return false;
            }
            return true;
        }
    };

    public final TimedEventHandler writeNotifySettingHandler = new TimedEventHandler() {
        //-----------------------------------------------
        // Overrides TimedEventHandler
        //-----------------------------------------------

        @Override
        public void onEvent(TimedEventHandler.TimerHandle handle, Object sender, Object... args) {
            final String methodName = "writeNotifySetting";

            DebugLog.eLogKind eLoginfo = DebugLog.eLogKind.START;

            // Only an empty list at the start is an error. Emptying the list inside the loop is
            // the normal end.
            if (notifyCommands.isEmpty()) {
                DebugLog.error(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.MESSAGE, "no mNotifySettingCommands.");
                OGSCWlpDevice.this.issueEvent("INNER_EVT_COMMUNICATE_ERROR",
                        ResultFactory.createWithMessage(1, "NoNotifySettingCommands OGSCWlpDevice.writeNotifySetting"));
                return;
            }

            while (true) {
                if (handle.isCancelled()) {
                    break;
                }
                if (notifyCommands.isEmpty()) {
                    break;
                }

                // Commands are taken from the head as they are sent. After a cancel, the unsent
                // ones stay in notifyCommands. After a failed send, the failed command is already
                // gone.
                OhqSysCommand command = notifyCommands.remove(0);
                ErrorCode result = OGSCWlpDevice.sendSysCommand(OGSCWlpDevice.this, command);
                if (!result.isZero()) {
                    DebugLog.error(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.MESSAGE, "fail send command.");
                    OGSCWlpDevice.this.issueEvent("INNER_EVT_COMMUNICATE_ERROR", result);
                    break;
                }
            }

            eLoginfo = DebugLog.eLogKind.END;
        }
    };

    public final EventHandler setNotifySettingCallback = new EventHandler() {
        //-----------------------------------------------
        // Overrides EventHandler
        //-----------------------------------------------

        @Override
        public void onEvent(Object sender, Object... args) {
            DebugLog.eLogKind eLoginfo = DebugLog.eLogKind.START;

            // Callback and result are captured now, so later changes to these fields do not affect
            // the posted call. With no handler, the callback is not delivered at all.
            final CommandCallback callback = commandCallback;
            final ErrorCode result = lastResult;

            Runnable loopjob = () -> runSetNotifyCallback(callback, result);
            if (handler != null) {
                handler.post(loopjob);
            }

            eLoginfo = DebugLog.eLogKind.END;
        }

        private void runSetNotifyCallback(CommandCallback callback, ErrorCode result) {
            String methodName = "onSetNotifySetting";
            DebugLog.eLogKind eLoginfo = DebugLog.eLogKind.START;
            if (callback != null) {
                DebugLog.callback(LOG_CLASS_NAME,logTag, "callback.onSetNotificationSetting", eLoginfo, result);
                callback.onSetNotificationSetting(result);
                DebugLog.callback(LOG_CLASS_NAME,logTag, "callback.onSetNotificationSetting", DebugLog.eLogKind.END);
            } else {
                DebugLog.warning(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.MESSAGE, "callback is null.");
            }
        }
    };


    // シングルタスク操作

    /**
     * タスクコマンドとコールバックの保持
     */
    public final EventHandler taskReceiveHandler = new EventHandler() {
        //-----------------------------------------------
        // Overrides EventHandler
        //-----------------------------------------------

        @Override
        public void onEvent(Object sender, Object... args) {
            DebugLog.eLogKind eLoginfo = DebugLog.eLogKind.START;

            // When the argument types do not match, the previously stored binary and callback stay
            // in place.
            if(!ArgumentChecker.checkTypes(new Class<?>[]{byte[].class,DeviceRequestHandler.class}, args)){
                return;
            }
            OGSCWlpDevice.this.pendingData = (byte[]) args[0];
            taskCallback = (DeviceRequestHandler) args[1];

            eLoginfo = DebugLog.eLogKind.END;
        }
    };

    /**
     * タスクコマンド送信操作
     */
    public final TimedEventHandler sendSingleTaskHandler = new TimedEventHandler() {
        //-----------------------------------------------
        // Overrides TimedEventHandler
        //-----------------------------------------------

        @Override
        public void onEvent(TimedEventHandler.TimerHandle handle, Object sender, Object... args) {
            final String methodName = "sendSingleTaskCommand";

            DebugLog.eLogKind eLoginfo = DebugLog.eLogKind.START;

            // コマンドの生成
            SendCommand command = this.createTaskCommand(OGSCWlpDevice.this.pendingData);
            // コマンドの送信
            ErrorCode result = OGSCWlpDevice.this.sendWlCommand(command);
            if (!result.isZero()) {
                DebugLog.error(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.MESSAGE, "fail send command.");
                OGSCWlpDevice.this.issueEvent(
                        "INNER_EVT_COMMUNICATE_ERROR",
                        result);
                return;
            }

            eLoginfo = DebugLog.eLogKind.END;
        }


        private SendCommand createTaskCommand(byte[] command) {
            final String methodName = "createTaskCommand";

            DebugLog.eLogKind eLoginfo = DebugLog.eLogKind.START;

            // Returns null when no task binary has been stored through taskReceiveHandler.
            byte[] param = command;
            SendCommand ret = null;
            if (param == null) {
                DebugLog.error(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.MESSAGE, "taskCommand binary is null.");
            } else {
                final int waitTime = getWaitTime("func_SINGLE_TASK_command", 5);
                ret = new SendCommand(waitTime, OGSCWlpDevice.this.commandConfig.getInt("ogscWlCommandSendRetryCount"));
                ret.setData(param);

                eLoginfo = DebugLog.eLogKind.END;
            }

            return ret;
        }
    };


    /**
     * フレーム長変更エラー
     */
    public final EventHandler frameLengthErrorHandler = new EventHandler() {
        //-----------------------------------------------
        // Overrides EventHandler
        //-----------------------------------------------

        @Override
        public void onEvent(Object sender, Object... args) {
            DebugLog.eLogKind eLoginfo = DebugLog.eLogKind.START;

            OGSCWlpDevice.this.lastResult = ResponseResultFactory.createWithMessage(4,
                    "WlBlockLengthChanged OGSCWlpDevice.issueFrameLengthErrorEvent");
            // lastResult is set first so that handlers of this event can read the cause. The
            // explicit one-element array passes a single null argument; passing a bare null would
            // make args itself null.
            OGSCWlpDevice.this.issueEvent("INNER_EVT_WL_COM_RES_ERROR", new Object[]{null});

            eLoginfo = DebugLog.eLogKind.END;
        }
    };

    /**
     * タスクコマンド送信通知
     */
    public final EventHandler sendTaskHandler = new EventHandler() {
        //-----------------------------------------------
        // Overrides EventHandler
        //-----------------------------------------------

        @Override
        public void onEvent(Object sender, Object... args) {
            DebugLog.eLogKind eLoginfo = DebugLog.eLogKind.START;

            if(!ArgumentChecker.checkTypes(new Class<?>[]{ErrorCode.class,SendCommand.class}, args)){
                return;
            }

            // Captured before posting, so a new task callback stored later does not receive this
            // response. A null command delivers null response data.
            final DeviceRequestHandler callback = taskCallback;
            final ErrorCode result = (ErrorCode) args[0];
            final SendCommand command = (SendCommand) args[1];
            final byte[] commandData = command == null ? null : command.getResponseData();
            OGSCWlpDevice.postToHandler(OGSCWlpDevice.this, () -> runTaskCallback(callback, commandData, result));

            eLoginfo = DebugLog.eLogKind.END;
        }

        private void runTaskCallback(DeviceRequestHandler callback, byte[] command, ErrorCode result) {
            String methodName = "onSendTaskCommand";
            DebugLog.eLogKind eLoginfo = DebugLog.eLogKind.START;
            if (callback != null) {
                DebugLog.callback(LOG_CLASS_NAME,logTag, "callback.onReceiveTaskCommand", eLoginfo, command, ",", result);
                callback.onReceiveTaskCommand(command, result);
                DebugLog.callback(LOG_CLASS_NAME,logTag, "callback.onReceiveTaskCommand", DebugLog.eLogKind.END);
            } else {
                DebugLog.warning(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.MESSAGE, "callback is null.");
            }
        }
    };


    /**
     * シングル送信時の次のタスク処理の開始
     */
    public final EventHandler processNextTaskHandler = new EventHandler() {
        //-----------------------------------------------
        // Overrides EventHandler
        //-----------------------------------------------

        @Override
        public void onEvent(Object sender, Object... args) {
            DebugLog.eLogKind eLoginfo = DebugLog.eLogKind.START;

            // The sending flag is cleared first. It is set again only when the next queued command
            // has type 0, 3 or 15, and stays false when the queue is empty.
            OGSCWlpDevice.setCommandSending(OGSCWlpDevice.this, false);
            SendCommand command = null;
            synchronized (OGSCWlpDevice.this.commandList) {
                // キューが空の場合
                if (OGSCWlpDevice.this.commandList.size() == 0) {
                    return;
                }
                // The command is read but left in the queue, so the item stays queued.
                command = OGSCWlpDevice.this.commandList.get(0);        // キューの先頭から取得
            }

            if (command != null) {
                switch (command.getCommandType()) {
                    case 3:
                    case 0:
                    case 15:
                        OGSCWlpDevice.setCommandSending(OGSCWlpDevice.this, true);

                        break;
                }
            }

            eLoginfo = DebugLog.eLogKind.END;
        }

    };


    // 機器操作

    /**
     * コマンドキューをクリアする
     */
    public final EventHandler clearQueuesHandler = new EventHandler() {
        //-----------------------------------------------
        // Overrides EventHandler
        //-----------------------------------------------

        @Override
        public void onEvent(Object sender, Object... args) {
            DebugLog.eLogKind eLoginfo = DebugLog.eLogKind.START;

            // Each queue is locked on its own, so the two clears are not one atomic step. The
            // transport's sender queue is cleared last, with no lock held here.
            synchronized (OGSCWlpDevice.this.commandList) {
                OGSCWlpDevice.this.commandList.clear();                // コマンドキューの操作
            }

            synchronized (OGSCWlpDevice.this.commandQueue) {
                OGSCWlpDevice.this.commandQueue.clear();                // コマンドキューの操作
            }

            transport.getCommandSender().clear();

            eLoginfo = DebugLog.eLogKind.END;
        }

    };


    public final TimedEventHandler sendAccessEndHandler = new TimedEventHandler() {
        //-----------------------------------------------
        // Overrides TimedEventHandler
        //-----------------------------------------------

        @Override
        public void onEvent(TimedEventHandler.TimerHandle handle, Object sender, Object... args) {
            String methodName = "sendAccessEndBleValue";

            DebugLog.eLogKind eLoginfo = DebugLog.eLogKind.START;

            // コマンドの生成
            OhqSysCommand command = null;
            int waitTime = OGSCWlpDevice.this.getWaitTime("func_ACCESS_END_BLE_VALUE_command", 10);    // コマンドタイムアウトの設定
            command = new OhqSysCommand(waitTime, OGSCWlpDevice.this.commandConfig.getInt("ogscWlCommandSendRetryCount"));
            byte[] param = OhqSysCommand.createParamCommand(
                    (byte) 0x80, (byte) 0x82);
            command.setParam(param);

            eLoginfo = DebugLog.eLogKind.END;

            // コマンドの送信
            ErrorCode result = OGSCWlpDevice.sendSysCommand(OGSCWlpDevice.this, command);
            if (!result.isZero()) {
                DebugLog.error(LOG_CLASS_NAME,logTag, methodName, DebugLog.eLogKind.MESSAGE, "fail send command.");
                OGSCWlpDevice.this.issueEvent("INNER_EVT_COMMUNICATE_ERROR", result);
                return;
            }

            // Access state is cleared only after a successful send. On failure it stays as it was,
            // and an error event is raised instead.
            OGSCWlpDevice.setAccessState(OGSCWlpDevice.this, false);
        }
    };

    public final TimedEventHandler checkAccessHandler = new TimedEventHandler() {

        //-----------------------------------------------
        // Overrides TimedEventHandler
        //-----------------------------------------------

        @Override
        public void onEvent(TimedEventHandler.TimerHandle handle, Object sender, Object... args) {
            DebugLog.eLogKind eLoginfo = DebugLog.eLogKind.START;

            // A failed result ends the handler here without raising an event of its own.
            ErrorCode result = OGSCWlpDevice.sendAccessEndCommand(OGSCWlpDevice.this, handle);
            if (!result.isZero()) {
                return;
            }
            if (handle.isCancelled()) {
                return;
            }

            eLoginfo = DebugLog.eLogKind.END;
        }
    };
}
