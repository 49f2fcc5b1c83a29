package standin.ble;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for a glucose meter of the Bluetooth Glucose profile, as the I-Sens 631 path reads it
 * (real meters can't be had here). StandInBleDevice without its Blood Pressure service: its
 * Glucose service sends measurement notifications, and its Record Access Control Point reports
 * all stored records or those from a sequence number on. It holds the records it is given; it
 * keeps nothing fixed.
 */
public class StandInGlucoseProfileMeter extends StandInBleDevice {
    public StandInGlucoseProfileMeter(final String address, final String name) {
        super(address, name);
        services.removeIf(s -> s.getUuid().equals(BLOOD_PRESSURE));
        // The meter answers the connection request a moment later, as a link takes time to set up.
        connectionSetupMs = 300;
    }

    /**
     * Stores a glucose record (Glucose Measurement format, no context): its sequence number, base
     * time and the concentration given in mmol/L. The I-Sens 631 reports it a hundredfold (the app
     * divides its values by 100): mmol/L x 100 as mmol/L, that is mol/L as an SFLOAT with exponent -2.
     */
    public synchronized void addGlucose(final int sequenceNumber, final int year, final int month, final int day,
                                        final int hour, final int minute, final int second, final double mmolPerL) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x02 | 0x04); // concentration, type and location present; mol/L
        out.write(sequenceNumber & 0xFF);
        out.write((sequenceNumber >> 8) & 0xFF);
        out.write(year & 0xFF);
        out.write((year >> 8) & 0xFF);
        out.write(month);
        out.write(day);
        out.write(hour);
        out.write(minute);
        out.write(second);
        final int mantissa = (int) Math.round(mmolPerL * 10);
        out.write(mantissa & 0xFF);
        out.write(0xE0 | ((mantissa >> 8) & 0x0F));
        out.write(0x11); // capillary whole blood, finger
        glucoseRecords.add(new byte[][]{out.toByteArray(), null});
    }

    /** Advertises the glucose and battery services. */
    @Override
    protected int[] advertisedServices() {
        return new int[]{0x1808, 0x180F};
    }
}
