/*
 * Sends one live blood-pressure reading to Flutter as onStreamMeasure with code 300. All values
 * stay strings as received from the device. Only the PPI list is converted, into a JSON string, so
 * the channel carries text instead of a list of maps.
 */
package cn.com.elvodor.omronplus.ble.aio;

import com.torvolio.ecg.pdf.buildconfig.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class StreamMeasureRunnable implements Runnable {
    private final SyncCallback callback;
    final String sys;
    final String dia;
    final String pulse;
    final String ucArch;
    final String ucArrhy;
    final String facf;
    final String fipf;
    final String mistake;
    final String serialNumber;
    final List ppiList;

    StreamMeasureRunnable(SyncCallback callback, String sys, String dia, String pulse, String ucArch, String ucArrhy, String facf, String fipf, String mistake, String sn, List ppiList) {
        this.callback = callback;
        this.sys = sys;
        this.dia = dia;
        this.pulse = pulse;
        this.ucArch = ucArch;
        this.ucArrhy = ucArrhy;
        this.facf = facf;
        this.fipf = fipf;
        this.mistake = mistake;
        this.serialNumber = sn;
        this.ppiList = ppiList;
    }

    @Override
    public void run() {
        Map map = new HashMap();
        map.put("sys", sys);
        map.put("dia", dia);
        // The pulse value is sent under the key plus, matching the callback's parameter name.
        map.put("plus", pulse);
        map.put("ucArch", ucArch);
        map.put("ucArrhy", ucArrhy);
        map.put("facf", facf);
        map.put("fipf", fipf);
        map.put("mistake", mistake);
        map.put("sn", serialNumber);
        map.put("ppiListJson", JsonUtils.toJson(ppiList));
        map.put("code", 300);
        callback.manager.channel.invokeMethod("onStreamMeasure", map);
    }
}
