/*
 * Holds a read-only map from keys to value providers, assembled by a nested builder that keeps
 * insertion order and can merge in the entries of other such maps.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

abstract class MapOfProviders<K, V, V2> implements MapProvider<Map<K, V2>> {

    private final Map<K, InjectionProvider<V>> providers;

    MapOfProviders(Map<K, InjectionProvider<V>> providers) {
        // unmodifiableMap wraps rather than copies, so writes to the passed map still show through
        // this view.
        this.providers = Collections.unmodifiableMap(providers);
    }

    final Map<K, InjectionProvider<V>> getProviders() {
        return providers;
    }

    /**
     * A builder to help construct proper instances of MapOfProviders.
     */
    public abstract static class MapOfProvidersBuilder<K, V, V2> {

        final LinkedHashMap<K, InjectionProvider<V>> map;

        MapOfProvidersBuilder(int size) {
            map = MapFactory.newLinkedHashMap(size);
        }

        /**
         * Delegates are unwrapped recursively; whatever remains must be a MapOfProviders or the
         * cast throws ClassCastException. Keys already present get the new provider but keep their
         * position.
         */
        MapOfProvidersBuilder<K, V, V2> putAll(InjectionProvider<Map<K, V2>> mapProvider) {
            if (mapProvider instanceof ProviderDelegate) {
                return putAll(((ProviderDelegate<Map<K, V2>>) mapProvider).getDelegate());
            }
            MapOfProviders<K, V, V2> mapOfProviders = (MapOfProviders<K, V, V2>) mapProvider;
            map.putAll(mapOfProviders.providers);
            return this;
        }

        MapOfProvidersBuilder<K, V, V2> put(K key, InjectionProvider<V> valueProvider) {
            // A repeated key replaces its provider but keeps its original place in the order.
            map.put(Checks.checkNotNull(key, "key"), Checks.checkNotNull(valueProvider, "provider"));
            return this;
        }
    }
}
