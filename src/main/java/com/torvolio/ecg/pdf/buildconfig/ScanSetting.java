package com.torvolio.ecg.pdf.buildconfig;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.TreeSet;

import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.OGSCResume;

/**
 * What an OgscManager scan looks for, in the form OhqDeviceManager.startScan takes it: the
 * advertised service UUIDs (scanFilter, null for any), the link addresses (resumeList, null for
 * any) and the manufacturer-data filters (scanMode), every one of which an advertisement must
 * pass. nameFilterMode 0 takes devices without manufacturer data only when their name starts with
 * "BLEsmart_", 1 takes them all.
 * <p>
 * Scan modes: 0 any device, 1 devices with records not yet read (for a device UID with resume
 * information), 2 devices in pairing mode. Any other mode is refused with
 * IllegalArgumentException.
 */
public final class ScanSetting {
    public final String[] scanFilter;
    public final String[] resumeList;
    public final Bundle[] scanMode;
    public final int nameFilterMode;

    ScanSetting(String[] serviceUuids, String[] addresses, Bundle[] filters, int nameFilterMode) {
        this.scanFilter = serviceUuids;
        this.resumeList = addresses;
        this.scanMode = filters;
        this.nameFilterMode = nameFilterMode;
    }

    public static final class Builder {
        private Bundle categoryFilter = null;
        private String address = null;
        private ArrayList<OGSCResume> resumes = null;

        /** Any device. */
        public Builder() {
        }

        /** Devices of one category. */
        public Builder(int category) {
            categoryFilter = new Bundle();
            categoryFilter.putInt("CATEGORY_ID", category);
        }

        /** Devices of one category with one of the model ids. */
        public Builder(int category, ArrayList<Integer> modelIds) {
            this(category);
            categoryFilter.putIntegerArrayList("MODEL_IDS", new ArrayList<>(modelIds));
        }

        /** The paired device with this UID. */
        public Builder(String uid) {
            address = AppContextHolder.getAddress(uid, null);
        }

        /** The paired device with this UID, told what of its records was read already. */
        public Builder(String uid, ArrayList<OGSCResume> resumes) {
            this(uid);
            this.resumes = resumes;
        }

        public ScanSetting build(int mode) {
            if (mode < 0 || mode > 2) {
                throw new IllegalArgumentException("scanMode " + mode);
            }
            ArrayList<Bundle> filters = new ArrayList<>();
            if (categoryFilter != null) {
                Bundle filter = new Bundle();
                filter.putBundle("CATEGORY_FILTER", categoryFilter);
                filters.add(filter);
            }
            if (mode == 1 && resumes != null) {
                // The device advertises the latest sequence number of each user; it matches when
                // one differs from the last one read.
                Bundle filter = new Bundle();
                for (OGSCResume resume : resumes) {
                    int lastRead = lastReadSequenceNo(resume);
                    if (lastRead > 0) {
                        filter.putInt("NOT_EQUAL_SEQUENCE_NO_" + resume.getUserId(), lastRead);
                    }
                }
                if (!filter.isEmpty()) {
                    filters.add(filter);
                }
            }
            if (mode == 2) {
                Bundle filter = new Bundle();
                filter.putBoolean("PAIRING_MODE", true);
                filters.add(filter);
            }
            String[] addresses = address == null ? null : new String[]{address};
            return new ScanSetting(null, addresses, filters.isEmpty() ? null : filters.toArray(new Bundle[0]), 0);
        }

        /** The sequence number before the next one to read, of the resume's first vital data index. */
        private static int lastReadSequenceNo(OGSCResume resume) {
            Bundle info = resume.resumeBundle.getBundle("info");
            if (info == null || info.isEmpty()) {
                return -1;
            }
            Bundle first = info.getBundle(new TreeSet<>(info.keySet()).first());
            if (first == null || !first.containsKey("nextSequenceNo")) {
                return -1;
            }
            return first.getInt("nextSequenceNo") - 1;
        }
    }
}
