/*
 * Builds a content URI for a package name, with the encoded name as the last path segment, and
 * caches it in a static map keyed by the raw name.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.net.Uri;

import androidx.annotation.GuardedBy;
import androidx.collection.ArrayMap;

public final class PhenotypeUris {

  @GuardedBy("PhenotypeConstants.class")
  private static final ArrayMap<String, Uri> uriCache = new ArrayMap<>();

  /**
   * Static synchronized, so the lookup and the put run under one class lock, and each name is
   * parsed once and never evicted.
   */
  public static synchronized Uri getPhenotypeUri(String packageName) {
    Uri parse = uriCache.get(packageName);
    if (parse == null) {
      String packageName2 = String.valueOf(Uri.encode(packageName));
      // An empty name yields the bare base URI with its trailing slash; otherwise the encoded name
      // is appended, e.g. "a b" becomes "a%20b".
      parse = Uri.parse(packageName2.length() != 0 ? "content://com.google.android.gms.phenotype/".concat(packageName2)
          : new String("content://com.google.android.gms.phenotype/"));
      uriCache.put(packageName, parse);
    }
    return parse;
  }
}
