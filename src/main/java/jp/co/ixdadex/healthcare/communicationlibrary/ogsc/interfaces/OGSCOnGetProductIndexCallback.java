package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.interfaces;

import java.io.Serializable;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorCode;

/**
 * Interface notifying receipt of product index
 */
public interface OGSCOnGetProductIndexCallback extends Serializable {
    /**
     * Callback to be notified receipt product index
     *
     * @param productIndex
     *         Product index
     * @param error
     *         Process result
     */
    void onGetProductIndex(String productIndex, ErrorCode error);
}
