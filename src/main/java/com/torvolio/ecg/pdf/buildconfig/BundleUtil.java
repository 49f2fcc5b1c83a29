package com.torvolio.ecg.pdf.buildconfig;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Bundle helpers of the BLE library (settings and parameter bundles).
 */
public final class BundleUtil {
    private BundleUtil() {
    }

    /** A copy of the bundle (its values are shared); null gives an empty bundle. */
    public static Bundle copy(final Bundle bundle) {
        return bundle == null ? new Bundle() : new Bundle(bundle);
    }

    /** The entries of bundle whose keys are among keys. */
    public static Bundle extract(final Bundle bundle, final Collection<String> keys) {
        final Bundle out = new Bundle();
        if (bundle == null || keys == null) {
            return out;
        }
        for (String key : keys) {
            if (bundle.containsKey(key)) {
                out.putAll(pair(bundle, key));
            }
        }
        return out;
    }

    private static Bundle pair(final Bundle bundle, final String key) {
        final Bundle one = new Bundle(bundle);
        for (String k : bundle.keySet()) {
            if (!k.equals(key)) {
                one.remove(k);
            }
        }
        return one;
    }

    /** A copy of each bundle of the list. */
    public static ArrayList<Bundle> copyList(final List<Bundle> bundles) {
        final ArrayList<Bundle> out = new ArrayList<>();
        for (Bundle b : bundles) {
            out.add(copy(b));
        }
        return out;
    }

    /** The items of first that second holds too. */
    public static <T> ArrayList<T> intersection(final List<T> first, final Collection<T> second) {
        final ArrayList<T> out = new ArrayList<>(first);
        out.retainAll(second);
        return out;
    }
}
