package com.talbero.yard.cache;

import com.talbero.yard.portal.store.IStoreBin;

import java.util.Set;

/**
 * Shared base for put and removal listeners; the type parameters must match between the two.
 */
public interface IYardInventoryListener<
		B, // Bin group GKey
		R, // Cache group
		C, // Cache key
		T, // Cache value
		M, // TimeFrame
		F extends Set<M>,
		G, // Bin cache key GKey
		P> { // Bin cache value

	IStoreBin getStoreBin();

	M getTimeFrame();
}
