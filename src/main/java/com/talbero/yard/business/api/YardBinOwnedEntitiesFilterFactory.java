/*
 * Builds filters that list which bin-owned entity names to exclude, each wrapped in a
 * BinOwnedEntitiesFilter. The default and yard-model filters exclude nothing. The stack-block and
 * non-stack-block filters exclude YardBinPath, the berth filter also excludes BerthMarker, and the
 * custom filter uses the caller's list.
 */
package com.talbero.yard.business.api;

import com.talbero.spatial.business.BinOwnedEntitiesFilter;
import com.talbero.spatial.business.api.IBinOwnedEntitiesFilter;

import java.util.ArrayList;
import java.util.List;

public final class YardBinOwnedEntitiesFilterFactory {

	private YardBinOwnedEntitiesFilterFactory() {
		// noop
	}

	public static IBinOwnedEntitiesFilter createDefaultFilter() {
		return createFilter(EXCLUDE_NOTHING);
	}

    public static IBinOwnedEntitiesFilter createYardModelFilter() {
        return createFilter(EXCLUDE_NOTHING);
    }

	public static IBinOwnedEntitiesFilter createCustomFilter(List<String> inExcludedEntities) {
		return createFilter(inExcludedEntities);
	}

	public static IBinOwnedEntitiesFilter createStackBlockFilter() {
		List<String> excludedEntities = new ArrayList<String>();
		excludedEntities.add("YardBinPath");
		return createFilter(excludedEntities);
	}

    public static IBinOwnedEntitiesFilter createNonStackBlockFilter() {
        List<String> excludedEntities = new ArrayList<String>();
        excludedEntities.add("YardBinPath");
        return createFilter(excludedEntities);
    }

	public static IBinOwnedEntitiesFilter createBerthFilter() {
		List<String> excludedEntities = new ArrayList<String>();
		excludedEntities.add("YardBinPath");
		excludedEntities.add("BerthMarker");
		return createFilter(excludedEntities);
	}

	private static IBinOwnedEntitiesFilter createFilter(List<String> inExcludedEntities) {
		BinOwnedEntitiesFilter filter = new BinOwnedEntitiesFilter(inExcludedEntities);
		return filter;
	}

	/**
	 * Though declared last, this field is set during class initialization, which runs before any
	 * static method here. The default and yard-model filters therefore never receive null, and
	 * both get this same list instance.
	 */
	private static final List<String> EXCLUDE_NOTHING = new ArrayList<String>();

}
