package com.torvolio.ecg.pdf.buildconfig;

import cn.com.elvodor.omronplus.ble.connect.BpDeviceConnectManager;
import cn.com.elvodor.omronplus.model.business.OgscSingleAccessResultData;
import io.reactivex.rxjava3.core.Observable;

/**
 * Single-access commands (one OGSC task command and its answer) on the BP monitor that the BP
 * connect manager holds connected. Each Observable runs its command when subscribed and emits the
 * answer once, or fails when no monitor is connected or the monitor refuses the command.
 */
public final class OgscAccessRepository {
    /**
     * The command that reads an easy-pair monitor's settings. The first commit holds no bytes for
     * it: it stays empty, as the AIO manager's commands do.
     */
    private static final byte[] EASY_PAIR_SETTING_COMMAND = {};

    private OgscAccessRepository() {
    }

    /** Reads the easy-pair monitor's settings. */
    public static Observable<OgscSingleAccessResultData> getInstance() {
        return BpDeviceConnectManager.getInstance().callSingleAccess(EASY_PAIR_SETTING_COMMAND);
    }

    /** Sends the command Flutter gives as hex text. */
    public static Observable<OgscSingleAccessResultData> forWriteCmd(String cmd) {
        return BpDeviceConnectManager.getInstance().callSingleAccess(ByteUtil.toBytes(cmd));
    }
}
