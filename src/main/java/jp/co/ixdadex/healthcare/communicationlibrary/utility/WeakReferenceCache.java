/*
 * Caches values by key in two layers: a map of weak references that finds any value still
 * reachable elsewhere, and an LruCache that keeps strong references to the most recently used
 * entries. get looks only at the weak map and puts each hit back into the LRU. put first removes
 * cleared weak entries. lock is static, so all instances share it.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.utility;

import android.util.LruCache;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

public class WeakReferenceCache<K, V>
{
    public static final Object lock = new Object();

    public final HashMap<K, WeakReference<V>> weakRefs;
    public final LruCache<K,V> strongCache;

    public WeakReferenceCache(int size)
    {
        LogUtils.logDisabled( "WeakReferenceCache", DebugLog.eLogKind.S );
        // size is only the HashMap's initial capacity, and the weak map grows until put removes
        // its cleared entries.
        weakRefs = new HashMap<>(size);
        strongCache = new LruCache<>(size);
        LogUtils.logDisabled( "WeakReferenceCache", DebugLog.eLogKind.E );
    }

    public V get(K key)
    {
        LogUtils.logDisabled( "WeakReferenceCache", DebugLog.eLogKind.S, key );
        if( key == null ) {
            LogUtils.logDisabled( "WeakReferenceCache", DebugLog.eLogKind.E, "null" );
            return null;
        }
        synchronized (lock) {
            V cached = null;
            // Example with size 2: after putting a, b and c the LRU evicts a, but get(a) still
            // returns it while it is referenced elsewhere and adds it back to the LRU.
            if (weakRefs.get(key) != null) {
                cached = weakRefs.get(key).get();
                if (cached != null) {
                    strongCache.put(key, cached);
                }
            }
            LogUtils.logDisabled( "WeakReferenceCache", DebugLog.eLogKind.E, cached );
            return cached;
        }
    }

    public void put(K key, V value)
    {
        LogUtils.logDisabled( "WeakReferenceCache", DebugLog.eLogKind.S, key, ",", value );
        if( key == null || value == null ) {
            LogUtils.logDisabled( "WeakReferenceCache", DebugLog.eLogKind.E );
            return;
        }
        synchronized (lock)
        {
            Iterator<WeakReference<V>> it = weakRefs.values().iterator();
            while (it.hasNext()) {
                if (it.next().get() == null) {
                    it.remove();
                }
            }
            weakRefs.put(key, new WeakReference<>(value));
            strongCache.put(key, value);
        }
        LogUtils.logDisabled( "WeakReferenceCache", DebugLog.eLogKind.E );
    }
}
