/*
 * Binder interface whose one call runs a request under a config, returning a response or throwing
 * RemoteException.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteExecutionService extends IInterface {
    ExecutionResponse execute(ExecutionRequest executionRequest, ExecutionConfig executionConfig) throws RemoteException;
}
