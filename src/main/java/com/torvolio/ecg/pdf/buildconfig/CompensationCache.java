/*
 * Holds one process-wide, thread-safe map from a device's local name to its AIO compensation
 * values, read and written through the shared instance.
 */
package com.torvolio.ecg.pdf.buildconfig;

import cn.com.elvodor.omronplus.model.aio.AIOCompensation;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 按设备本地名称缓存的AIO补偿值
 */
public class CompensationCache {
    private static final CompensationCache INSTANCE = new CompensationCache();
    private final ConcurrentHashMap<String, AIOCompensation> cache = new ConcurrentHashMap<>();

    public static CompensationCache getInstance() {
        return INSTANCE;
    }

    public AIOCompensation get(String localName) {
        return cache.get(localName);
    }

    /**
     * Replaces any earlier value for the name; ConcurrentHashMap rejects null names and values
     * with a NullPointerException.
     */
    public void put(String localName, AIOCompensation compensation) {
        cache.put(localName, compensation);
    }
}
