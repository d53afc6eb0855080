/* Stand-in for the platform's com.talbero.spatial.business.BinOwnedEntitiesFilter, which is not in this tree. */
package com.talbero.spatial.business;

import com.talbero.spatial.business.api.IBinOwnedEntitiesFilter;

import java.util.ArrayList;
import java.util.List;

/** Includes every owned entity except those named in the exclusion list. */
public class BinOwnedEntitiesFilter implements IBinOwnedEntitiesFilter {

    private final List<String> _excludedEntities;

    public BinOwnedEntitiesFilter(List<String> inExcludedEntities) {
        _excludedEntities = inExcludedEntities == null ? new ArrayList<String>() : new ArrayList<String>(inExcludedEntities);
    }

    @Override
    public boolean isRequired(String inEntityName) {
        return !_excludedEntities.contains(inEntityName);
    }
}
