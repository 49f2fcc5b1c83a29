/*
 * Callback pair in which success delivers the raw byte data and fail carries no detail.
 */
package com.torvolio.ecgpatch.connector.callback;

public interface DataSourceDatListener {
    /**
     * 成功，返回信号源byte数据
     */
    void success(byte[] data);


    /**
     * 失败
     */
    void fail();
}
