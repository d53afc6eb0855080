/* Stand-in for the platform's com.talbero.framework.metafields.FieldDependence, which is not in this tree. */
package com.talbero.framework.metafields;

import java.io.Serializable;
import java.util.Objects;

/**
 * How a list of values (a lookup) depends on another value: through the governing field it is filtered by, or the
 * master reference property of the listed entities.
 */
public class FieldDependence implements Serializable {
    private final String _dependentFieldId;
    private final String _governingFieldId;
    private final String _masterRefProperty;
    private final boolean _required;
    private final boolean _multiple;

    public FieldDependence(String inDependentFieldId, String inGoverningFieldId, String inMasterRefProperty, boolean inRequired,
                           boolean inMultiple) {
        _dependentFieldId = inDependentFieldId;
        _governingFieldId = inGoverningFieldId;
        _masterRefProperty = inMasterRefProperty;
        _required = inRequired;
        _multiple = inMultiple;
    }

    public String getDependentFieldId() {
        return _dependentFieldId;
    }

    public String getGoverningFieldId() {
        return _governingFieldId;
    }

    public String getMasterRefProperty() {
        return _masterRefProperty;
    }

    public boolean isRequired() {
        return _required;
    }

    public boolean isMultiple() {
        return _multiple;
    }

    @Override
    public boolean equals(Object inOther) {
        if (!(inOther instanceof FieldDependence)) {
            return false;
        }
        FieldDependence other = (FieldDependence) inOther;
        return Objects.equals(_dependentFieldId, other._dependentFieldId) && Objects.equals(_governingFieldId, other._governingFieldId)
                && Objects.equals(_masterRefProperty, other._masterRefProperty) && _required == other._required && _multiple == other._multiple;
    }

    @Override
    public int hashCode() {
        return Objects.hash(_dependentFieldId, _governingFieldId, _masterRefProperty);
    }
}
