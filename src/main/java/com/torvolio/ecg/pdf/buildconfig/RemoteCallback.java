/*
 * Binder interface that receives a RemoteResult; a failed call raises RemoteException.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteCallback extends IInterface {
    void onResult(RemoteResult resultEvent) throws RemoteException;
}
