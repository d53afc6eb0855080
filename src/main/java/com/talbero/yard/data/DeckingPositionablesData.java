/*
 * Bundles two IPositionable sets and a map from Tuple keys to Dates into one object, so they can
 * be passed and read back together.
 */
package com.talbero.yard.data;

import com.talbero.framework.portal.Tuple;
import com.talbero.inventory.util.position.IPositionable;

import java.util.Date;
import java.util.Map;
import java.util.Set;

public class DeckingPositionablesData {

    /**
     * Keeps the caller's set and map references as given, with no copy or null check, so later
     * changes by the caller show through the getters and a null argument comes back as null.
     */
    public DeckingPositionablesData(Set<IPositionable> inPositionablesForFetchWIs,
                                    Set<IPositionable> inPositionablesForFetchYardTrafficWIs,
                                    Map<Tuple, Date> inPositionablesFetchWiMoveTimes) {
        _positionablesForFetchWIs = inPositionablesForFetchWIs;
        _positionablesForFetchYardTrafficWIs = inPositionablesForFetchYardTrafficWIs;
        _positionablesFetchWiMoveTimes = inPositionablesFetchWiMoveTimes;
    }

    /**
     * Returns the live set, so changes made through it are visible to every other holder of this
     * object.
     */
    public Set<IPositionable> getPositionablesForFetchWIs() {
        return _positionablesForFetchWIs;
    }

    public Set<IPositionable> getPositionablesForFetchYardTrafficWIs() {
        return _positionablesForFetchYardTrafficWIs;
    }

    public Map<Tuple, Date> getPositionablesFetchWiMoveTimes() {
        return _positionablesFetchWiMoveTimes;
    }

    private final Set<IPositionable> _positionablesForFetchWIs;
    private final Set<IPositionable> _positionablesForFetchYardTrafficWIs;
    private final Map<Tuple, Date> _positionablesFetchWiMoveTimes;
}
