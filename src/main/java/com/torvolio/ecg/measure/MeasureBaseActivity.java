/*
 * Base for measurement screens bound to a MeasureViewModel. It reads the simplified-mode flag and
 * keeps the screen on before the parent setup runs, and it subscribes to the event bus. When
 * Bluetooth is switched off, it sets connectStatus to 3 and disconnects with values cleared.
 */
package com.torvolio.ecg.measure;

import androidx.databinding.ViewDataBinding;

import com.torvolio.common.activity.base.BaseViewModelActivity;
import com.torvolio.ecg.pdf.buildconfig.AppConfig;
import com.torvolio.ecg.pdf.buildconfig.MeasureViewModel;
import com.ixlevia.baseapp.bluetooth.BluetoothStateChangeEvent;

public abstract class MeasureBaseActivity<DB extends ViewDataBinding> extends BaseViewModelActivity<DB, MeasureViewModel> {

    protected boolean isSimplified;

    @Override
    public void init() {
       isSimplified = AppConfig.getInstance().isSimplified();
        binding.getRoot().setKeepScreenOn(true);
        super.init();
    }

    @Override
    public void receiveBluetoothStateChangedEvent(BluetoothStateChangeEvent event) {
        if (!event.isOpen()) {
            viewModel.connectStatus.set(3);
            viewModel.disconnectEcg(true);
        }
    }

    @Override
    public boolean enableEventBus() {
        return true;
    }

    @Override
    public int getTopCenterTextRes() {
        return R.string.measure_title;
    }

    @Override
    public void initView() {
        super.initView();
    }
}
