package com.talbero.yard.portal;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * A component interface for exposing API's to work with Yard Inventory Maps from bizlets, plugins etc.
 */
public interface IYardInventoryMapProvider {
    /**
     * Spring bean id under which the provider is registered; callers that look it up by name must
     * use this exact string.
     */
    String BEAN_ID = "yardInventoryMapProvider";

    /**
     * Returns map object for the given key.
     *
     * @param inMapKey Unique key that identifies a map.
     *
     * @return IYardInventoryMap
     */
    IYardInventoryMap getMap(@NotNull Serializable inMapKey);

    /**
     * Initializes the map for the given key.
     *
     * @param inMapKey Unique key that identifies a map.
     */
    void initMap(@NotNull Serializable inMapKey);

}
