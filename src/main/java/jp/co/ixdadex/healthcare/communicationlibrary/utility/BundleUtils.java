/*
 * Compares and merges Android Bundles. isEqual checks two bundles key by key and descends into
 * nested bundles. merge overlays a second bundle onto a copy of the first, and can drop new keys
 * or keys whose value class changed.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.utility;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.Set;

public class BundleUtils {
    /**
     * 指定したbundleどうしが一致しているかチェックする
     */
    static public boolean isEqual(@NonNull Bundle first, @NonNull Bundle second)
    {
        // Bundles of different sizes never match, and once the sizes are equal, finding every key
        // of first in second proves the key sets are the same.
        if( first.size() != second.size() ) {
            return false;
        }
        for (String key : first.keySet()) {
            if (!second.containsKey(key)) {
                return false;
            } else {
                Object firstValue = first.get(key);
                Object secondValue = second.get(key);
                // Nested bundles are compared recursively by content. Other values, including two
                // nulls, go through the null-safe equals check below.
                if( firstValue instanceof Bundle && secondValue instanceof Bundle ) {
                    if (!BundleUtils.isEqual((Bundle) firstValue,(Bundle)secondValue)) {
                        return false;
                    }
                } else {
                    if (firstValue == null ? secondValue != null : !firstValue.equals(secondValue)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     *  bundleをマージする
     * @param val1   元 bundle
     * @param val2   新 bundle
     * @param delAbsent  val1 にないキーを排除するかどうか
     * @param checkType  同じキーでタイプが違う場合にエラーとし値を排出
     * @return マージした bundle
     */
    static public Bundle merge(@NonNull Bundle val1, Bundle val2, Boolean delAbsent, Boolean checkType )
    {
        // When there is no new bundle, the original instance itself is returned, not a copy.
        if( null == val2 ) {
            return val1;
        }

        // Keys are read from val2 but removed from this copy, so the loop never changes the set it
        // iterates.
        Bundle preparedVal2 = new Bundle(val2);

        Set<String> keys2 = val2.keySet();
        for( String key : keys2 ) {
            if( val1.containsKey(key) ) {
                if( checkType ) {
                    Object org = val1.get(key);
                    Object now = val2.get(key);
                    // The type check is skipped when either value is null. Example with checkType
                    // and delAbsent true: val1 {a:1} and val2 {a:"x", b:2} give {a:1}, because a
                    // is dropped for Integer versus String and b is dropped for being absent.
                    if( org != null && now != null ) {
                        if ( !org.getClass().equals(now.getClass()) ) {
                            preparedVal2.remove(key);
                            LogUtils.logSimpleMessage( "ObjectCompare", DebugLog.eLogKind.M, "data type mismatch: ", key, ", origin val: ", org, ", new val: ", now);
                        }
                    }
                }
            } else if( delAbsent ) {
                LogUtils.logSimpleMessage( "ObjectCompare", DebugLog.eLogKind.M, "not exist key: ", key );
                // val1 に「存在しないキー」を取り除く
                preparedVal2.remove(key);
            }
        }

        // Surviving entries of val2 overwrite those of val1 on a copy, so val1 is left unchanged.
        Bundle rc = new Bundle(val1);
        rc.putAll(preparedVal2);

        return rc;
    }

}
