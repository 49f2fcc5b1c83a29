/*
 * Single-method callback that is handed a list of Integer values.
 */
package com.torvolio.ecgcard.deep.callback;

import java.util.List;

public interface AlgorithmRPResultListener {
    void receiveEPResult(List<Integer> list);
}
