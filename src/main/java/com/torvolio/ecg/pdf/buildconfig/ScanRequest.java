/*
 * Holds one scan request: the event, the local names to filter by and a ScanRule. The shorter
 * constructors supply an empty ArrayList and a new ScanRule, so their requests never hold null for
 * these. The list passed in is kept as given rather than copied, so later changes by the caller
 * show through the getter.
 */
package com.torvolio.ecg.pdf.buildconfig;

import cn.com.elvodor.omronplus.enums.ble.OgscScanEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描请求：操作、过滤的广播名称和拦截规则
 */
public class ScanRequest {
    private final List<String> filterLocalNames;
    private final OgscScanEvent event;
    private final ScanRule scanRule;

    public ScanRequest(OgscScanEvent event) {
        this(new ArrayList<>(), event);
    }

    public ScanRequest(List<String> filterLocalNames, OgscScanEvent event) {
        this(filterLocalNames, event, new ScanRule());
    }

    public ScanRequest(List<String> filterLocalNames, OgscScanEvent event, ScanRule scanRule) {
        this.filterLocalNames = filterLocalNames;
        this.event = event;
        this.scanRule = scanRule;
    }

    public List<String> getFilterLocalNames() {
        return filterLocalNames;
    }

    public OgscScanEvent getEvent() {
        return event;
    }

    public ScanRule getScanRule() {
        return scanRule;
    }
}
