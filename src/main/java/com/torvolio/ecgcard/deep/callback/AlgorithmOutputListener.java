/*
 * Receives each classification result after DeepLearnAlgorithm has resolved its errorType.
 */
package com.torvolio.ecgcard.deep.callback;

import com.torvolio.ecgcard.deep.bean.AlgorithmOutput;

public interface AlgorithmOutputListener {
    void onResult(AlgorithmOutput output);
}
