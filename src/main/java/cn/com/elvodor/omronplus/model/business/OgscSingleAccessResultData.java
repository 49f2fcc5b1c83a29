/*
 * Immutable pairing of a communication-library ErrorCode with a hex result string; only the string
 * has a getter.
 */
package cn.com.elvodor.omronplus.model.business;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

public class OgscSingleAccessResultData {
    private final ErrorCode errorInfo;
    private final String hexStrResult;


    public OgscSingleAccessResultData(ErrorCode errorInfo, String hexStrResult) {
        this.errorInfo = errorInfo;
        this.hexStrResult = hexStrResult;
    }

    public String getHexStrResult() {
        return this.hexStrResult;
    }
}
