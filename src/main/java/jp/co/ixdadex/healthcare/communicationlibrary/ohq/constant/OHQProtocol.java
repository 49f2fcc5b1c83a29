/*
 * Maps integer protocol codes to enum constants, each storing its code, and maps codes back with
 * fromInteger. Only the codes 1, 2, 3, 4 and 255 are known.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ohq.constant;

/**
 * プロトコル一覧
 */
public enum OHQProtocol {
    OHQLIB_PROTOCOL_WLP4COM(1),
    /** STP */
    OHQLIB_PROTOCOL_STP(2),
    OHQLIB_PROTOCOL_WLP1COM(3),
    OHQLIB_PROTOCOL_WLP1COM_PAIR(4),
    /** WLP */
    OHQLIB_PROTOCOL_WLP(255);

    public final int   value;

    OHQProtocol(int value) {
        this.value = value;
    }

    /**
     * 数値変換
     * @param i 変換したい数値
     * @return 変換後の値
     */
    public static OHQProtocol fromInteger(int i) {
        switch (i) {
            case 1:
                return OHQProtocol.OHQLIB_PROTOCOL_WLP4COM;
            case 2:
                return OHQProtocol.OHQLIB_PROTOCOL_STP;
            case 3:
                return OHQProtocol.OHQLIB_PROTOCOL_WLP1COM;
            case 4:
                return OHQProtocol.OHQLIB_PROTOCOL_WLP1COM_PAIR;
            case 255:
                return OHQProtocol.OHQLIB_PROTOCOL_WLP;
        }
        // Any code without a case falls through to null rather than throwing, so fromInteger(5)
        // returns null and callers must check for it.
        return null;
    }

    public int getValue() { return value; }
}
