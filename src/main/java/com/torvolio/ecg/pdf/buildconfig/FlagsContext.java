/*
 * Holds a context and an optional lazy supplier of hermetic file overrides, with value-based
 * equality, hashing and string form. equals accepts any FlagsBase and compares through its
 * getters, so other FlagsBase types with the same values are equal to this one.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;

import com.google.android.gms.internal.vision.zzcy;

import javax.annotation.Nullable;

final class FlagsContext extends FlagsBase {

    private final Context context;
    @Nullable
    private final Lazy<zzcy<HermeticFileOverride>> hermeticFileOverrides;

    FlagsContext(Context context, @Nullable Lazy<zzcy<HermeticFileOverride>> lazy) {
        // A null context is rejected with a NullPointerException; null overrides are allowed.
        if (context == null) {
            throw new NullPointerException("Null context");
        } else {
            this.context = context;
            this.hermeticFileOverrides = lazy;
            return;
        }
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof FlagsBase) {
            FlagsBase flagsbase = (FlagsBase)obj;
            if (context.equals(flagsbase.getContext())) {
                // Two null override references are equal. When the contexts match but the
                // overrides differ, control falls through to the final return of false.
                if (hermeticFileOverrides != null ? hermeticFileOverrides.equals(flagsbase.getHermeticFileOverrides()) : flagsbase.getHermeticFileOverrides() == null) {
                    return true;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    public final int hashCode() {
        int i = context.hashCode();
        int j;
        if (hermeticFileOverrides == null) {
            j = 0;
        } else {
            j = hermeticFileOverrides.hashCode();
        }
        // Mixes the context hash with a constant and the 1000003 multiplier, then XORs in the
        // overrides hash, which is 0 when absent.
        return j ^ (i ^ 0xf4243) * 1000003;
    }

    final Context getContext() {
        return context;
    }

    @Nullable
    final Lazy<zzcy<HermeticFileOverride>> getHermeticFileOverrides() {
        return hermeticFileOverrides;
    }

    public final String toString() {
        String s = String.valueOf(context);
        String s1 = String.valueOf(hermeticFileOverrides);
        // The capacity is exact: the fixed text is 21 + 24 + 1 = 46 characters, plus the two
        // values.
        return (new StringBuilder(s.length() + 46 + s1.length())).append("FlagsContext{context=").append(s).append(", hermeticFileOverrides=").append(s1).append("}").toString();
    }
}
