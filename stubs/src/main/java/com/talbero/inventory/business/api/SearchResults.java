/* Stand-in for the platform's com.talbero.inventory.business.api.SearchResults, which is not in this tree. */
package com.talbero.inventory.business.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The primary keys found by a search.
 */
public class SearchResults implements Serializable {

    private final List<Serializable> _foundPrimaryKeys;

    public SearchResults(List<? extends Serializable> inFoundPrimaryKeys) {
        _foundPrimaryKeys = new ArrayList<>(inFoundPrimaryKeys);
    }

    public int getFoundCount() {
        return _foundPrimaryKeys.size();
    }

    /** The key found when the search found exactly one; null when it found none or several. */
    public Serializable getFoundPrimaryKey() {
        return _foundPrimaryKeys.size() == 1 ? _foundPrimaryKeys.get(0) : null;
    }

    public List<Serializable> getFoundPrimaryKeys() {
        return Collections.unmodifiableList(_foundPrimaryKeys);
    }
}
