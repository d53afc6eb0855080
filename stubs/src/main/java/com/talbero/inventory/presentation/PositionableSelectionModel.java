/* Stand-in for the platform's com.talbero.inventory.presentation.PositionableSelectionModel, which is not in this tree. */
package com.talbero.inventory.presentation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The unit visits and work instructions (by gkey) selected in a user's session (session bean
 * "positionableSelectionModel").
 */
public class PositionableSelectionModel {

    private static final String EVENT_TYPE = "onPositionableSelectionChange";

    private final Set<Long> _ufvs = new LinkedHashSet<>();
    private final Set<Long> _wis = new LinkedHashSet<>();

    /** The name of the event views publish when this selection changes. */
    public String getEventType() {
        return EVENT_TYPE;
    }

    public synchronized Collection<Long> getUfvSelection() {
        return new ArrayList<>(_ufvs);
    }

    public synchronized Collection<Long> getWiSelection() {
        return new ArrayList<>(_wis);
    }

    public synchronized Serializable[] getWiSelectionAsArray() {
        return _wis.toArray(new Serializable[0]);
    }

    public synchronized void addUfvKeysToSelection(Collection<Long> inUfvKeys) {
        _ufvs.addAll(inUfvKeys);
    }

    public synchronized void addWiKeysToSelection(Collection<Long> inWiKeys) {
        _wis.addAll(inWiKeys);
    }

    /**
     * Replaces the selection with the given unit visits and work instructions; a null collection leaves that part of
     * the selection as it is.
     */
    public synchronized void replaceAllPositionables(Collection<Long> inUfvKeys, Collection<?> inWiKeys, Collection<?> inOtherKeys) {
        if (inUfvKeys != null) {
            _ufvs.clear();
            _ufvs.addAll(inUfvKeys);
        }
        if (inWiKeys != null) {
            _wis.clear();
            for (Object key : inWiKeys) {
                _wis.add(((Number) key).longValue());
            }
        }
    }
}
