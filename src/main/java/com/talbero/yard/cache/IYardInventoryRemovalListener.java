package com.talbero.yard.cache;

import java.util.Set;

/**
 * Removal counterpart of the put listener, taking the same eight type parameters.
 */
public interface IYardInventoryRemovalListener<
		B, // Bin GKey
		R, // Cache group GKey
		C, // Cache key GKey
		T, // Cache value has time frame
		M, // Time Frame for creating TTL
		F extends Set<M>,
		G, // Bin cache Key GKey
		P> // Bin Cache value has Position
		extends IYardInventoryListener<B, R, C, T, M, F, G, P> {

	/**
	 * Takes the same arguments, in the same order, as elementPut.
	 */
	void elementRemoved(B dependentCacheKey,
						R removeCache,
						C key,
						T value,
						F timeFrames,
						G dependentCache,
						P dependentCacheValue);
}
