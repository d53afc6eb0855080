package com.talbero.yard.cache;

import java.util.Set;

/**
 * Notified when an inventory entry is put, with its bin and time-frame context.
 */
public interface IYardInventoryPutListener<
		B, // Bin group GKey
		R, // Cache group GKey
		C, // Cache key GKey
		T, // Cache value GKey
		M, // TimeFrame
		F extends Set<M>,
		G, // Bin cache key GKey
		P> // Bin cache value Position
		extends IYardInventoryListener<B, R, C, T, M, F, G, P> {

	/**
	 * Arguments mirror elementRemoved in order, so one caller can drive either listener.
	 */
	void elementPut(B dependentCacheKey,
					R removeCache,
					C key,
					T value,
					F timeFrames,
					G dependentCache,
					P dependentCacheValue);
}
