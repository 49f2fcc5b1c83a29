/*
 * Callback receiving lists of audio byte blocks with position details, then completion with a
 * possible SpeechError.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.iflytek.cloud.SpeechError;

import java.util.ArrayList;

public interface AudioDataCallback {
    void onAudioData(ArrayList<byte[]> audioDataArray, int startPos, int index, int blockSize, String ttsModel) throws SpeechError;

    void onCompleted(SpeechError error);
}
