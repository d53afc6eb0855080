package com.talbero.yard.portal;

/**
 * Marker interface combining ILivePositionableCache and IInventoryKey.
 *
 */
@Deprecated
public interface IYardInventoryMap extends ILivePositionableCache, IInventoryKey {
}
