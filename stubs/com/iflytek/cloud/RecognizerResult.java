// Stand-in for the iFlytek speech SDK's RecognizerResult (the SDK can't be had here): the text of one
// recognition, in the result type the recognizer was set to.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
