package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.wlp;

import android.os.Bundle;

import com.torvolio.ecg.pdf.buildconfig.DeviceRequestHandler;
import com.torvolio.ecg.pdf.buildconfig.MemoryMapAnalyzer;
import com.torvolio.ecg.pdf.buildconfig.OgscDevice;
import com.torvolio.ecg.pdf.buildconfig.ResultFactory;
import com.torvolio.ecg.pdf.buildconfig.ScanDevice;
import com.torvolio.ecg.pdf.buildconfig.SendCommand;
import java.util.ArrayList;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCResume;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetDeviceSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetProductIndexCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnGetVitalDataResumeCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces.OGSCOnSetDeviceSettingCallback;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * OGSC機器へのコマンド送信、生体データ・機器設定の取得を行うデバイスクラス。
 */
public final class OGSCWlpDevice implements OgscDevice {

    // =============================================================================================
    // フィールド
    // =============================================================================================
    public Bundle extras          = new Bundle();

    // =============================================================================================
    // 定数
    // =============================================================================================
    /**
     * ログタグ
     */
    public final        String     logTag;

    /**
     * コマンドリスト
     */
    public final ArrayList<SendCommand> commandList = new ArrayList<SendCommand>();

    /**
     * 機器状態
     */
    public int                         state             = 1;

    /**
     * レジューム情報リスト
     */
    public ArrayList<OGSCResume> resumeList = new ArrayList<>();

    /**
     * 生産番号取得コールバック
     */
    public OGSCOnGetProductIndexCallback getProductIndexCallback = null;

    /**
     * 生体データ取得コールバック
     */
    public OGSCOnGetVitalDataCallback getVitalDataCallback = null;

    /**
     * タスクコマンド送信コールバック
     */
    public DeviceRequestHandler deviceRequestHandler = null;

    /**
     * 機器設定コールバック
     */
    public OGSCOnSetDeviceSettingCallback setDeviceSettingCallback = null;

    /**
     * ScanDevice
     */
    public final ScanDevice scanDevice;

    /**
     * OGSCドライバ設定
     */
    public final MemoryMapAnalyzer memoryMapAnalyzer;




    // =============================================================================================
    // パブリックメソッド
    // =============================================================================================

    /**
     * 通信シーケンスコマンドの開始。
     * 
     * @param wlCommand 開始する通信シーケンスコマンド。
     * @return 結果
     */
    public final ErrorCode sendWlCommand(SendCommand wlCommand) {
        // Only a command the library accepted (isZero) goes into commandList; a rejected one is
        // returned to the caller and never tracked.
        ErrorCode errorCode;

        final String TAG = "sendWlCommand";

        if(null == wlCommand){
            //コマンドがnullの場合
            errorCode = ResultFactory.createWithDetail(2, "WlCommandIsNULL OGSCWlpDevice.sendWlCommand");
            DebugLog.logError("[OGSC]", logTag, TAG, DebugLog.eLogKind.M, "wlCommand is null.");
            return errorCode;
        }

        //コマンドを通信ライブラリに投入。
        errorCode = scanDevice.getOhqDevice().submitCommand(wlCommand);
        if (errorCode.isZero()) {
            //通信ライブラリへの投入に成功したら、リストに入れる。

            synchronized (commandList) {
                commandList.add(wlCommand);
            }
        }

        return errorCode;

    }






    /**
     * バイト配列の比較 
     * @param offset    : アドレス
     * @param size      : サイズ
     * @param reqData   : 比較データ  
     * @param dfltData  : 比較データ  
     * @return trueの場合は一致
     */
    public final boolean checkByteArrayMatching(int offset, int size, byte[] reqData, byte[] dfltData) {



        // Rules: both arrays non-null, offset >= 0, size > 0, and offset + size within both
        // arrays; otherwise it logs and returns false instead of throwing.
        boolean result = true;
        int i;
        byte[] srcData;
        byte[] destData;


        //   地址与大小校验

        if ((null == reqData) || (null == dfltData) || (offset < 0) || (size <= 0)) {

            DebugLog.logError("[OGSC]", logTag, "checkByteArrayMatchingWithAddress", DebugLog.eLogKind.M, "data error");
            return false;
        }



        //   长度校验
        if (((offset + size) > reqData.length) || ((offset + size) > dfltData.length)) {
            DebugLog.logError("[OGSC]", logTag, "checkByteArrayMatchingWithAddress", DebugLog.eLogKind.M, "address and size error");
            return false;
        }


        // The copies are as long as the inputs, but only the first size bytes are filled, taken
        // from offset; the rest stay zero and are never compared.
        srcData = new byte[reqData.length];
        destData = new byte[dfltData.length];

        System.arraycopy(reqData, offset, srcData, 0, size);
        System.arraycopy(dfltData, offset, destData, 0, size);


        // Starts as false, but since size > 0 the loop always runs at least once, so the result is
        // true only if every byte matched. For example, offset 4 and size 2 compare reqData[4..5]
        // with dfltData[4..5].
        result = false;

        //  从00h开始，一个位置,一个字节比较，如果不一致返回false。
        for (i = 0; i < size; i++) {
            if (srcData[i] != destData[i]) {
                result = false;
                break;
            }
            result = true;
        }



        return result;
    }

    /**
     * 機器定義値(16進数文字列)を符号なし整数としてBundleに格納する。
     * 変換できない値、または負の値の場合は Integer.MAX_VALUE を格納する。
     * @param value  機器定義値
     * @param bundle 格納先
     * @return 正しく変換できた場合はtrue
     */
    public final boolean getUIntWithEquipmentDefinitionValue(Object value, Bundle bundle) {
        // A non-String value stores nothing and returns false. A String value needs a non-null
        // bundle. The key is the hex text itself, so "1A" is stored as 26 under "1A".
        boolean result = false;
        if (value instanceof String) {
            String hexValue = (String) value;
            try {
                int parsedValue = Integer.parseInt(hexValue, 16);
                // Integer.parseInt rejects hex above 7FFFFFFF, so a negative result only comes
                // from a leading minus sign, as in "-1A" giving -26.
                if (parsedValue < 0) {
                    bundle.putInt(hexValue, Integer.MAX_VALUE);
                } else {
                    bundle.putInt(hexValue, parsedValue);
                    result = true;
                }
            } catch (NumberFormatException e) {
                DebugLog.logException("[OGSC]", logTag, "getUIntWithEquipmentDefinitionValue", DebugLog.eLogKind.M, e, e.getMessage());
                // A failed parse still leaves an entry, so a lookup by the same text finds
                // MAX_VALUE rather than nothing.
                bundle.putInt(hexValue, Integer.MAX_VALUE);
            }
        }
        return result;
    }






    /**
     * <p>
     * OGSCWlpDeviceにパラメータを設定します。<br>
     * </p>

     * @param parameter デバイスに設定を行うパラメータ。
     * @return 結果
     */
    @Override
    public final ErrorCode setDeviceParameter(Bundle parameter) {
        // A null Bundle returns success without running the command, so callers cannot tell a
        // skipped call from a real one.
        ErrorCode errorCode = null;

        // 入力パラメータの確認
        if(null == parameter){
            // 処理をスルーさせるため、成功を返す。
            errorCode = ResultFactory.create(0);
            return errorCode;
        }

        // ライブラリクラスの確認
        if (this.scanDevice.getOhqDevice() == null) {
            DebugLog.logError("[OGSC]", logTag, "setDeviceParameter", DebugLog.eLogKind.M, "OHQDevice is null.");
            errorCode = ResultFactory.createWithDetail(16, "OHQDeviceIsNull OGSCWlpDevice.setDeviceParameter");
            return errorCode;
        }

        // 指定したコマンド(イベント)の実行
        if (!this.executeCommand("CMD_SET_DEVICE_PARAMETER", parameter)) {
            // コマンドが実行状態の場合
            DebugLog.logWarn("[OGSC]", logTag, "setDeviceParameter", DebugLog.eLogKind.M, "can not call.");
            // A false from executeCommand means the event could not be accepted, reported as code
            // 16 rather than as an argument error.
            errorCode = ResultFactory.createWithDetail(16, "CannotCallEvent OGSCWlpDevice.setDeviceParameter");
            return errorCode;
        }

        // 正常の場合
        errorCode = ResultFactory.create(0);

        DebugLog.logInfo("[OGSC]", logTag, "setDeviceParameter", DebugLog.eLogKind.E, errorCode);
        return errorCode;
    }

    /**
     * <p>
     * OGSCWlpDeviceの状態を返します。<br>
     * </p>

     * @return デバイスの状態。
     */
    @Override
    public final int getDeviceState() {
        // ライブラリクラスの確認
        if (this.scanDevice.getOhqDevice() == null) {
            DebugLog.logError("[OGSC]", logTag, "getDeviceState", DebugLog.eLogKind.M, "OHQDevice is null.");
            // エラー情報を投げず、戻り値だけを返す。
            return 0;
        }

        // The state comes from scanDevice, not from this object's state field. The local holds a
        // state, not an error.
        int errorCode = this.scanDevice.getDeviceState();

        return errorCode;
    }

    /**
     * データの反転処理
     * @param data 対象データ
     * @return データ反転後
     */
    public final byte[] convertIndexData(byte[] data) {
        if(null == data){
            DebugLog.logError("[OGSC]", logTag, "convertIndexData", DebugLog.eLogKind.M, "data is null.");
            return null;
        }

        //データ長に偶数の判定を行う。
        if(((data.length % 2) != 0) || (data.length == 0)){
            //偶数以外のデータが発生した場合は異常とする。
            DebugLog.logError("[OGSC]", logTag, "convertIndexData", DebugLog.eLogKind.M, "data length error");
            return null;
        }

        // A copy is always returned, even when no swap is done, so the caller's array is never
        // modified.
        byte[] convertData = new byte[data.length];
        System.arraycopy(data, 0, convertData, 0, data.length);

        // Swapping happens only when the setting "reverseSendData" is exactly 1; if it is missing,
        // the default 0 returns an unchanged copy.
        int reverseSend = memoryMapAnalyzer.settings.getInt("reverseSendData", 0);
        if(1 == reverseSend) {
            //偶数回数のループ(データサイズ分の処理)
            for (int i = 0; i < data.length; i+=2) {
                //二個目をコピー
                convertData[i] = data[i+1];
                //一個目をコピー
                convertData[i+1] = data[i];

            }
        }

        return convertData;

    }

    /**
     * <p>
     * OGSCWlpDeviceのセットアップ情報を取得します。<br>
     * </p>

     * @param devSet 取得するセットアップ情報リスト。
     * @param callback セットアップ情報取得処理結果。
     * @return 結果
     */
    @Override
    public final ErrorCode getDeviceSetting(ArrayList<Integer> devSet, OGSCOnGetDeviceSettingCallback callback) {
        ErrorCode errorCode = null;

        // ライブラリクラスの確認
        if (this.scanDevice.getOhqDevice() == null) {
            DebugLog.logError("[OGSC]", logTag, "getDeviceSetting", DebugLog.eLogKind.M, "OHQDevice is null.");
            errorCode = ResultFactory.createWithDetail(16, "OHQDeviceIsNull OGSCWlpDevice.getDeviceSetting");
            return errorCode;
        }

        // コールバックの確認
        if (null == callback) {
            // 引数に問題ある
            DebugLog.logError("[OGSC]", logTag, "getDeviceSetting", DebugLog.eLogKind.M, "argument is null.");
            // A null callback is reported as code 2. A null devSet is not checked here and is
            // passed on to the command as it is.
            errorCode = ResultFactory.createWithDetail(2, "CallbackIsNULL OGSCWlpDevice.getDeviceSetting");
            return errorCode;
        }

        // 指定したコマンド(イベント)の実行
        if (!this.executeCommand("CMD_GET_DEVICE_SETTING", devSet, callback)) {
            // コマンドが実行状態の場合
            DebugLog.logWarn("[OGSC]", logTag, "getDeviceSetting", DebugLog.eLogKind.M, "can not call.");
            errorCode = ResultFactory.createWithDetail(16, "CannotCallEvent OGSCWlpDevice.getDeviceSetting");
            return errorCode;
        }

        // 正常の場合
        errorCode = ResultFactory.create(0);

        DebugLog.logInfo("[OGSC]", logTag, "getDeviceSetting", DebugLog.eLogKind.E, errorCode);
        return errorCode;
    }


    /**
     * <p>
     * OGSCWlpDeviceにタスクコマンドを送信します。<br>
     * </p>

     * @param command 送信対象のタスクコマンド。
     * @param callback 実行結果。
     * @return 結果
     */
    @Override
    public final ErrorCode sendTaskCommand(byte[] command, DeviceRequestHandler callback) {
        // Logs the raw arguments before validation, so null inputs still appear in the log.
        DebugLog.logInfo("[OGSC]", logTag, "sendTaskCommand", DebugLog.eLogKind.M, command, ",", callback);
        ErrorCode errorCode = null;

        // ライブラリクラスの確認
        if (this.scanDevice.getOhqDevice() == null) {
            DebugLog.logError("[OGSC]", logTag, "sendTaskCommand", DebugLog.eLogKind.M, "OHQDevice is null.");
            errorCode = ResultFactory.createWithDetail(16, "OHQDeviceIsNull OGSCWlpDevice.sendTaskCommand");
            return errorCode;
        }

        // 送信データおよびコールバックの確認
        if ((null == command) || (null == callback)) {
            // キーが無い場合
            DebugLog.logError("[OGSC]", logTag, "sendTaskCommand", DebugLog.eLogKind.M, "argument is null.");

            errorCode = ResultFactory.createWithDetail(2, "TaskCommandOrCallbackIsNULL OGSCWlpDevice.sendTaskCommand");
            return errorCode;
        }

        // 指定したコマンド(イベント)の実行
        if (!this.executeCommand("CMD_SEND_TASK_COMMAND", command, callback)) {
            // コマンドが実行状態の場合
            DebugLog.logWarn("[OGSC]", logTag, "sendTaskCommand", DebugLog.eLogKind.M, "can not call");
            errorCode = ResultFactory.createWithDetail(16, "CannotCallEvent OGSCWlpDevice.sendTaskCommand");
            return errorCode;
        }

        // 正常の場合
        errorCode = ResultFactory.create(0);

        DebugLog.logInfo("[OGSC]", logTag, "sendTaskCommand", DebugLog.eLogKind.E, errorCode);
        return errorCode;
    }

    /**
     * <p>
     * OGSCWlpDeviceから生産番号と製造番号を取得します。<br>
     * </p>

     * @param callback 生産番号と製造番号を取得処理結果。
     * @return 結果
     */
    @Override
    public final ErrorCode getProductIndex(OGSCOnGetProductIndexCallback callback) {
        ErrorCode errorCode = null;

        // ライブラリクラスの確認
        if (this.scanDevice.getOhqDevice() == null) {
            DebugLog.logError("[OGSC]", logTag, "getProductIndex", DebugLog.eLogKind.M, "OHQDevice is null.");
            errorCode = ResultFactory.createWithDetail(16, "OHQDeviceIsNull OGSCWlpDevice.getProductIndex");
            return errorCode;
        }

        // コールバックの確認
        if (null == callback) {
            // 引数に問題ある
            DebugLog.logError("[OGSC]", logTag, "getProductIndex", DebugLog.eLogKind.M, "argument is null.");
            errorCode = ResultFactory.createWithDetail(2, "CallbackIsNULL OGSCWlpDevice.getProductIndex");
            return errorCode;
        }

        // 指定したコマンド(イベント)の実行
        if (!this.executeCommand("CMD_GET_SERIAL_ID", callback)) {
            // コマンドが実行状態の場合
            DebugLog.logWarn("[OGSC]", logTag, "getProductIndex", DebugLog.eLogKind.M, "can not call.");
            errorCode = ResultFactory.createWithDetail(16, "CannotCallEvent OGSCWlpDevice.getProductIndex");
            return errorCode;
        }

        // 正常の場合
        errorCode = ResultFactory.create(0);

        DebugLog.logInfo("[OGSC]", logTag, "getProductIndex", DebugLog.eLogKind.E, errorCode);
        return errorCode;
    }

    /**
     * <p>
     * OGSCWlpDeviceから生体データをレジュームを使って取得します。<br>
     * </p>

     * @param parameter 取得する生体データのパラメータ。
     * @param resumeInfos 生体データレジューム情報。
     * @param callback 生体データを取得処理結果。
     * @return 結果
     */
    @Override
    public final ErrorCode getVitalData(int parameter, ArrayList<OGSCResume> resumeInfos, OGSCOnGetVitalDataResumeCallback callback) {
        // The detail strings below name getVitalDataWithResume, which is the name to search logs
        // for.
        DebugLog.logInfo("[OGSC]", logTag, "getVitalData", DebugLog.eLogKind.S, "parameter:", parameter, ", resumeInfos:", resumeInfos);

        ErrorCode errorCode;

        // ライブラリクラスの確認
        if (this.scanDevice.getOhqDevice() == null) {
            DebugLog.logError("[OGSC]", logTag, "getVitalData", DebugLog.eLogKind.M, "OHQDevice is null.");
            errorCode = ResultFactory.createWithDetail(16, "OHQDeviceIsNull OGSCWlpDevice.getVitalDataWithResume");
            return errorCode;
        }

        // 送信データおよびコールバックの確認
        if ((null == resumeInfos) || OGSCResume.hasDuplicateUserId(resumeInfos) || (null == callback)) {
            // キーが無い場合
            DebugLog.logError("[OGSC]", logTag, "getVitalData", DebugLog.eLogKind.M, "argument is null.");
            errorCode = ResultFactory.createWithDetail(2, "ResumesOrVitalDataResumeCallbackIsNULL OGSCWlpDevice.getVitalDataWithResume");
            return errorCode;
        }

        // 指定したコマンド(イベント)の実行
        if (!this.executeCommand("CMD_READ_MEASUREMENT_RSM", parameter, resumeInfos, callback)) {
            // コマンドが実行状態の場合
            DebugLog.logWarn("[OGSC]", logTag, "getVitalData", DebugLog.eLogKind.M, "can not call.");
            errorCode = ResultFactory.createWithDetail(16, "CannotCallEvent OGSCWlpDevice.getVitalDataWithResume");
            return errorCode;
        }

        // 正常の場合
        errorCode = ResultFactory.create(0);

        DebugLog.logInfo("[OGSC]", logTag, "getVitalData", DebugLog.eLogKind.E, "errorInfo:", errorCode);
        return errorCode;
    }






}
