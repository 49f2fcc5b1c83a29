package com.torvolio.ecg.pdf.buildconfig;

import android.os.DeadObjectException;
import android.os.IInterface;

/**
 * <p>Interface that defines connection of service.</p>
 *
 */
public interface ServiceHolder<T extends IInterface> {

    /**
     * disconnection
     */
    void disconnect();

    /**
     * get service
     *
     * @return service
     * @throws DeadObjectException This exception is thrown,
     *                             when the connection destination is deleted.
     */
    T getService() throws DeadObjectException;
}
