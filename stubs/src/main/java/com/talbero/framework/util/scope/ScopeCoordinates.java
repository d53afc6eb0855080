/* Stand-in for the platform's com.talbero.framework.util.scope.ScopeCoordinates, which is not in this tree. */
package com.talbero.framework.util.scope;

import java.io.Serializable;
import java.util.Arrays;

/** Where in the scope tree a user works: keys of operator, complex, facility and yard (levels 1..4; 0 is global). */
public class ScopeCoordinates implements Serializable {
    public static final int GLOBAL_LEVEL = 0;
    public static final ScopeCoordinates GLOBAL_SCOPE = new ScopeCoordinates(new Long[0]);

    private final Serializable[] _coords;
    private String[] _businessCoords;

    public ScopeCoordinates(Serializable[] inCoords) {
        _coords = inCoords.clone();
    }

    /** The key at scope level inLevel (1 = operator ... 4 = yard), or null above the coordinates held. */
    public Serializable getScopeLevelCoord(int inLevel) {
        return inLevel >= 1 && inLevel <= _coords.length ? _coords[inLevel - 1] : null;
    }

    /** The coordinates one level up (the facility of a yard scope, ...); the global scope for the top level. */
    public ScopeCoordinates getParentCoordinate() {
        if (_coords.length <= 1) {
            return GLOBAL_SCOPE;
        }
        ScopeCoordinates parent = new ScopeCoordinates(Arrays.copyOf(_coords, _coords.length - 1));
        if (_businessCoords != null && _businessCoords.length > 0) {
            parent.setBusinessCoords(Arrays.copyOf(_businessCoords, Math.min(_businessCoords.length, _coords.length - 1)));
        }
        return parent;
    }

    public void setBusinessCoords(String[] inBusinessCoords) {
        _businessCoords = inBusinessCoords == null ? null : inBusinessCoords.clone();
    }

    /** The ids of the levels joined by inSeparator, e.g. "OPR.CPX.FCY.YRD"; empty when unknown. */
    public String getBusinessCoords(String inSeparator) {
        return _businessCoords == null ? "" : String.join(inSeparator, _businessCoords);
    }

    @Override
    public boolean equals(Object inOther) {
        return inOther instanceof ScopeCoordinates && Arrays.equals(_coords, ((ScopeCoordinates) inOther)._coords);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(_coords);
    }

    @Override
    public String toString() {
        return Arrays.toString(_coords);
    }
}
