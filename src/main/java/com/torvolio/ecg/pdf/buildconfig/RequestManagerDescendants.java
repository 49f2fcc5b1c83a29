/*
 * Supplies a non-null set of Glide RequestManager instances through getDescendants.
 */
package com.torvolio.ecg.pdf.buildconfig;

import androidx.annotation.NonNull;

import java.util.Set;

public interface RequestManagerDescendants {
    @NonNull
    Set<com.bumptech.glide.RequestManager> getDescendants();
}
