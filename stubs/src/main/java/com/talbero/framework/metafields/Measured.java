/* Stand-in for the platform's com.talbero.framework.metafields.Measured, which is not in this tree. */
package com.talbero.framework.metafields;

import com.talbero.framework.util.unit.MeasurementUnit;

/** The measure of a field: the unit its data is stored in and the unit the user sees. */
public class Measured {
    private final MeasurementUnit _dataUnit;
    private final MeasurementUnit _userUnit;

    public Measured(MeasurementUnit inDataUnit, MeasurementUnit inUserUnit) {
        _dataUnit = inDataUnit;
        _userUnit = inUserUnit;
    }

    public MeasurementUnit getDataUnit() {
        return _dataUnit;
    }

    public MeasurementUnit getUserUnit() {
        return _userUnit;
    }
}
