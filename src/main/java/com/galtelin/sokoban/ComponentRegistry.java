package com.galtelin.sokoban;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Maps service types and integer keys to components.
 */
public final class ComponentRegistry {
    /**
     * Two levels: service class to a SparseArray keyed by int. The map is public, so changes made
     * directly bypass the cleanup in removeComponent.
     */
    public Map<Class<? extends BaseWidgetService>, SparseArray<Component>> registry
            = new HashMap<Class<? extends BaseWidgetService>, SparseArray<Component>>();

    public final boolean hasComponent(int keyService, Class<? extends BaseWidgetService> servicesType) {
        // A key stored with a null component counts as absent.
        return getComponent(keyService, servicesType) != null;
    }

    public final void putComponent(int keyService, Class<? extends BaseWidgetService> servicesType, Component value) {
        SparseArray<Component> servicesMap = registry.get(servicesType);
        // The inner array is created on the first put for a type.
        if (servicesMap == null) {
            servicesMap = new SparseArray<Component>();
            registry.put(servicesType, servicesMap);
        }
        servicesMap.put(keyService, value);
    }

    public final void removeComponent(int keyService, Class<? extends BaseWidgetService> servicesType) {
        final SparseArray<Component> servicesMap = registry.get(servicesType);
        if (servicesMap != null) {
            servicesMap.remove(keyService);
            // Removing the last key drops the type, so through these methods size() counts only
            // types with at least one entry.
            if (servicesMap.size() == 0) {
                registry.remove(servicesType);
            }
        }
    }

    public final int sizeOf(Class<? extends BaseWidgetService> servicesType) {
        final SparseArray<Component> servicesMap = registry.get(servicesType);
        return servicesMap == null ? 0 : servicesMap.size();
    }

    public final Component getComponent(int keyService, Class<? extends BaseWidgetService> servicesType) {
        final SparseArray<Component> servicesMap = registry.get(servicesType);
        return servicesMap == null ? null : servicesMap.get(keyService);
    }

    /**
     * Always returns a new set; changing it does not affect the registry.
     */
    public final Set<Integer> getKeys(Class<? extends BaseWidgetService> servicesType) {
        final SparseArray<Component> servicesMap = registry.get(servicesType);
        if (servicesMap == null) {
            return new HashSet<Integer>();
        }

        final Set<Integer> keys = new HashSet<Integer>();
        for (int i = 0; i < servicesMap.size(); i++) {
            keys.add(servicesMap.keyAt(i));
        }
        return keys;
    }

    /**
     * @return the number of types the registry is managing, NOT the number of entries across all types
     */
    public final int size() {
        return registry.size();
    }
}
