package com.torvolio.ecg.pdf.buildconfig;

import com.torvolio.common.bean.BindType;

import java.util.HashMap;
import java.util.Map;

/**
 * The measuring view model of each device (by MAC). It outlives the measuring screen, so a
 * measurement restarted on the same device keeps its connection.
 */
public final class MeasureViewModelCache {
    private static final Map<String, MeasureViewModel> CACHE = new HashMap<>();

    private MeasureViewModelCache() {
    }

    /** The device's view model, made for the configured device type on first use. */
    public static synchronized MeasureViewModel get(String macAddress) {
        MeasureViewModel viewModel = CACHE.get(macAddress);
        if (viewModel == null) {
            viewModel = new MeasureViewModel();
            viewModel.deviceMac = macAddress;
            viewModel.isCardDevice = AppConfig.getInstance().getDeviceType() == BindType.ECG_CARD;
            CACHE.put(macAddress, viewModel);
        }
        return viewModel;
    }

    public static synchronized void remove(String macAddress) {
        CACHE.remove(macAddress);
    }
}
