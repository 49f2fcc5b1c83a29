package cn.com.elvodor.omronplus.ble;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.elvodor.omronplus.utils.ble.aio.AIOMSDParseInfo;

import com.torvolio.ecg.pdf.buildconfig.EcgReader;
import com.torvolio.ecg.pdf.buildconfig.EcgReaderFactory;

import org.junit.Test;

/**
 * The advertisement's manufacturer data as the scan reads it: the pairing flag and error byte of
 * an AIO monitor, and the per-user sequence numbers that decide whether a sync is needed.
 */
public class ManufacturerDataTest {

    /** company id (2 bytes), format, flags, then per user: sequence number (LE) and a byte. */
    private static byte[] msd(int format, int flags, int... userSequences) {
        byte[] b = new byte[4 + userSequences.length * 3];
        b[2] = (byte) format;
        b[3] = (byte) flags;
        for (int i = 0; i < userSequences.length; i++) {
            b[4 + i * 3] = (byte) userSequences[i];
            b[5 + i * 3] = (byte) (userSequences[i] >> 8);
        }
        return b;
    }

    @Test
    public void aioFlagsGivePairingModeAndWhetherItMayConnect() {
        byte[] pairing = {0x0E, 0x02, 0x01, 0x0B, 0, 0, 0, 0, 0, 0};
        assertTrue(new AIOMSDParseInfo(pairing).isPairingMode());
        assertTrue(new AIOMSDParseInfo(pairing).canConnect());

        byte[] notPairingBatteryFault = {0x0E, 0x02, 0x01, 0x04, 0, 0, 0, 0, 0, 0x28};
        assertFalse(new AIOMSDParseInfo(notPairingBatteryFault).isPairingMode());
        assertFalse(new AIOMSDParseInfo(notPairingBatteryFault).canConnect());

        byte[] measureError = {0x0E, 0x02, 0x01, 0x08, 0, 0, 0, 0, 0, 0x01};
        assertTrue(new AIOMSDParseInfo(measureError).canConnect());
    }

    @Test
    public void sequenceNumbersPerUserDecideTheSync() {
        // two-user monitor: user 1 at 5, user 2 at 0x0102
        EcgReader twoUsers = EcgReaderFactory.create(msd(1, 0b01, 5, 0x0102));
        assertFalse(twoUsers.needSync(5, 1));
        assertTrue(twoUsers.needSync(4, 1));
        assertFalse(twoUsers.needSync(0x0102, 2));
        assertTrue(twoUsers.needSync(0x0101, 2));

        // a one-user monitor stops after the first entry: bytes after it are not user 2
        EcgReader oneUser = EcgReaderFactory.create(msd(1, 0b00, 7, 9));
        assertFalse(oneUser.needSync(7, 1));
        assertTrue(oneUser.needSync(9, 2));

        // format 8 is read through the same entries
        EcgReader format8 = EcgReaderFactory.create(msd(8, 0b11, 1, 2, 3, 4));
        assertFalse(format8.needSync(4, 4));
        assertFalse(format8.isPairingMode());
    }

    @Test
    public void packetEndingAfterTheFirstSequenceNumberIsRead() {
        // six bytes: company id, format, flags (two users), user 1's sequence number and no more
        EcgReader shortPacket = EcgReaderFactory.create(new byte[]{0x0E, 0x02, 1, 0b01, 5, 0});
        assertFalse(shortPacket.needSync(5, 1));
    }
}
