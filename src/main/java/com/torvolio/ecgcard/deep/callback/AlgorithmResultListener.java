/*
 * No-op default callback; DeepLearnAlgorithm invokes it on the main thread.
 */
package com.torvolio.ecgcard.deep.callback;

import com.torvolio.ecgcard.deep.bean.AlgorithmResult;

public abstract class AlgorithmResultListener {
    public void receiveAlgorithmResult(AlgorithmResult algorithmResult){

    }
}
