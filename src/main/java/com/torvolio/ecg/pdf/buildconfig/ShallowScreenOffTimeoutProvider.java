/*
 * Supplies the shallow screen-off delay in milliseconds from the shared parameters, turning
 * negative values into 0.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class ShallowScreenOffTimeoutProvider implements IntProvider {

    @Override
    public final int get() {
        int screenOffTimeout = OhqDeviceManager.parameters.getInt("ohqShallowScreenOffTimeout");
        return Math.max(screenOffTimeout, 0);
    }
}
