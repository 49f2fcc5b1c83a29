/*
 * Decodes an advertised flag value into a set of MSDFlag values. The low two bits pick exactly one
 * user-capacity flag, and each other flag is a single-bit test.
 */
package cn.com.elvodor.omronplus.ble.msd;

import androidx.annotation.NonNull;

import java.util.EnumSet;

public enum MSDFlag {
    CanRegisterOneUser(0),
    CanRegisterTwoUser(1),
    CanRegisterFourUser(0b11),
    NotSetDateTime(0b100),
    PairingMode(0b1000),
    ;

    private final int value;

    MSDFlag(int value) {
        this.value = value;
    }

    public static @NonNull
    EnumSet<MSDFlag> parse(int b) {
        EnumSet<MSDFlag> set = EnumSet.noneOf(MSDFlag.class);
        setCanRegisterUserType(b, set);
        for (MSDFlag t : MSDFlag.values()) {
            // Capacity flags were settled above. contains would also report CanRegisterOneUser
            // (value 0) for any input, so these flags are skipped here.
            if (t == CanRegisterOneUser ||
                    t == CanRegisterTwoUser ||
                    t == CanRegisterFourUser) {
                continue;
            }
            if (t.contains(b)) {
                set.add(t);
            }
        }
        return set;
    }

    /**
     * Only ex 1 maps to two users and only ex 3 to four. Both ex 0 and ex 2 fall to default, one
     * user. For example, b = 0b1011 gives ex 3, so four users.
     */
    private static void setCanRegisterUserType(int b, EnumSet<MSDFlag> set) {
        int ex = b & 3;
        switch (ex + 1) {
            case 2:
                set.add(CanRegisterTwoUser);
                break;
            case 4:
                set.add(CanRegisterFourUser);
                break;
            default:
                set.add(CanRegisterOneUser);
                break;
        }
    }

    /**
     * True when every bit of value is also set in b; for example, PairingMode (0b1000) on 0b1011
     * is true.
     */
    public boolean contains(int b) {
        return value == (b & value);
    }
}
